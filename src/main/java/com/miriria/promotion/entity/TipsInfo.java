package com.miriria.promotion.entity;

/** A tip from the tips service: title, image url and description. */
public class TipsInfo {
    private String title;
    private String image;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
