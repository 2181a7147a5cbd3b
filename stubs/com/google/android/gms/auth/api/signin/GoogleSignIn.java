// Stand-in for Play services sign-in, which no registry serves. There is one local account
// (local@localhost); it is signed in when asked (the sign-in intent's screen grants every scope
// asked for) and stays signed in, in this app's preferences, until signOut or revokeAccess.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.scopes";
    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_SCOPES = "grantedScopes";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Set<String> stored = prefs(context).getStringSet(KEY_SCOPES, null);
        if (stored == null) {
            return null;
        }
        Set<Scope> scopes = new HashSet<Scope>();
        for (String uri : stored) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(scopes);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String[] uris = data != null ? data.getStringArrayExtra(EXTRA_SCOPES) : null;
        if (uris == null) {
            // This fails with a plain Exception that carries the code only in its message. The
            // real call fails with an ApiException, whose status code callers read with
            // getStatusCode.
            return Tasks.forException(new Exception("12501: sign-in cancelled"));
        }
        Set<Scope> scopes = new HashSet<Scope>();
        for (String uri : uris) {
            scopes.add(new Scope(uri));
        }
        return Tasks.forResult(new GoogleSignInAccount(scopes));
    }

    static void store(Context context, String[] scopeUris) {
        Set<String> set = new HashSet<String>();
        for (String uri : scopeUris) {
            set.add(uri);
        }
        prefs(context).edit().putStringSet(KEY_SCOPES, set).apply();
    }

    static void clear(Context context) {
        prefs(context).edit().remove(KEY_SCOPES).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
