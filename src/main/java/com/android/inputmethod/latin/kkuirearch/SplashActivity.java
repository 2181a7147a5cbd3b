/*
 * Opens KKEmojiSetupActivity with the MAIN action and finishes itself at once, so it shows no
 * content and doesn't stay on the back stack.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, KKEmojiSetupActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
        finish();
    }
}
