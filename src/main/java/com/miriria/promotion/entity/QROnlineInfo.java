/*
 * Holds a list of QROnlineItemInfo; the setter stores the given list reference as is, and the
 * getter returns that same reference.
 */
package com.miriria.promotion.entity;

import java.util.List;

public class QROnlineInfo {

    private List<QROnlineItemInfo> themes;

    public void setThemes(List<QROnlineItemInfo> themes){
        this.themes = themes;
    }

    public List<QROnlineItemInfo> getThemes(){
        return themes;
    }
}
