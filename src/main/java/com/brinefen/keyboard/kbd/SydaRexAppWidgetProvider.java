/*
 * Widget provider: for every widget id it is asked to update, it builds views from the
 * sydarex_appwidget layout, attaches a tap action on the widget image that opens
 * KKEmojiSetupActivity, and pushes the views to that widget.
 */
package com.brinefen.keyboard.kbd;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.brinefen.keyboard.R;

/**
 * Home-screen widget whose only action is opening the settings (the main screen) when its image is
 * tapped.
 */
public class SydaRexAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("SydaRexWidget", "in onUpdate()");
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            Intent intentSetting = new Intent(context, KKEmojiSetupActivity.class);
            // Every instance uses request code 0 and the same intent, so they share one
            // PendingIntent. FLAG_IMMUTABLE stops the sender from filling in or changing the
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentSetting, PendingIntent.FLAG_IMMUTABLE);
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.sydarex_appwidget);
            views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
