package com.yahoo.search.yhssdk.interfaces;

import com.yahoo.search.yhssdk.data.SuggestionQuery;

/**
 * Implemented by the search screen to toggle suggestions and run submitted queries.
 */
public interface SearchQueryListener {
    public void showSuggestions();

    public void hideSuggestions();

    /**
     * When user finishes typing query and submits it
     */
    public void onQuerySubmitted(SuggestionQuery q, String searchType);
}
