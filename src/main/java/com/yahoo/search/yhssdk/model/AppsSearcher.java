/*
 * Looks up installed launcher activities through the package manager and matches their labels
 * against a name or a query. createData does an exact, case-sensitive lookup on the calling
 * thread. SearchTask does a lowercase substring search in the background and hands up to four rows
 * to the shared adapter under group key 1. Both build their rows with toData, so every row carries
 * the activity's icon, its label and its flattened component name.
 */
package com.yahoo.search.yhssdk.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.yahoo.search.yhssdk.data.ResultMeta;
import com.yahoo.search.yhssdk.data.SearchAssistAdapter;
import com.yahoo.search.yhssdk.data.SearchAssistData;
import com.yahoo.search.yhssdk.data.SearchAssistResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests the installed apps whose name contains the query. A row's info is the app's launcher
 * component.
 */
public final class AppsSearcher {

    private static final int MAX_RESULTS = 4;

    private final Context context;
    private final SearchAssistAdapter adapter;

    public AppsSearcher(Context context, SearchAssistAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * Every activity with the main action and the launcher category. An app with several such
     * activities is listed once per activity.
     */
    private List<ResolveInfo> launcherApps() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    private SearchAssistData toData(ResolveInfo info, String label) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        // flattenToString joins the package and class name with a slash, and
        // ComponentName.unflattenFromString can rebuild the component from that string.
        return new SearchAssistData(info.loadIcon(pm), label, 1, component.flattenToString());
    }

    /**
     * The row of the app with this exact name, or null when no such app is installed.
     */
    public SearchAssistData createData(String label) {
        if (TextUtils.isEmpty(label)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : launcherApps()) {
            CharSequence appLabel = info.loadLabel(pm);
            if (appLabel != null && label.equals(appLabel.toString())) {
                return toData(info, label);
            }
        }
        return null;
    }

    public final class SearchTask extends AsyncTask<String, Void, ArrayList<SearchAssistData>> {

        @Override
        protected ArrayList<SearchAssistData> doInBackground(String... params) {
            ArrayList<SearchAssistData> rows = new ArrayList<>();
            // Lowercases with the default locale, as the labels below are, so "Cal" matches
            // "Calculator" because "cal" is contained in "calculator".
            String query = params.length > 0 && params[0] != null ? params[0].toLowerCase(Locale.getDefault()) : "";
            if (query.isEmpty()) {
                return rows;
            }
            PackageManager pm = context.getPackageManager();
            for (ResolveInfo info : launcherApps()) {
                CharSequence appLabel = info.loadLabel(pm);
                if (appLabel != null && appLabel.toString().toLowerCase(Locale.getDefault()).contains(query)) {
                    rows.add(toData(info, appLabel.toString()));
                    // Stops at four matches, taken in the order the package manager returned them.
                    if (rows.size() >= MAX_RESULTS) {
                        break;
                    }
                }
            }
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchAssistData> rows) {
            // When nothing matched, the adapter is not called at all.
            if (!rows.isEmpty()) {
                adapter.updateResults(new SearchAssistResult(new ResultMeta(1), rows));
            }
        }
    }
}
