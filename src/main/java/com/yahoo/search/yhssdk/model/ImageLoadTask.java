package com.yahoo.search.yhssdk.model;

import android.content.Context;

import com.yahoo.search.yhssdk.data.ResultMeta;
import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.interfaces.ResultListener;

import java.util.ArrayList;

/**
 * Loads the sponsored image shown among the image results. No ad service serves one here, so the
 * result is always empty.
 */
public final class ImageLoadTask implements Runnable {

    private final Context context;
    private final ResultListener listener;

    public ImageLoadTask(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void run() {
        CommandExecutor.getInstance().deliverResult(context, listener,
                new SearchAssistResult(new ResultMeta(0), new ArrayList<Object>()));
    }
}
