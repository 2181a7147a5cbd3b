package com.yahoo.search.yhssdk.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.settings.SdkSettingsStore;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.net.URL;

import java.net.HttpURLConnection;

import org.json.JSONException;
import com.miriria.promotion.util.ServiceAddress;

/**
 * Internal class to implement Trending request to Syndication endpoint.
 * Trending results are fetched from the Syndication endpoint.
 * <p/>
 * On successful fetching of data, results are parsed and converted to java objects.
 * On error, error message is converted to appropriate error codes and are returned via listener interface.
 * <p/>
 * <p>
 * In case of successful communication with Syndication Endpoint, the result is posted to the registered ResultListener on the main thread.
 * {@link com.yahoo.search.yhssdk.interfaces.ResultListener#onResult(com.yahoo.search.yhssdk.data.SearchAssistResult)}.
 * </p>
 */
public final class TrendingCommand implements Runnable {

    private static final String TAG = "TrendingCommand";

    private final ResultListener listener;
    /**
     * Only the general category is ever requested.
     */
    private final String category = "general";
    private Context context;

    public TrendingCommand(Context context,ResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        HttpURLConnection urlConnection = null;
        try {
            Uri.Builder builder = Uri.parse(ServiceAddress.of("https://syndication.site.yahoo.net/sapps/api/v1")).buildUpon();
            builder.appendQueryParameter("category", category);
            builder.appendQueryParameter("appid", SdkSettingsStore.getAppId());
            // The region value is taken from SdkUtils.getYhsHostText(context). SearchAssist and
            // Video take their path segment from getBnHostText instead.
            builder.appendQueryParameter("region", SdkUtils.getYhsHostText(context));

            // The builder returned by appendQueryParams is used from here on, so its parameters go
            // into the URL.
            builder = SdkUtils.appendQueryParams(context,builder);

            String url = builder.build().toString();
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            switch (urlConnection.getResponseCode()) {
                case 200:
                    String apiResult = SdkUtils.readStream(urlConnection.getInputStream());
                    SearchAssistResult result = ResultParser.parseTrending(apiResult);
                    CommandExecutor.getInstance().deliverResult(context,listener, result);
                    break;
                case 404:
                    CommandExecutor.getInstance().deliverError(context,listener, 100, "404 from Trending Endpoint");
                    break;
                default:
                    CommandExecutor.getInstance().deliverError(context,listener, 100, "Unhandled response code - " + urlConnection.getResponseCode());
                    break;
            }

        } catch (JSONException e) {
            CommandExecutor.getInstance().deliverError(context,listener, 200, "Exception parsing JSON");
        } catch (Exception e) {
            // Network failures and any other unexpected exceptions all report the same code and
            // message. Only this branch logs the exception.
            CommandExecutor.getInstance().deliverError(context,listener, 100, "Error connecting to server. Please try later.");
            Log.e(TAG, "Exception - " + e.getMessage());
        } finally {
            if (null != urlConnection)
                urlConnection.disconnect();
        }

    }

}
