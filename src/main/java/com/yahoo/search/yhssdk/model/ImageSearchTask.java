/*
 * Runs one blocking HTTP request on the calling thread and sends a result or an error to the
 * listener through CommandExecutor. page is a public field that defaults to 0, so it must be set
 * before run to fetch a later page.
 */
package com.yahoo.search.yhssdk.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.util.SdkUtils;

import org.json.JSONException;

import java.net.URL;

import java.net.HttpURLConnection;
import com.miriria.promotion.util.ServiceAddress;

/**
 * Image search request: one page of image results for the query, starting at page (the index of
 * the first result). The result is posted to the listener on the main thread.
 */
public final class ImageSearchTask implements Runnable {

    private static final String TAG = "ImageSearchTask";

    private final Context context;
    private final ResultListener listener;
    private final String query;
    public int page;

    public ImageSearchTask(Context context, ResultListener listener, String query) {
        this.context = context;
        this.listener = listener;
        this.query = query;
    }

    @Override
    public final void run() {
        // Lowers the worker thread's priority so that the request runs below normal-priority
        // threads such as the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        HttpURLConnection urlConnection = null;
        try {
            Uri.Builder builder = Uri.parse(String.format(ServiceAddress.of("https://m.search.yahoo.com/v1.1/%s/i/search"),
                    SdkUtils.getBnHostText(context))).buildUpon();
            // The query, the page index and the count of 30 go in as the p, b and n parameters,
            // and SdkUtils then adds its own.
            builder.appendQueryParameter("p", query)
                    .appendQueryParameter("o", "js")
                    .appendQueryParameter("b", String.valueOf(page))
                    .appendQueryParameter("n", "30");
            builder = SdkUtils.appendQueryParams(context, builder);
            urlConnection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();

            switch (urlConnection.getResponseCode()) {
                case 200:
                    String apiResult = SdkUtils.readStream(urlConnection.getInputStream());
                    SearchAssistResult result = ResultParser.parseImages(apiResult);
                    CommandExecutor.getInstance().deliverResult(context, listener, result);
                    break;
                case 404:
                    // A 404 and any other non-200 code both report error code 100; only the
                    // message differs.
                    CommandExecutor.getInstance().deliverError(context, listener, 100, "404 from Image Endpoint");
                    break;
                default:
                    CommandExecutor.getInstance().deliverError(context, listener, 100, "Unhandled response code - " + urlConnection.getResponseCode());
                    break;
            }
        } catch (JSONException e) {
            // Caught before the general Exception, because Java requires a subclass to come first.
            // A bad JSON body reports code 200 instead of 100.
            CommandExecutor.getInstance().deliverError(context, listener, 200, "Exception parsing JSON");
        } catch (Exception e) {
            CommandExecutor.getInstance().deliverError(context, listener, 100, "Error connecting to server. Please try later.");
            Log.e(TAG, "Exception - " + e.getMessage());
        } finally {
            if (null != urlConnection) {
                // Disconnected on every path, including the error paths.
                urlConnection.disconnect();
            }
        }
    }
}
