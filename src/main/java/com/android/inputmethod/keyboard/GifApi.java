package com.android.inputmethod.keyboard;

import android.net.Uri;
import com.miriria.promotion.util.ServiceAddress;

/**
 * Addresses and answer model of the GIF and sticker web service that the GIF and sticker panels
 * read. The answers are JSON that Gson maps by field name.
 */
public final class GifApi {
    /** Where the service is; a test or a local stand-in may point it elsewhere. */
    public static String baseUrl = "http://gif.example:7080/v1";

    private GifApi() {
    }

    public static String getTrendingUrl(final int size, final int offset) {
        return ServiceAddress.of(baseUrl) + "/gifs/trending?limit=" + size + "&offset=" + offset;
    }

    public static String getSearchUrl(final String query, final int size, final int offset) {
        return ServiceAddress.of(baseUrl) + "/gifs/search?q=" + Uri.encode(query) + "&limit=" + size + "&offset=" + offset;
    }

    public static String getStickersUrl(final int page, final int count) {
        return ServiceAddress.of(baseUrl) + "/stickers/trending?limit=" + count + "&offset=" + (page * count);
    }

    public static String getTrendingStickerCategoriesUrl() {
        return ServiceAddress.of(baseUrl) + "/stickers/categories";
    }

    public static final class SearchResult {
        public GifResult[] data;
    }

    public static final class GifResult {
        public String id;
        public String url;
        public Images images;
    }

    public static final class Images {
        public Rendition fixed_width_downsampled;
        public Rendition fixed_width;
    }

    public static final class Rendition {
        public String url;
        public String mp4;
    }
}
