/*
 * Wraps the Facebook app-invite dialog for one host activity: the constructor creates a callback
 * manager and registers a result callback on a dialog, and showInvite builds the invite content
 * and shows it. The callback hears results only through callbackManager, which the host activity
 * feeds from its onActivityResult. Success is only logged, while cancel and error both show the
 * same long error toast. When the dialog cannot be shown, an alert appears whose OK button
 * finishes the host activity.
 */
package com.android.inputmethod.latin.kkuirearch.views.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.brinefen.keyboard.R;

public class FacebookInviteHelper {
    private static final String TAG = "a";

    private AppInviteDialog inviteDialog;
    private Activity activity;
    /**
     * Package-visible so the host activity can forward its activity results here, which is how
     * they reach the registered callback.
     */
    CallbackManager callbackManager;

    public FacebookInviteHelper(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();

        FacebookCallback<AppInviteDialog.Result> inviteCallBack = new FacebookCallback<AppInviteDialog.Result>() {

            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Log.d(TAG, "Success!");
            }

            @Override
            public void onCancel() {
                Toast.makeText(FacebookInviteHelper.this.activity, FacebookInviteHelper.this.activity.getString(R.string.app_invite_facebook_error_toast), Toast.LENGTH_LONG).show();
                Log.d(TAG, "Canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(FacebookInviteHelper.this.activity, FacebookInviteHelper.this.activity.getString(R.string.app_invite_facebook_error_toast), Toast.LENGTH_LONG).show();
                Log.d(TAG, String.format("Error: %s", error.toString()));
            }
        };

        inviteDialog = new AppInviteDialog(activity);
        inviteDialog.registerCallback(callbackManager, inviteCallBack);
    }

    /**
     * Returns false after raising the error alert when the dialog is unsupported; otherwise shows
     * the invite and returns true, which the caller uses to remember that the invite was shown.
     */
    public boolean showInvite() {
        if (!AppInviteDialog.canShow()) {
            showErrorDialog();
            return false;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String image = sharedPreferences.getString("pref_top_menu_app_invite_url", "");
        // A stored empty string is treated like a missing preference, so either case falls back to
        // the default preview image resource.
        if (TextUtils.isEmpty(image)) {
            image = activity.getString(R.string.invite_img_default_url);
        }

        final AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(activity.getString(R.string.face_book_app_invite_link))
                .setPreviewImageUrl(image)
                .build();
        AppInviteDialog.show(activity, content);
        return true;
    }

    private void showErrorDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("error")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes whatever activity was passed to the constructor, so dismissing
                        // the alert also ends the invite flow.
                        FacebookInviteHelper.this.activity.finish();
                    }
                });
        alert.show();
    }

}
