package com.common.google;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class ResultFragment extends Fragment {

    ResultListener mResultListener;

    /**
     * Receives the result of the activity started by startActivityForResult(Intent, int, ResultListener).
     */
    public interface ResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public ResultFragment() {
        super();
    }

    /**
     * Only one pending listener is kept, so a second call before a result arrives replaces it.
     * Whichever result comes next goes to the newest listener. The request code is passed through
     * unchanged.
     */
    public void startActivityForResult(Intent intent, int request, ResultListener listener) {
        this.mResultListener = listener;
        super.startActivityForResult(intent, request);
    }

    /**
     * Hands the result to the pending listener once, then clears it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mResultListener != null){
            mResultListener.onResult(requestCode, resultCode, data);
            mResultListener = null;
        }
    }

}
