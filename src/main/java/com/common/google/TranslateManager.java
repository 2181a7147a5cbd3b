/*
 * Sends translation requests by HTTP POST and hands the replies to registered listeners. translate
 * builds the form parameters, including a device id, a creation time and an md5 value computed
 * from both, and posts them to the translate_api address. A successful reply goes to
 * parseResponse, which reads it as a JSON ConfigEntry and tells each listener the key and value,
 * or the failure. The source and target language lists come from the translate_language string
 * array, loaded at construction.
 */
package com.common.google;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.latin.kkuirearch.utils.EmojiManager;
import com.common.config.ConfigEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinefen.keyboard.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import com.miriria.promotion.util.ServiceAddress;

public final class TranslateManager {
    /**
     * The first getInstance creates it and stores the application context, not the caller's
     * context.
     */
    private static TranslateManager instance;
    /**
     * Shared by all requests: a reply to any translate call reaches every listener in this list.
     */
    ArrayList<TranslateListener> listeners = new ArrayList<>();
    private Context context;
    private String[] languageEntries;
    private ArrayList<String> sourceLanguages = new ArrayList<>();
    private ArrayList<String> targetLanguages = new ArrayList<>();
    private final String emptyString = "";
    /**
     * Sent as request_id and read again when a request fails, so the failure reports the value
     * current at that moment, not the one that was sent.
     */
    public int requestId = 0;

    public interface TranslateListener {
        void onParseSuccessfully(String key, String value);
        void onParseFailed(String message);
        void onRequestFailed(String message);
    }

    private TranslateManager(Context context) {
        this.context = context.getApplicationContext();
        loadLanguages();
    }

    public static TranslateManager getInstance(Context context) {
        if (instance == null) {
            instance = new TranslateManager(context);
        }
        return instance;
    }

    /**
     * Membership uses equals, so adding the same listener twice keeps one entry.
     */
    public final void addListener(TranslateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(TranslateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public final void translate(String source, String target, String text) {
        AsyncHttpClient client = new AsyncHttpClient();
        // 7000 ms, for both the connection and the response.
        client.setTimeout(7000);
        RequestParams params = new RequestParams();
        // A null or empty source or target is sent as an empty string, so both parameters are
        // always present.
        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        } else params.put("source", emptyString);

        if (!TextUtils.isEmpty(target)) {
            params.put("target", target);
        } else params.put("target", emptyString);
        params.put("text", text);
        params.put("request_id", requestId + "");

        long now = System.currentTimeMillis();
        // The same createDate goes into the create_date parameter and into the md5 value, so both
        // describe one moment.
        String createDate = new SimpleDateFormat("yyyyMMddhhmmss").format(now);
        String deviceId = EmojiManager.getUniqueId(context);
        String md5 = EmojiManager.computeMd5Key(deviceId, createDate);
        params.put("device_id", deviceId);
        params.put("md5", md5);
        params.put("create_date", createDate);

        client.post(ServiceAddress.of(context.getResources().getString(R.string.translate_api)), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // Decoded with the platform default charset before parsing.
                String response = new String(binaryData);
                parseResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                for (TranslateListener listener : listeners) {
                    listener.onRequestFailed(String.valueOf(requestId));
                }
            }
        });
    }

    /**
     * When the JSON cannot be parsed or yields null, onParseFailed gets an empty string. If enabled is false,
     * value is passed to onParseFailed.
     */
    public final void parseResponse(String response) {
        ConfigEntry entry = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ConfigEntry>() {
            }.getType();
            entry = gson.fromJson(response, type);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (entry != null) {
            // Only an enabled entry counts as success; its key and value go to every listener.
            if (entry.enabled) {
                for (TranslateListener listener : listeners) {
                    listener.onParseSuccessfully(entry.key, entry.value);
                }
            } else {

                for (TranslateListener listener : listeners) {
                    listener.onParseFailed(entry.value);
                }
            }
        } else {
            for (TranslateListener listener : listeners) {
                listener.onParseFailed(emptyString);
            }
        }
    }

    private void loadLanguages() {
        languageEntries = context.getResources().getStringArray(R.array.translate_language);
        if (languageEntries != null) {
            for (String sentence : languageEntries) {
                // split takes a regex, hence the escaped pipe. An entry "ab|cd" adds "ab" to
                // sourceLanguages and "cd" to targetLanguages at the same index.
                String language[] = sentence.split("\\|");
                sourceLanguages.add(language[0]);
                targetLanguages.add(language[1]);
            }
        }
    }

    public final ArrayList<String> getSourceLanguages() {
        // Reloads only when the list is empty. loadLanguages appends to both lists together, so
        // they grow by the same entries. The list itself is returned, not a copy.
        if (sourceLanguages == null || sourceLanguages.isEmpty()) {
            loadLanguages();
        }
        return sourceLanguages;
    }

    public final ArrayList<String> getTargetLanguages() {
        if (targetLanguages == null || targetLanguages.isEmpty()) {
            loadLanguages();
        }
        return targetLanguages;
    }
}
