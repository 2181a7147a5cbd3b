/*
 * Builds a Google Play services app-invite intent from string resources for the message and deep
 * link, then starts it for a result so the host activity receives the outcome.
 */
package com.android.inputmethod.latin.kkuirearch.views.invite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.brinefen.keyboard.R;

/***
 * Helper for sending Invitation
 */
public final class GoogleInviteSender {

    private Activity activity;

    public GoogleInviteSender(Activity activity) {
        this.activity = activity;
    }

    public void sendInvitation() {

        String inviteTitle = activity.getString(R.string.google_invitation_message);
        String inviteMessage = activity.getString(R.string.google_invitation_message);

        Intent intent = new AppInviteInvitation.IntentBuilder(inviteTitle)
                .setMessage(inviteMessage)
                .setDeepLink(Uri.parse(activity.getString(R.string.google_invitation_deep_link)))
                .build();

        // Request code 0 must match the case checked in InviteActivity.onActivityResult.
        activity.startActivityForResult(intent, 0);
    }

}
