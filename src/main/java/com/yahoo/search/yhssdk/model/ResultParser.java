/*
 * Static helpers, one per endpoint. Each builds a JSONObject from the response text and walks one
 * array of rows into holder objects. All but parseSearchAssist wrap their list in a
 * SearchAssistResult with a ResultMeta group key: 5 for trending, and 0 for images, videos and
 * local. Malformed text, or a missing "items" or "results" array, throws JSONException to the
 * caller instead of returning a partial list.
 */
package com.yahoo.search.yhssdk.model;

import com.yahoo.search.yhssdk.data.ImageItem;
import com.yahoo.search.yhssdk.data.ResultMeta;
import com.yahoo.search.yhssdk.data.SearchAssistData;
import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.data.VideoEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the JSON answers of the search endpoints into result rows.
 * <ul>
 * <li>suggestions: {"q": query, "r": [{"k": suggestion}, ...]}</li>
 * <li>trending: {"items": [{"query": text}, ...]}</li>
 * <li>images: {"results": [{"url", "thumb", "thumb_width", "thumb_height", "width", "height",
 * "title", "host", "snippet", "page"}, ...]}</li>
 * <li>videos: {"results": [{"title", "url", "thumb", "large_thumb", "duration", "age",
 * "domain"}, ...]}</li>
 * <li>local: {"results": [{"id", "source", "name", "address", "distance", "price",
 * "review_count", "is_open", "image"}, ...]}</li>
 * </ul>
 */
final class ResultParser {

    private ResultParser() {
    }

    /**
     * Group key of the trending suggestions; groups show in ascending key order, history (0) first.
     */
    static final int GROUP_TRENDING = 5;

    static ArrayList<SearchAssistData> parseSearchAssist(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // Both lookups allow a missing key: with no "q" the suggestions get a null query, and with
        // no "r" the list is empty.
        String query = root.optString("q", null);
        JSONArray rows = root.optJSONArray("r");
        ArrayList<SearchAssistData> suggestions = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            String text = rows.getJSONObject(i).optString("k", null);
            // Rows without a "k" key are skipped, and every kept suggestion carries the same
            // query.
            if (text != null) {
                suggestions.add(new SearchAssistData(text, query, 3));
            }
        }
        return suggestions;
    }

    static SearchAssistResult parseTrending(String json) throws JSONException {
        // Unlike the suggestion parser, a missing "items" array throws here instead of giving an
        // empty list.
        JSONArray rows = new JSONObject(json).getJSONArray("items");
        ArrayList<SearchAssistData> trending = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            String text = rows.getJSONObject(i).optString("query", null);
            if (text != null) {
                trending.add(new SearchAssistData(text, null, 5));
            }
        }
        return new SearchAssistResult(new ResultMeta(GROUP_TRENDING), trending);
    }

    static SearchAssistResult parseImages(String json) throws JSONException {
        JSONArray rows = new JSONObject(json).getJSONArray("results");
        ArrayList<ImageItem> images = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // optInt and optString give 0 and an empty string for missing keys. The host string is
            // passed in two positions, and the current time is stamped on each item.
            ImageItem item = new ImageItem(row.optString("url"), row.optInt("thumb_width"),
                    row.optInt("thumb_height"), row.optString("thumb"), row.optInt("width"),
                    row.optInt("height"), row.optString("title"), System.currentTimeMillis(),
                    row.optString("host"), row.optString("host"));
            // These four fields are assigned again after construction, so their final values come
            // straight from the row.
            item.title = row.optString("title");
            item.sourceHost = row.optString("host");
            item.snippet = row.optString("snippet");
            item.contextUrl = row.optString("page");
            // rows with no size cannot be laid out in the grid
            if (item.width > 0 && item.height > 0) {
                images.add(item);
            }
        }
        return new SearchAssistResult(new ResultMeta(0), images);
    }

    static SearchAssistResult parseVideo(String json) throws JSONException {
        JSONArray rows = new JSONObject(json).getJSONArray("results");
        ArrayList<VideoEntry> videos = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            VideoEntry entry = new VideoEntry();
            entry.title = row.optString("title");
            entry.url = row.optString("url");
            entry.thumbUrl = row.optString("thumb");
            // A null fallback here, so hasLargeThumb is true only when the row has a non-empty
            // large_thumb.
            entry.largeThumbUrl = row.optString("large_thumb", null);
            entry.hasLargeThumb = entry.largeThumbUrl != null && !entry.largeThumbUrl.isEmpty();
            entry.duration = row.optString("duration");
            entry.age = row.optString("age");
            entry.domain = row.optString("domain");
            // Every row is kept, even one with an empty url or title.
            videos.add(entry);
        }
        return new SearchAssistResult(new ResultMeta(0), videos);
    }

    static SearchAssistResult parseLocal(String json) throws JSONException {
        JSONArray rows = new JSONObject(json).getJSONArray("results");
        ArrayList<LocalResult> places = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            LocalResult place = new LocalResult();
            place.id = row.optString("id");
            place.source = row.optString("source");
            place.name = row.optString("name");
            place.address = row.optString("address");
            place.distance = row.optString("distance");
            place.price = row.optString("price");
            // Numeric-looking values such as distance, price, review_count and is_open are kept as
            // strings, and are empty when absent.
            place.reviewCount = row.optString("review_count");
            place.isOpen = row.optString("is_open");
            place.imageUrl = row.optString("image");
            // As with videos, no row is filtered out.
            places.add(place);
        }
        return new SearchAssistResult(new ResultMeta(0), places);
    }
}
