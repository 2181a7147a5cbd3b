/*
 * Keeps the app's Google Sign-In state and builds the Drive client that DriveManager uses. Both
 * sign-in methods accept an already signed-in account only when it holds both Drive scopes.
 * Otherwise they launch the sign-in intent through ResultFragment or DriveAuthActivity, whose
 * one-shot listener turns the result into setAccount and a SignInListener call. isSignedIn and
 * restoreAccount read the last signed-in account without any screen. setAccount builds the Drive
 * client once, from the first account it receives.
 */
package com.common.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class SignInManager {
    private static final String TAG = "e";
    /**
     * Created by the first getInstance call. Its context is kept, and later calls ignore their
     * argument.
     */
    private static SignInManager instance;

    private Context context;
    private int state  = 0;
    /**
     * Set by setAccount and by restoreAccount; only setAccount also creates driveClient.
     */
    public GoogleSignInAccount account;
    /**
     * Null until setAccount runs; DriveManager.ensureDriveClient copies it from here.
     */
    com.common.google.drive.DriveManager driveClient;
    /**
     * Replaced by each sign-in call. The result handlers read it when the result arrives, so only
     * the latest caller hears the outcome of a pending sign-in.
     */
    public SignInListener listener;

    public interface SignInListener {
        void onSignedIn();
        void onSignInFailed();
    }

    public static final class PersonInfo {
        public String name;
        public String givenName;
        public String familyName;
        public String email;
        public String id;
        public Uri photo;

        public PersonInfo(String pName, String pGivenName, String pFamilyName, String pEmail, String pId, Uri PPhoto) {
            name = pName;
            givenName = pGivenName;
            familyName = pFamilyName;
            email = pEmail;
            id = pId;
            photo = PPhoto;
        }

        @Override
        public final String toString() {
            return "Person{" +
                    "personName='" + name + '\'' +
                    ", personGivenName='" + givenName + '\'' +
                    ", personFamilyName='" + familyName + '\'' +
                    ", personEmail='" + email + '\'' +
                    ", personId='" + id + '\'' +
                    ", personPhoto=" + photo +
                    '}';
        }
    }

    private SignInManager(Context context) {
        this.context = context;
    }

    public static SignInManager getInstance(Context context) {
        if (instance == null)
            instance = new SignInManager(context);
        return instance;
    }

    /**
     * Unlike isSignedIn, this leaves driveClient untouched, so DriveManager still has no client if
     * no other path has set one.
     */
    public final boolean restoreAccount() {
        account = GoogleSignIn.getLastSignedInAccount(context);
        return account != null;
    }

    /**
     * True when an account is signed in on this device. That account is then set, so the Drive
     * client exists for work started without a sign-in screen, such as the auto backup.
     */
    public final boolean isSignedIn() {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signInAccount == null) {
            return false;
        }
        setAccount(signInAccount);
        return true;
    }

    public final void signInFromFragment(ResultFragment pFragment, SignInListener listener) {
        this.listener = listener;

        // The same two scopes that getSignInClient requests. An account missing either scope goes
        // through the sign-in screen to grant it.
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);

        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            // Already signed in with both scopes: the account is set, but no SignInListener method
            // is called.
            setAccount(signInAccount);
        }
        else {
            Intent intent = getSignInClient().getSignInIntent();
            // ResultFragment clears its listener after the first result. A result with a code
            // other than 1001 therefore ends this listener without any call.
            pFragment.startActivityForResult(intent, 1001, new ResultFragment.ResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 1001) {
                        // Any result code other than RESULT_OK, such as a cancelled screen, counts
                        // as a failed sign-in.
                        if (resultCode == Activity.RESULT_OK) {
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                            if (task.isSuccessful()) {
                                setAccount(task.getResult());
                                if (SignInManager.this.listener != null)
                                    SignInManager.this.listener.onSignedIn();
                            }
                            else {
                                if (SignInManager.this.listener != null)
                                    SignInManager.this.listener.onSignInFailed();
                                Log.e(TAG, "Sign-in failed.");
                            }
                        }
                        else {
                            Log.e(TAG, "Sign-in failed.");
                            if (SignInManager.this.listener != null)
                                SignInManager.this.listener.onSignInFailed();
                        }
                    }
                }
            });
        }
    }

    public final void signInFromActivity(DriveAuthActivity activity, SignInListener signInListener) {
        listener = signInListener;

        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);

        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            setAccount(signInAccount);
        }
        else {
            Intent intent = getSignInClient().getSignInIntent();
            // DriveAuthActivity.startForResult always uses request code 1001, so the check below
            // matches its results.
            activity.startForResult(intent, new DriveAuthActivity.ResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 1001) {
                        if (resultCode == Activity.RESULT_OK) {
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                            if (task.isSuccessful()) {
                                setAccount(task.getResult());
                                if (SignInManager.this.listener != null)
                                    SignInManager.this.listener.onSignedIn();
                            }
                            else {
                                if (SignInManager.this.listener != null)
                                    SignInManager.this.listener.onSignInFailed();
                                Log.e(TAG, "Sign-in failed.");
                            }
                        }
                        else {
                            Log.e(TAG, "Sign-in failed.");
                            if (SignInManager.this.listener != null)
                                SignInManager.this.listener.onSignInFailed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests id, email and profile plus both Drive scopes, matching the scope check in the
     * sign-in methods. A new client is built on each call.
     */
    public final GoogleSignInClient getSignInClient() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestId()
                        .requestEmail()
                        .requestProfile()
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build();
        return GoogleSignIn.getClient(context, signInOptions);
    }

    /**
     * A later account replaces account but keeps the Drive client built for the first one.
     */
    private void setAccount(GoogleSignInAccount signInAccount) {
        account = signInAccount;
        if (driveClient == null) {
            driveClient = new com.common.google.drive.DriveManager(context, signInAccount);
        }
    }
}
