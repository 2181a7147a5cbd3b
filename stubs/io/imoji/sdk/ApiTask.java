// Stand-in for the Imoji SDK, which no registry serves: there is no Imoji server, so every request
// ends in onError.
package io.imoji.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class ApiTask<V> {
    ApiTask() {
    }

    public abstract static class WrappedAsyncTask<V> {
        private volatile boolean cancelled;

        protected abstract void onPostExecute(V result);

        protected void onError(Throwable error) {
        }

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!task.isCancelled()) {
                    task.onError(new IOException("No Imoji server"));
                }
            }
        });
    }
}
