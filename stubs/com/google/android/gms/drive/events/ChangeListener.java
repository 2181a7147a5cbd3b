// Stand-in for Google Drive, which no registry serves.
package com.google.android.gms.drive.events;

public interface ChangeListener {
    void onChange(ChangeEvent event);
}
