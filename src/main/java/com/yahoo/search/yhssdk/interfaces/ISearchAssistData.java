package com.yahoo.search.yhssdk.interfaces;

import android.graphics.drawable.Drawable;

/**
 * One row of search suggestions: its type, icon, ranking and place in the list.
 */
public interface ISearchAssistData {

    int getType();

    void setType(int type);

    long getMrk();

    Drawable getIcon();

    ComparableSearchItem getRanking();

    void setRanking(ComparableSearchItem ranking);

    int getAdapterPosition();

    void setAdapterPosition(int adapterPosition);
}
