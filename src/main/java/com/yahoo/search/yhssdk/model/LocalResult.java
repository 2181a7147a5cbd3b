package com.yahoo.search.yhssdk.model;

/**
 * One place found by the local search.
 */
public final class LocalResult {
    public String id;
    public String source;
    public String name;
    public String address;
    public String distance;
    public String price;
    public String reviewCount;
    public String isOpen;
    public String imageUrl;
}
