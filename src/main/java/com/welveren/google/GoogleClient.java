package com.welveren.google;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.welveren.google.drive.DriveManager;

/**
 * Description: we will put some important google sdk operations to here ,then the other
 * place we can use these method easily
 */
public class GoogleClient {
    /**
     * Singleton around one GoogleApiClient using the Drive and Plus APIs; the Drive manager is
     * bound to that client.
     */
    public final static int DISCONNECT = 0;
    public final static int CONNECTING = 1;
    public final static int CONNECTED = 2;
    public final static int CONNECT_FAILED = 3;

    private static final boolean DBG = false;
    private static final String TAG = "GoogleClient";

    /**
     * google api client
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * the field to restore the google connect listener
     */
    private ConnectListener mListener;

    /**
     * the field to restore the people result listener
     * e.g. profile[include email and the photo]
     */
    private AccountPhotoListener mPhotoListener;

    /**
     * the field to restore the google drive manager
     */
    private DriveManager mDriveManager;
  
    //0-disconnect, 1--connecting, 2--connected, 3-connect failed

    private int mState = DISCONNECT;
    
    private static GoogleClient mInstance;
    
    private Context mContext;
    
    private LocalConnectionCallbacks mLocalConnectionCallbacks = new LocalConnectionCallbacks();
    private LocalConnectionFailedListener mLocalConnectionFailedListener = new LocalConnectionFailedListener();
    private LocalPeopleResult mLocalPeopleResult = new LocalPeopleResult();
    
    private GoogleClient(Context appContext) {
    	mContext= appContext;
    } 
    
    /**
     * Keeps the context from the first call; later arguments are ignored, so that context lives as
     * long as the process.
     */
    public static GoogleClient getInstance(Context context) {
    	if (mInstance == null) {
    		mInstance = new GoogleClient(context);
    	}
    	return mInstance;
    }
    
    public GoogleApiClient getGoogleApiClient() {
    	return mGoogleApiClient;
    }
    
    /**
     * get google drive manager
     *
     * @return
     */
    public DriveManager getDriveManager() {
        // Returns null until login() has built the api client; the manager is made without waiting
        // for the client to connect.
        if (mDriveManager == null) {
            if (mGoogleApiClient == null) {
                return null;
            }
            if (mContext != null && mGoogleApiClient != null) {
                mDriveManager = new DriveManager(mContext, mGoogleApiClient);
            }
        }
        return mDriveManager;
    }

    /**
     * get the google api client state
     *
     * @return
     */
    public int getGoogleState() {
        return mState;
    }

    /**
     * for judge the google is connected or not
     *
     * @return
     */
    public boolean isGoogleClientConneted() {
        return mGoogleApiClient != null ? mGoogleApiClient.isConnected() : false;
    }

    /**
     * login google drive account
     *
     * @param listener
     */
    public void login(ConnectListener listener) {
        // Each call replaces the connect listener, so only the latest caller gets callbacks.
        mListener = listener;
        // The client is built once and reused; connect() is called only when it is not already
        // connected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addConnectionCallbacks(mLocalConnectionCallbacks)
                    .addOnConnectionFailedListener(mLocalConnectionFailedListener)
                    .build();
        }
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mState = CONNECTING;
            mGoogleApiClient.connect();
        }
    }

    /**
     * get user email what access to google account service
     *
     * @return
     */
    public String getUserEmail() {
        return mGoogleApiClient != null ? Plus.AccountApi.getAccountName(mGoogleApiClient) : null;
    }

    /**
     * get user the accountName  e.g. use email as trigger, we get its own's profile and the photo info
     *
     * @param listener
     */
    public void getUserPhoto(AccountPhotoListener listener) {
        mPhotoListener = listener;
        // Only the latest photo listener is kept; the result arrives asynchronously through
        // mLocalPeopleResult.
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(mLocalPeopleResult);

    }

    public void logout() {
        if (mGoogleApiClient != null) {
            // Callbacks are unregistered first so the reconnect and disconnect below neither reach
            // mListener nor change mState.
            mGoogleApiClient.unregisterConnectionCallbacks(mLocalConnectionCallbacks);
            mGoogleApiClient.unregisterConnectionFailedListener(mLocalConnectionFailedListener);
            // Clears the chosen account so the next login can pick an account again.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.clearDefaultAccountAndReconnect();
            }
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
            // the drive manager is bound to the released api client
            mDriveManager = null;
            mState = DISCONNECT;
        }
    }

    /**
     * photo listener and for get the account's photo & and profile
     */
    public interface AccountPhotoListener {
        /**
         * get people result after login google account
         *
         * @param person returned person result
         */
        public void onLocalPeopleResult(Person person);
    }


    /**
     * google login listener
     */
    public interface ConnectListener {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);

        void onConnectionFailed(ConnectionResult result);

        void onDisconnected();
    }

    /**
     * local connection call back listener
     * e.g. onConnected called and onConnectionSuspended called
     */
    class LocalConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle connectionHint) {
            mState = CONNECTED;
            if (mListener != null) {
                mListener.onConnected(connectionHint);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // A suspension is recorded as CONNECTING, not DISCONNECT.
            mState = CONNECTING;
            if (mListener != null) {
                mListener.onConnectionSuspended(cause);
            }
        }
    }

    /**
     * local connection fail listener
     */

    class LocalConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            mState = CONNECT_FAILED;
            if (mListener != null) {
                mListener.onConnectionFailed(result);
            }
        }
    }


    /**
     * local people result listener
     */
    class LocalPeopleResult implements ResultCallback<People.LoadPeopleResult> {
        @Override
        public void onResult(People.LoadPeopleResult loadPeopleResult) {
            if (mPhotoListener != null) {
                // The loaded people list goes unused; the listener gets the current person, and
                // nothing is called when that is null.
                if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                    Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                    if (currentPerson != null) {
                        mPhotoListener.onLocalPeopleResult(currentPerson);
                    }
                }
            }
            loadPeopleResult.release();
        }
    }

}
