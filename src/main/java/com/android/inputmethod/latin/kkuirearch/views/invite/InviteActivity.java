/*
 * Runs a single invite flow chosen by the "invite_type" extra: "facebook" selects the Facebook
 * helper, and any other non-null value selects the Google sender. onCreate builds only that
 * helper, onResume launches it or finishes, and onActivityResult forwards the result and then
 * finishes.
 */
package com.android.inputmethod.latin.kkuirearch.views.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.brinefen.keyboard.R;

public class InviteActivity extends Activity {
    private static final String TAG = InviteActivity.class.getSimpleName();

    private FacebookInviteHelper facebookInvite;
    private GoogleInviteSender googleInvite;
    // 0: Facebook, 1: Google
    private int inviteType = 0;

    private boolean inviteShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        String type = getIntent().getStringExtra("invite_type");
        if (type == null) {
            // With no extra, neither helper exists and inviteType stays 0, so onResume finds
            // facebookInvite null and finishes at once.
            return;
        }
        inviteType = type.equals("facebook") ? 0 : 1;
        if (inviteType == 0) {
            facebookInvite = new FacebookInviteHelper(this);
        } else {
            googleInvite = new GoogleInviteSender(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inviteType == 0) {
            // inviteShown stops a later resume from opening the dialog again; a false return falls
            // through to finish().
            if (!inviteShown && facebookInvite != null && facebookInvite.showInvite()) {
                inviteShown = true;
                return;
            }
        } else {
            // Any result other than SUCCESS skips the Google invite and finishes.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                googleInvite.sendInvitation();
                return;
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookInvite != null) {
            // Forwarded before finish() so the Facebook callback handles the result first.
            facebookInvite.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (googleInvite != null) {
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK) {
                        AppInviteInvitation.getInvitationIds(resultCode, data);
                    }
                    break;
            }
        }
        finish();
    }
}
