// Stand-in for Firebase instance ids, which no registry serves: one fixed local token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return "local-instance-token";
    }
}
