package com.yahoo.search.yhssdk.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.yahoo.search.yhssdk.data.ResultMeta;
import com.yahoo.search.yhssdk.data.SearchAssistData;
import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.util.SdkUtils;

import java.net.URL;
import java.util.ArrayList;

import java.net.HttpURLConnection;
import com.miriria.promotion.util.ServiceAddress;

/**
 * Internal class to implement search assist request to SearchAssist endpoint.
 * Search assist results are fetched from the SearchAssist endpoint based on the command.
 * <p/>
 * On successful fetching of data, results are parsed and converted to java objects.
 * On error, error message is converted to appropriate error codes and are returned via listener interface.
 * <p/>
 * <p>
 * In case of successful communication with SearchAssist Endpoint, the result is posted to the registered ResultListener on the main thread.
 * {@link com.yahoo.search.yhssdk.interfaces.ResultListener#onResult(com.yahoo.search.yhssdk.data.SearchAssistResult)}.
 * </p>
 */
public class SearchAssistCommand implements Runnable {

    private final ResultListener listener;
    private final String command;
    private final Context context;
    /**
     * Caps the number of suggestions requested through nresults at 20.
     */
    private final int maxResults = 20;
    private String tag = SearchAssistCommand.class.getSimpleName();

    /**
     * Constructs SearchAssist Command (request)
     *
     * @param context  Context
     * @param listener ResultListener
     * @param command  String
     */
    public SearchAssistCommand(Context context, ResultListener listener, String command) {
        this.context = context;
        this.listener = listener;
        this.command = command;
    }

    /**
     * Search assist requests are executed on non UI thread.
     * Successful or failure case result is posted back to the listener so that listener can render the search result.
     */
    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        HttpURLConnection urlConnection = null;
        try {
            Uri.Builder builder = Uri.parse(String.format(ServiceAddress.of("https://m.search.yahoo.com/v1/%s/s"), SdkUtils.getBnHostText(context))).buildUpon();
            // A null command leaves the command parameter out instead of sending it empty.
            if (null != command)
                builder.appendQueryParameter("command", command);
            builder.appendQueryParameter("queryfirst", "2")
                    .appendQueryParameter("output", "sd1")
                    .appendQueryParameter("appid", "natsearch")
                    .appendQueryParameter("nresults", String.valueOf(maxResults));
            // Unix timestamp in seconds
            builder.appendQueryParameter("t_stmp", String.valueOf(System.currentTimeMillis() / 1000L));
            String url = builder.build().toString();
            urlConnection = (HttpURLConnection) new URL(url).openConnection();

            switch (urlConnection.getResponseCode()) {
                case 200:
                    String apiResult = SdkUtils.readStream(urlConnection.getInputStream());
                    ArrayList<SearchAssistData> suggestions = ResultParser.parseSearchAssist(apiResult);
                    // A 200 response that parses to null or to an empty list delivers nothing. The
                    // listener gets neither a result nor an error, so callers must not rely on
                    // always receiving one.
                    if (null != suggestions && !suggestions.isEmpty()) {
                        ResultMeta meta = new ResultMeta(3);
                        SearchAssistResult result = new SearchAssistResult(meta, suggestions);
                        CommandExecutor.getInstance().deliverResult(context,listener, result);
                    }
                    break;
                case 404:
                    CommandExecutor.getInstance().deliverError(context,listener, 100, "404 from SA Endpoint");
                    break;
                // Any status other than 200 and 404 reports code 100, with the status in the
                // message.
                default:
                    CommandExecutor.getInstance().deliverError(context,listener, 100, "Unhandled response code - " + urlConnection.getResponseCode());
                    break;
            }

        } catch (Exception e) {
            CommandExecutor.getInstance().deliverError(context,listener, 100, "Error connecting to server. Please try later.");
            Log.e(tag, "Exception - " + e.getMessage());
        } finally {
            // Disconnecting in finally releases the connection on success, on error statuses and
            // on exceptions.
            if (null != urlConnection)
                urlConnection.disconnect();
        }

    }
}
