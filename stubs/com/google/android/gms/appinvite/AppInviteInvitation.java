// Stand-in for Play services app invites, which no registry serves: the invitation is the intent that
// the builder makes, for the Play services app to send; no result carries an invitation id.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {
    public static String[] getInvitationIds(int resultCode, Intent result) {
        return new String[0];
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra("com.google.android.gms.appinvite.DEEP_LINK", deepLink);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
