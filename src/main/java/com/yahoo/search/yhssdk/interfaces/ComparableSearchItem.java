/*
 * Marker type for search items that can be ordered against one another.
 */
package com.yahoo.search.yhssdk.interfaces;

public interface ComparableSearchItem extends Comparable<ComparableSearchItem> {

}
