// Stand-in for the Imoji SDK, which no registry serves: it asks the Imoji web service for categories
// and searches (at the address that ServiceAddress gives, so a local replacement can answer).
package io.imoji.sdk;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.response.CategoriesResponse;
import io.imoji.sdk.response.ImojisResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Session {
    private static final String API = "https://api.imoji.io/v3/imoji/";

    Session() {
    }

    public ApiTask<CategoriesResponse> getImojiCategories(Category.Classification classification) {
        return new ApiTask<CategoriesResponse>(API + "categories/fetch?classification="
                + classification.name().toLowerCase(Locale.ROOT), new ApiTask.Parser<CategoriesResponse>() {
            @Override
            public CategoriesResponse parse(JsonObject json) {
                List<Category> categories = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("categories")) {
                    JsonObject c = e.getAsJsonObject();
                    categories.add(new Category(c.get("searchText").getAsString(), c.get("title").getAsString()));
                }
                return new CategoriesResponse(categories);
            }
        });
    }

    public ApiTask<ImojisResponse> searchImojis(String term) {
        return new ApiTask<ImojisResponse>(API + "search?query=" + Uri.encode(term), new ApiTask.Parser<ImojisResponse>() {
            @Override
            public ImojisResponse parse(JsonObject json) {
                List<Imoji> imojis = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("results")) {
                    JsonObject i = e.getAsJsonObject();
                    imojis.add(new Imoji(i.get("imojiId").getAsString(), Uri.parse(i.get("thumbnailUrl").getAsString())));
                }
                return new ImojisResponse(imojis);
            }
        });
    }
}
