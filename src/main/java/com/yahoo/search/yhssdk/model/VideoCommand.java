package com.yahoo.search.yhssdk.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.net.URL;

import java.net.HttpURLConnection;

import org.json.JSONException;
import com.miriria.promotion.util.ServiceAddress;

/**
 * Internal class to implement Video request to Video endpoint.
 * Video results are fetched from the Video endpoint.
 * <p/>
 * On successful fetching of data, results are parsed and converted to java objects.
 * On error, error message is converted to appropriate error codes and are returned via listener interface.
 * <p/>
 * <p>
 * In case of successful communication with Video Endpoint, the result is posted to the registered ResultListener on the main thread.
 * {@link com.yahoo.search.yhssdk.interfaces.ResultListener#onResult(com.yahoo.search.yhssdk.data.SearchAssistResult)}.
 * </p>
 */
public final class VideoCommand implements Runnable {

    private static final String TAG = "VideoCommand";

    private final ResultListener listener;
    private String videoId;
    /**
     * bitrate is read when run executes, not at construction. It must be set before the command is
     * handed to the executor, or the request is sent with b=0.
     */
    public int bitrate;
    private Context context;

    public VideoCommand(Context context, ResultListener listener, String videoId) {
        this.context = context;
        this.listener = listener;
        this.videoId = videoId;
    }

    @Override
    public final void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        HttpURLConnection urlConnection = null;
        try {

            // The path segment comes from SdkUtils.getBnHostText(context), so the endpoint path
            // follows that value.
            Uri.Builder builder = Uri.parse(String.format(ServiceAddress.of("https://m.search.yahoo.com/v1.1/%s/v/play"), SdkUtils.getBnHostText(context))).buildUpon();
            builder.appendQueryParameter("p", videoId)
                    .appendQueryParameter("o", "js")
                    .appendQueryParameter("native", "1")
                    .appendQueryParameter("b", String.valueOf(bitrate))
                    .appendQueryParameter("vm", "y")
                    .appendQueryParameter("n", "10")
                    .appendQueryParameter("voice", "0");

            // The returned builder replaces the local one, so the extra parameters are included in
            // the URL.
            builder = SdkUtils.appendQueryParams(context,builder);
            String url = builder.build().toString();
            urlConnection = (HttpURLConnection) new URL(url).openConnection();

            switch (urlConnection.getResponseCode()) {
                case 200:
                    String apiResult = SdkUtils.readStream(urlConnection.getInputStream());
                    SearchAssistResult result = ResultParser.parseVideo(apiResult);
                    CommandExecutor.getInstance().deliverResult(context,listener, result);
                    break;
                case 404:
                    CommandExecutor.getInstance().deliverError(context,listener, 100, "404 from Video Endpoint");
                    break;
                default:
                    CommandExecutor.getInstance().deliverError(context,listener, 100, "Unhandled response code - " + urlConnection.getResponseCode());
                    break;
            }
        } catch (JSONException e) {
            CommandExecutor.getInstance().deliverError(context,listener, 200, "Exception parsing JSON");
        } catch (Exception e) {
            CommandExecutor.getInstance().deliverError(context,listener, 100, "Error connecting to server. Please try later.");
            Log.e(TAG, "Exception - " + e.getMessage());
        } finally {
            // Releases the connection on every path, including after a parse failure.
            if (null != urlConnection)
                urlConnection.disconnect();
        }
    }
}
