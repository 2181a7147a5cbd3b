package com.yahoo.search.yhssdk.ui.view.results2;

import android.content.Context;

import com.yahoo.search.yhssdk.data.SearchAssistResult;
import com.yahoo.search.yhssdk.data.SearchParams;
import com.yahoo.search.yhssdk.interfaces.ResultListener;
import com.yahoo.search.yhssdk.model.CommandExecutor;
import com.yahoo.search.yhssdk.model.ImageLoadTask;

// Keeps the first loaded SearchParams in a static field.
public final class ResultCache implements ResultListener {
    /**
     * Static, so the value is shared by every ResultCache and outlives the instance. It stays null
     * until a load delivers a SearchParams, and each later qualifying load replaces it.
     */
    private static SearchParams cached;

    /**
     * Starts the load as soon as the object is built. The result arrives later through
     * onResult.
     */
    public ResultCache(final Context context) {
        ImageLoadTask imageLoadTask = new ImageLoadTask(context, this);
        CommandExecutor.getInstance().execute(imageLoadTask);
    }

    public static SearchParams getCached() {
        return cached;
    }


    @Override
    public void onError(int errorCode, String error) {

    }

    @Override
    public void onResult(SearchAssistResult results) {

        // Only the first item is looked at. Null, empty or non-SearchParams results leave the
        // previous value in place.
        if ((results != null) && (results.items != null) && (results.items.size() > 0)) {
            if (results.items.get(0) instanceof SearchParams) {
                cached = (SearchParams) results.items.get(0);
            }
        }
    }

}
