// Stand-in for Play services app invites, which no registry serves: a referral is an intent carrying
// the invitation id and deep link that the Play Store install referrer gives.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    private static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";
    private static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_INVITATION_ID);
    }

    public static Intent addPlayStoreReferrerToIntent(Intent referrerIntent, Intent intent) {
        String referrer = referrerIntent != null ? referrerIntent.getStringExtra("referrer") : null;
        if (referrer != null) {
            for (String pair : referrer.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String key = pair.substring(0, eq);
                    String value = android.net.Uri.decode(pair.substring(eq + 1));
                    if ("invitation_id".equals(key)) {
                        intent.putExtra(EXTRA_INVITATION_ID, value);
                    } else if ("deep_link_id".equals(key)) {
                        intent.putExtra(EXTRA_DEEP_LINK, value);
                    }
                }
            }
        }
        return intent;
    }
}
