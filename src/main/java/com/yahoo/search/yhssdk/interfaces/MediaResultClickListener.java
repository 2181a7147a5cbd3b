package com.yahoo.search.yhssdk.interfaces;

/**
 * The search screen's side of the media result clicks.
 */
public interface MediaResultClickListener extends ImageClickListener {
}
