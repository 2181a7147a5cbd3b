/*
 * Suggestion data item that passes its title and 5 to the base constructor, and also keeps the
 * title and detail in private fields.
 */
package com.yahoo.search.yhssdk.data;

public final class SearchAssistSuggestion extends SearchAssistData {

    public String label;

    public SearchAssistSuggestion(String title, String detail) {
        super(title, null, 5);
        this.title = title;
        this.subtitle = detail;
    }

    private String title;

    private String subtitle;

    public String detail;

    public String extra2;
}
