package com.miriria.promotion.entity;

import java.io.Serializable;

/** A promoted app in the promotion list: title, page url and icon url. */
public class PromotionAppInfo implements Serializable {
    public String title;
    public String url;
    public String icon_url;

    public String getIconUrl() {
        return icon_url;
    }
}
