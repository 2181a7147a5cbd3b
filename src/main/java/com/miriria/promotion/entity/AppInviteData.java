package com.miriria.promotion.entity;

/** The invite page answer: the url of the current invite image. */
public class AppInviteData {
    public String url;
}
