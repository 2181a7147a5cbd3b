/*
 * Entry point used with the Messenger SDK. When Messenger opens it with ACTION_PICK, it reads the
 * thread parameters from the intent. It then either opens the keyboard setup dialog or broadcasts
 * a share action, depending on whether this keyboard is enabled, and finishes. On other launches
 * that carry a filePath extra, it builds share parameters from that file and its MIME type and
 * sends the file to Messenger.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.kkuirearch.utils.Utils;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.brinefen.keyboard.R;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;

import java.io.File;

public class FBMessengerLoadingActivity extends Activity {

    private LinearLayout loadingContainer;
    private ImageView loadingImage;
    private String filePath;
    private boolean fromPickAction;
    private MessengerThreadParams threadParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_messenger_loading_activity);

        loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
        loadingImage = (ImageView) findViewById(R.id.loading_img);

        Intent intentFromMessenger = getIntent();
        filePath = intentFromMessenger.getStringExtra("filePath");

        if (Intent.ACTION_PICK.equals(intentFromMessenger.getAction())) {
            threadParams = MessengerUtils.getMessengerThreadParamsForIntent(intentFromMessenger);
            fromPickAction = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // If this keyboard is not enabled in the system input settings, the setup dialog opens
            // instead of the share broadcast.
            if (!SetupActivity.isImeEnabled(getApplicationContext(), imm)) {
                Intent intent = new Intent(this, KeyboardSetupDialogActivity.class);
                startActivity(intent);

                finish();
            } else {
                // A broadcast reaches only receivers registered for this exact action string. Both
                // branches finish, so this screen does not stay on top.
                Intent intent = new Intent("emoji.keyboard.emoticonkeyboard.fb.messenger.share.action");
                sendBroadcast(intent);
                finish();
            }

            // Logged for every pick launch, whichever branch ran.
            EventTracker.logEvent(this, "Messenger_reply");
        } else {
            // A launch with neither ACTION_PICK nor a filePath does nothing, and the loading
            // layout stays on screen.
            if (filePath != null) {
                // The path becomes a file Uri, and Utils.getMimeType derives the MIME type from
                // the same path.
                ShareToMessengerParams shareToMessengerParams =
                        ShareToMessengerParams.newBuilder(Uri.fromFile(new File(filePath)), Utils.getMimeType(filePath)).build();
                if (fromPickAction) {
                    MessengerUtils.finishShareToMessenger(this, shareToMessengerParams);
                } else {
                    MessengerUtils.shareToMessenger(
                            this,
                            1,
                            shareToMessengerParams);

                    finish();
                }
            }
        }
    }
}
