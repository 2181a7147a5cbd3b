// Stand-in for the Play services sign-in screen, which no registry serves: signs the one local
// account in with the scopes asked for and returns at once with RESULT_OK.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] uris = getIntent().getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES);
        if (uris == null) {
            uris = new String[0];
        }
        GoogleSignIn.store(this, uris);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_SCOPES, uris));
        finish();
    }
}
