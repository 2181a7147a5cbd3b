package com.yahoo.search.yhssdk.interfaces;

import android.text.SpannableString;

import com.yahoo.search.yhssdk.data.SearchAssistData;

/**
 * Handles the taps on a suggestion row: on the row itself, and on its button that copies the
 * suggestion into the search box.
 */
public interface ISuggestionActionListener {

    void onClickAssistItem(SearchAssistData assistData);

    void onAppendSuggestionItem(SpannableString appendToSearchBox);
}
