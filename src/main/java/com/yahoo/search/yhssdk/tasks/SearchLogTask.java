package com.yahoo.search.yhssdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.yahoo.search.yhssdk.data.SearchAssistData;
import com.yahoo.search.yhssdk.history.TrendingLoader;

/**
 * Stores a submitted search in the local history: the query and the source it was made from
 * (web, trending, apps, contacts). For an app or a contact, the suggestion picked is set.
 */
public final class SearchLogTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    public SearchAssistData suggestion;

    public SearchLogTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(String... params) {
        String query = suggestion != null ? suggestion.getText() : params[0];
        String source = params.length > 1 ? params[1] : null;
        if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(source)) {
            TrendingLoader.getInstance(context).add(query, source.toLowerCase());
        }
        return null;
    }
}
