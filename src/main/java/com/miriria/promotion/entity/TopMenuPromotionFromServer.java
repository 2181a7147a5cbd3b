package com.miriria.promotion.entity;

import java.util.List;

/** The top menu promotions answer. */
public class TopMenuPromotionFromServer {
    public List<TopMenuPromotionInfo> promotions;
}
