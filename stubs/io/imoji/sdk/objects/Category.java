// Stand-in for the Imoji SDK, which no registry serves: one category as the web service lists it.
package io.imoji.sdk.objects;

public class Category {
    public enum Classification {
        Generic,
        Trending,
        None
    }

    private final String identifier;
    private final String title;

    public Category(String identifier, String title) {
        this.identifier = identifier;
        this.title = title;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }
}
