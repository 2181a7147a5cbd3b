/*
 * Fetches the Firebase instance ID token whenever it is refreshed; the returned token is
 * discarded.
 */
package com.common.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
       FirebaseInstanceId.getInstance().getToken();
    }
}
