// Stand-in for Play services sign-in, which no registry serves: the one local account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    static final String LOCAL_ID = "local";
    static final String LOCAL_EMAIL = "local@localhost";
    static final String LOCAL_GIVEN_NAME = "Local";
    static final String LOCAL_FAMILY_NAME = "User";

    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(Set<Scope> grantedScopes) {
        this.grantedScopes = Collections.unmodifiableSet(new HashSet<Scope>(grantedScopes));
    }

    /**
     * These are fixed local values; in the real class, the id, email and names come from the
     * signed-in Google account.
     */
    public String getId() {
        return LOCAL_ID;
    }

    public String getEmail() {
        return LOCAL_EMAIL;
    }

    public String getDisplayName() {
        return LOCAL_GIVEN_NAME + " " + LOCAL_FAMILY_NAME;
    }

    public String getGivenName() {
        return LOCAL_GIVEN_NAME;
    }

    public String getFamilyName() {
        return LOCAL_FAMILY_NAME;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
