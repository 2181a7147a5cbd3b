// Stand-in for the Imoji SDK, which no registry serves: the categories the web service answered.
package io.imoji.sdk.response;

import io.imoji.sdk.objects.Category;

import java.util.List;

public class CategoriesResponse {
    private final List<Category> categories;

    public CategoriesResponse(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
