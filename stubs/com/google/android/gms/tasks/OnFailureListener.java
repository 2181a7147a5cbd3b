// Stand-in for Play services tasks, which no registry serves.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
