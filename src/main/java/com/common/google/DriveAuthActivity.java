package com.common.google;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class DriveAuthActivity extends AppCompatActivity {

    ResultListener resultListener;

    /**
     * Receives the result of the activity started by startForResult.
     */
    public interface ResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public DriveAuthActivity() {
        super();
    }

    /**
     * Only one listener is held, so a second call before the first result arrives replaces it. The
     * request code is always 1001, which SignInManager checks before acting.
     */
    public final void startForResult(Intent intent, ResultListener listener) {
        this.resultListener = listener;
        super.startActivityForResult(intent, 1001);
    }

    /**
     * Hands the result to the pending listener once, then clears it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultListener != null){
            resultListener.onResult(requestCode, resultCode, data);
            resultListener = null;
        }
    }
}
