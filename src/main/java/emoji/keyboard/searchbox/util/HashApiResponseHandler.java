package emoji.keyboard.searchbox.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the answer of the content hash service: a JSON object with the current hash of the
 * trending words of each search style ("trending", "trending_another_style"). When a hash differs
 * from the one seen before, the matching "update" flag is set, which badges the search button of
 * the suggestion bar until the search is opened.
 */
public class HashApiResponseHandler extends AsyncHttpResponseHandler {

    private static final String[][] HASHES = {
            {"trending", "pref_search_trending_hash", "pref_search_trending_update"},
            {"trending_another_style", "pref_search_trending_another_style_hash",
                    "pref_search_trending_another_style_update"}};

    private final Activity activity;

    public HashApiResponseHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (responseBody == null) {
            return;
        }
        try {
            JSONObject hashes = new JSONObject(new String(responseBody, "UTF-8"));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = prefs.edit();
            for (String[] hash : HASHES) {
                String value = hashes.optString(hash[0], null);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                String seen = prefs.getString(hash[1], "");
                // the first hash seen is only stored: nothing is new yet
                if (!TextUtils.isEmpty(seen) && !seen.equals(value)) {
                    editor.putBoolean(hash[2], true);
                }
                editor.putString(hash[1], value);
            }
            editor.apply();
        } catch (JSONException e) {
            // not a hash answer: nothing changes
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
