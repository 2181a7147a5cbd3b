/*
 * Sends one analytics beacon for an Event as an HTTP GET, meant to run on the shared beacon
 * thread. run() builds the request URL from device, app and event fields. It opens a connection
 * only when the device reports a connected network, and reading the response code is what sends
 * the request. Failures are only logged, so a lost beacon is never retried or reported back to the
 * caller of Logger.fireEvent.
 */
package com.yahoo.android.logger;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public final class BeaconSender implements Runnable {

    private final Event event;
    private final Context context;
    private final String logTag = "InstrumentationCommand";

    public BeaconSender(Context context, Event event) {
        this.context = context;
        this.event = event;
    }

    /**
     * Builds the URL in three layers: common parameters, then parameters chosen by event name,
     * then any caller extras. appendQueryParameter appends rather than replaces, so an extra can
     * repeat a key that was already added.
     */
    private Uri buildUri() {
        // Joins activity name (empty unless the context is an Activity), package name, app label
        // and version name into one string. The event-specific branches below reuse it.
        String md5Data = Utils2.getActivityName(context) +"" +
        Utils2.getPackageName(context)+"" +
        Utils2.getAppLabel(context)+"" +
        Utils2.getVersionName(context);

        String query = event.query;
        String eventName = event.eventName;
        String baseUrl = "";

        if ("click".equals(eventName)) {
            baseUrl = "";
        } else if ("error".equals(eventName)) {
            baseUrl = "";
        }
        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();

        uriBuilder.appendQueryParameter("", "");
        // Three clock values follow, each read separately: milliseconds, then whole seconds, then
        // milliseconds again. The two millisecond values can therefore differ slightly.
        uriBuilder.appendQueryParameter("", String.valueOf(System.currentTimeMillis()));
        uriBuilder.appendQueryParameter("", "1");
        uriBuilder.appendQueryParameter("", String.valueOf(System.currentTimeMillis()/1000));
        uriBuilder.appendQueryParameter("", String.valueOf(System.currentTimeMillis()));
        uriBuilder.appendQueryParameter("", "Android");
        uriBuilder.appendQueryParameter("", Build.VERSION.RELEASE);
        // Adds the device's Android ID from secure settings.
        uriBuilder.appendQueryParameter("_andid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        uriBuilder.appendQueryParameter("sdk_name", "logger_sdk");
        uriBuilder.appendQueryParameter("", "");
        uriBuilder.appendQueryParameter("appId", event.appId);
        String typeTag = event.typeTag;
        // type_tag is sent only when it is neither null nor empty.
        if (typeTag != null && !typeTag.isEmpty()) {
            uriBuilder.appendQueryParameter("type_tag", typeTag);
        }
        uriBuilder.appendQueryParameter("usergenf", "1");

        // page_view sends the joined string, plus the query when one is set. A click with a null
        // query gets no click-specific fields. An error always sends error_msg, which is null if
        // the builder never set it.
        if ("page_view".equals(eventName)) {
            uriBuilder.appendQueryParameter("", md5Data);
            if (query != null) {
                uriBuilder.appendQueryParameter("query", query);
            }
        } else if ("click".equals(eventName)) {
            if (query != null) {
                // Joins the query with the click position, which is 0 if setPosition was never
                // called. The query is also added to the end of the joined string.
                String clickQueryPos = "" + query + "" + event.position;
                md5Data = md5Data + "" + query;
                uriBuilder.appendQueryParameter("", md5Data);
                uriBuilder.appendQueryParameter("", clickQueryPos);
                uriBuilder.appendQueryParameter("outcm", event.eventName);
            }
        } else if ("error".equals(eventName)) {
            uriBuilder.appendQueryParameter("", md5Data);
            uriBuilder.appendQueryParameter("outcm", event.eventName);
            uriBuilder.appendQueryParameter("error_msg", event.getErrorMessage());
        }
        // Extras are appended in HashMap iteration order, which is unspecified.
        HashMap<String, String> extras = event.extras;
        if (extras != null) {
            for (String key : extras.keySet()) {
                uriBuilder.appendQueryParameter(key, extras.get(key));
            }
        }
        return uriBuilder.build();
    }

    @Override
    public final void run() {
        // Lowers the worker thread's priority so beacon sends yield to foreground work. The
        // setting stays on the pooled thread for later tasks.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        HttpURLConnection conn = null;
        try {
            Uri commandUri = buildUri();
            URL url = new URL(commandUri.toString());
            // With no network, only a log line is written and conn stays null. The check below
            // then returns early, and finally has nothing to close.
            if (Utils2.isNetworkConnected(context)) {
                conn = (HttpURLConnection) url.openConnection();
            } else {
                Log.i(logTag, "No N/W so no Beaconing  "+url);
            }
            if (conn == null) {
                return;
            }
            // Reading the response code sends the request.
            conn.getResponseCode();

        } catch (MalformedURLException e) {
            // A malformed URL or any I/O failure is logged and dropped; nothing is rethrown.
            Log.e(logTag, e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
        } finally {
            if (conn != null) {
                // Releases the connection even when reading the response threw.
                conn.disconnect();
            }
        }

    }



}
