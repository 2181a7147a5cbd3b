package com.yahoo.search.yhssdk.model;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.yahoo.search.yhssdk.R;
import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.data.SuggestionQuery;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.settings.SearchSDKSettings;
import com.yahoo.search.yhssdk.util.ListItemHelper;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.net.URL;

import java.net.HttpURLConnection;
import com.miriria.promotion.util.ServiceAddress;

/**
 * Internal class to implement LocalSearch request to Local endpoint.
 * Local results are fetched from the Local endpoint based on the query text.
 * <p/>
 * On successful fetching of data, results are parsed and converted to java objects.
 * On error responses, an error code and message are returned via listener interface; exceptions are logged and also reported via onError.
 * <p/>
 * <p>
 * In case of successful communication with Local Endpoint, the registered ResultListener is called.
 * {@link com.yahoo.search.yhssdk.interfaces.ResultListener#onResult(com.yahoo.search.yhssdk.data.SearchAssistResult)}.
 * </p>
 */
public final class LocalSearchCommand implements Runnable {

    private static final String TAG = "LocalSearchCommand";

    private final ResultListener listener;
    private Context context;
    private Location location;
    private SuggestionQuery query;

    public LocalSearchCommand(Context context, ResultListener listener, SuggestionQuery query) {
        this.context = context;
        this.listener = listener;
        this.query = query;
        // Use the last known location, if any.
        if (SearchSDKSettings.getLocationResult() != null) {
            // The location is read once, at construction. Later location updates do not affect a
            // command that has already been created.
            location = SearchSDKSettings.getLocationResult().getLastLocation();
        }
    }

    /**
     * Local search requests are executed on non UI thread.
     * Successful or failure case result is passed to the listener so that listener can render the search result.
     */
    @Override
    public final void run() {

        // Background priority keeps this network work from competing with the UI thread for CPU
        // time.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        HttpURLConnection urlConnection = null;
        try {

            Uri.Builder builder = Uri.parse(ServiceAddress.of("https://m.search.yahoo.com/v1.1/en-US/l")).buildUpon();
            builder.appendQueryParameter("format", "json");
            builder.appendQueryParameter("stx", query.queryText);
            builder.appendQueryParameter("begin", "1");
            builder.appendQueryParameter("n", "20");
            builder.appendQueryParameter("csz", "na");

            // Without a known location, lat and lon are left out of the request entirely.
            if (null != location) {
                builder.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
                builder.appendQueryParameter("lon", String.valueOf(location.getLongitude()));
            }

            String url = builder.build().toString();
            URL localurl = new URL(url);
            Log.d(TAG, "Local url - " + localurl);
            urlConnection = (HttpURLConnection) localurl.openConnection();
            String iceValue = context.getResources().getString(R.string.yssdk_local_ice);
            String creamValue = context.getResources().getString(R.string.yssdk_local_cream);
            StringBuilder stringBuilder = new StringBuilder("");
            // The X-Boss-Auth header is added only when both resource strings are non-null.
            // Otherwise the request is sent without it.
            if (iceValue != null && creamValue != null) {
                stringBuilder.append("token id=\"" + iceValue + "\"");
                // The token is both resource strings combined, with a timestamp appended, then
                // encoded. The header carries the id, this token and a ts field.
                String ts = String.valueOf(ListItemHelper.getTimestamp());
                String plainToken = ListItemHelper.combineKeys(context.getResources().getString(R.string.yssdk_local_ice),
                        context.getResources().getString(R.string.yssdk_local_cream)) + ts;
                String token = ListItemHelper.encodeToken(plainToken);
                stringBuilder.append(", token=\"" + token + "\"");
                stringBuilder.append(", ts=\"" + ts + "\"");
                urlConnection.setRequestProperty("X-Boss-Auth", stringBuilder.toString());
            }

            // 403, 404 and every other non-200 status all report error code 100. Only the message
            // tells them apart.
            switch (urlConnection.getResponseCode()) {
                case 200:
                    String apiResult = SdkUtils.readStream(urlConnection.getInputStream());
                    SearchAssistResult result = ResultParser.parseLocal(apiResult);
                    // Posted to the main thread through CommandExecutor, as the other commands
                    // do, so the listener may update views and its failures are not reported
                    // below as a failed request.
                    CommandExecutor.getInstance().deliverResult(context, listener, result);
                    break;
                case 403:
                    listener.onError(100, "403 from Local Endpoint");
                    break;
                case 404:
                    listener.onError(100, "404 from Local Endpoint");
                    break;
                default:
                    listener.onError(100, "Unhandled response code - " + urlConnection.getResponseCode());
                    break;
            }

        } catch (Exception e) {
            // Failures here, including parse errors, are logged and reported to the listener
            // through onError on the main thread, so a caller waiting on a callback is notified.
            Log.e(TAG, "Exception - " + e.getMessage());
            CommandExecutor.getInstance().deliverError(context, listener, 100, "Exception - " + e.getMessage());
        } finally {
            // Runs on every path, so the connection is released whether the request succeeds or
            // throws.
            if (null != urlConnection)
                urlConnection.disconnect();
        }
    }
}
