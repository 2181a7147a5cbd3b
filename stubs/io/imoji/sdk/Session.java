// Stand-in for the Imoji SDK, which no registry serves: there is no Imoji server, so every request
// ends in onError.
package io.imoji.sdk;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.response.CategoriesResponse;
import io.imoji.sdk.response.ImojisResponse;

public class Session {
    Session() {
    }

    public ApiTask<CategoriesResponse> getImojiCategories(Category.Classification classification) {
        return new ApiTask<CategoriesResponse>();
    }

    public ApiTask<ImojisResponse> searchImojis(String term) {
        return new ApiTask<ImojisResponse>();
    }
}
