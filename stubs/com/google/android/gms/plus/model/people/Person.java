// Stand-in for Play services, which no registry serves: the one local account's profile.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();
}
