// Stand-in for Play services sign-in, which no registry serves: see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public Intent getSignInIntent() {
        String[] uris = new String[options.getScopes().size()];
        int i = 0;
        for (Scope scope : options.getScopes()) {
            uris[i++] = scope.getScopeUri();
        }
        return new Intent(context, SignInHubActivity.class).putExtra(GoogleSignIn.EXTRA_SCOPES, uris);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }

    /**
     * This does the same as signOut here; the real call also revokes the scopes granted to the
     * app.
     */
    public Task<Void> revokeAccess() {
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }
}
