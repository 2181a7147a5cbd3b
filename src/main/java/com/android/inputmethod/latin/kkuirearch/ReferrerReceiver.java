/*
 * Receives an install referrer broadcast and passes it on inside the app. It copies the Play Store
 * referrer data from the incoming intent onto a new intent, whose action comes from a string
 * resource. It then sends that intent through LocalBroadcastManager, so only receivers in this
 * process get it.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.brinefen.keyboard.R;

/**
 *
 * 谷歌邀请参数
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ReferrerReceiver", "ReferrerReceiver onReceive " + intent);
        Intent mIntent = new Intent(context.getString(R.string.google_action_deep_link));
        mIntent = AppInviteReferral.addPlayStoreReferrerToIntent(intent, mIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
    }
}
