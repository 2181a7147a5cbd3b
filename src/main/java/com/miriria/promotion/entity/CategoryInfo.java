package com.miriria.promotion.entity;

import java.io.Serializable;

/** One online theme category: its name, description and icon url. */
public class CategoryInfo implements Serializable {
    private String name;
    private String des;
    private String icon;

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getIcon() {
        return icon;
    }
}
