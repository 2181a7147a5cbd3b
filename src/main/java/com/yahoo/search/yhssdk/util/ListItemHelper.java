/*
 * Formats the parts of a local result row: price signs, an open or closed label with its colour,
 * and star ratings in one of two source colours. It also builds the timestamp and hashed token
 * used to authenticate requests.
 */
package com.yahoo.search.yhssdk.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.widget.TextView;

import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.ui.view.custom.RatingView;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the local result rows, and of the local endpoint's authentication token.
 */
public final class ListItemHelper {

    private static final int YELP_COLOR = Color.rgb(0xD3, 0x23, 0x23);
    private static final int YAHOO_COLOR = Color.rgb(0x72, 0x0E, 0x9E);

    private ListItemHelper() {
    }

    /**
     * Plain concatenation with no separator, so id "a" and secret "b" give "ab".
     */
    public static String combineKeys(String id, String secret) {
        return id + secret;
    }

    /**
     * Seconds since the epoch.
     */
    public static String getTimestamp() {
        // Integer division drops the milliseconds, so 1500 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * The SHA-256 digest of the token, in Base64.
     */
    public static String encodeToken(String plainToken) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The UTF-8 bytes are hashed, so the 32-byte digest becomes a 44-character Base64
            // string, and NO_WRAP keeps it on one line.
            byte[] hash = digest.digest(plainToken.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // A runtime without SHA-256 gets an empty string back instead of an exception.
            return "";
        }
    }

    /**
     * One currency sign per price level: 3 gives "$$$".
     */
    public static String getPriceSymbol(int price) {
        StringBuilder symbol = new StringBuilder();
        // Zero or a negative price gives an empty string.
        for (int i = 0; i < price; i++) {
            symbol.append('$');
        }
        return symbol.toString();
    }

    public static void setOpenStatus(TextView view, String isOpen, Context context) {
        // Only "true" in any letter case, or "1", counts as open; anything else means closed.
        boolean open = "true".equalsIgnoreCase(isOpen) || "1".equals(isOpen);
        view.setText(SdkUtils.getLocalizedString(context, open ? R.string.yssdk_local_open
                : R.string.yssdk_local_closed));
        view.setTextColor(open ? Color.rgb(0x18, 0x8A, 0x3C) : Color.rgb(0xC6, 0x28, 0x28));
    }

    public static void setYelpRating(RatingView view, String rating, Context context) {
        // The context is not used here or in setYahooRating; only the colour tells the two sources
        // apart.
        setRating(view, rating, YELP_COLOR);
    }

    public static void setYahooRating(RatingView view, String rating, Context context) {
        setRating(view, rating, YAHOO_COLOR);
    }

    /**
     * A value that is not a number leaves the rating view empty.
     */
    private static void setRating(RatingView view, String rating, int color) {
        try {
            // Parsing "4.5" gives 4.5, which RatingView rounds to five stars.
            view.setRating(Float.parseFloat(rating), color);
        } catch (NumberFormatException e) {
            view.setRating(0f, color);
        }
    }
}
