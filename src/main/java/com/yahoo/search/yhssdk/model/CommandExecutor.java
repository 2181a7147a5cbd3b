package com.yahoo.search.yhssdk.model;

import android.content.Context;
import android.os.Handler;

import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.interfaces.ResultListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages the ThreadPool executor to call various api and deliver result on main thread
 */
public final class CommandExecutor {

    private final ExecutorService executor;
    /**
     * Created eagerly when the class loads, so every caller shares one executor.
     */
    private static CommandExecutor instance = new CommandExecutor();

    private CommandExecutor() {
        // A single worker thread runs the commands one at a time, in submission order. One slow
        // request delays every command queued behind it.
        executor = Executors.newFixedThreadPool(1);
    }

    //Singleton instance
    public static CommandExecutor getInstance() {
        return instance;
    }

    /**
     * Execute the runnable task
     *
     * @param runnable - runnable
     */
    public final void execute(Runnable runnable) {
        executor.execute(runnable);
    }


    /**
     * Notifies the client with given search result.
     *
     * @param context - Context
     * @param theListener   - ResultListener
     * @param searchResult   - SearchResult
     */
    public final void deliverResult(Context context,final ResultListener theListener, final SearchAssistResult searchResult) {
        // Posting to the context's main looper runs the listener on the UI thread. It runs later,
        // after the worker has already moved on.
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {
                theListener.onResult(searchResult);
            }
        });
        
    }

    /**
     * Notifies the client with given error code and message
     *
     * @param context - Context
     * @param theListener - ResultListener
     * @param errorCode     - int
     * @param errorMessage  - String
     */
    public final void deliverError(Context context,final ResultListener theListener,final int errorCode,final String errorMessage) {
        // Errors are posted to the main thread the same way as results, so listeners always see
        // both callbacks on one thread.
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {
                theListener.onError(errorCode, errorMessage);
            }
        });
    }

}
