// Stand-in for Firebase Remote Config, which no registry serves.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    boolean asBoolean();

    long asLong();

    double asDouble();

    byte[] asByteArray();

    int getSource();
}
