// Stand-in for Play services, which no registry serves.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
