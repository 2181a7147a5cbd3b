/*
 * Shows how much cache was cleared and then closes itself after 1.5 seconds. The amount comes as
 * text from the intent and is followed by a fixed resource sentence. A Timer fires once on its own
 * background thread, cancels and clears itself, and finishes the activity. onDestroy cancels the
 * same timer if the activity goes away first, so a task that has not started yet is dropped.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brinefen.keyboard.R;

import java.util.Timer;
import java.util.TimerTask;

public class ClearCacheResultActivity extends Activity {

    private Timer timer;
    private static final String logTag = "ClearCacheResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_clear_cache_view);

        //  获取消息
        String clearCacheSize = getIntent().getStringExtra("clear_cache_size");
        TextView textView = (TextView) findViewById(R.id.tv_msg);
        textView.setText(clearCacheSize + getResources().getString(R.string.clear_cache_msg));

        timer = new Timer();
        if (timer != null) {
            // The delay is in milliseconds, so 1500 keeps the message on screen for one and a half
            // seconds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    ClearCacheResultActivity.this.finish();
                }
            }, 1500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
