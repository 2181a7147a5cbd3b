package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.miriria.promotion.entity.TopMenuPromotionItem;

import java.util.ArrayList;

/**
 * Static state for top-menu promotions: TopMenuPromotionResponseHandler clears and refills both
 * lists, so they must be non-null before a response arrives.
 */
public final class TopMenuPromotionCache {

    public static Context context;

    public static AsyncHttpClient httpClient;

    public static ArrayList<TopMenuPromotionItem> promotionItems;
    /**
     * Staging list that the handler rebuilds before copying its items into promotionItems.
     */
    public static ArrayList<TopMenuPromotionItem> tempPromotionItems;


}
