// Stand-in for Google Drive change events, which no registry serves.
package com.google.android.gms.drive.events;

public interface OnChangeListener {
    void onChange(ChangeEvent event);
}
