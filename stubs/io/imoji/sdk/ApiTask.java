// Stand-in for the Imoji SDK, which no registry serves: one request to the Imoji web service, read on
// a worker thread; the answer or the error is handed over on the main thread.
package io.imoji.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miriria.promotion.util.ServiceAddress;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiTask<V> {
    interface Parser<V> {
        V parse(JsonObject json);
    }

    private final String url;
    private final Parser<V> parser;

    ApiTask(String url, Parser<V> parser) {
        this.url = url;
        this.parser = parser;
    }

    public abstract static class WrappedAsyncTask<V> {
        private volatile boolean cancelled;

        protected abstract void onPostExecute(V result);

        protected void onError(Throwable error) {
        }

        /**
         * mayInterruptIfRunning is ignored in this stub: cancelling never stops the request
         * thread, it only keeps onPostExecute and onError from being called, unlike
         * AsyncTask.cancel(true), which interrupts the running work.
         */
        public final boolean cancel(boolean mayInterruptIfRunning) {
            boolean wasCancelled = cancelled;
            cancelled = true;
            return !wasCancelled;
        }

        public final boolean isCancelled() {
            return cancelled;
        }
    }

    public void executeAsyncTask(final WrappedAsyncTask<V> task) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                V result = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ServiceAddress.of(url)).openConnection();
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                        result = parser.parse(new JsonParser().parse(reader).getAsJsonObject());
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final V answer = result;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (task.isCancelled()) {
                            return;
                        }
                        if (failure != null) {
                            task.onError(failure);
                        } else {
                            task.onPostExecute(answer);
                        }
                    }
                });
            }
        }).start();
    }
}
