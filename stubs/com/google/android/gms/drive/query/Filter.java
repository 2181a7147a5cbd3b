// Stand-in for Google Drive queries, which no registry serves. matches is the stand-in's own member:
// the local drive tests each entry (with the id of the folder that holds it) against the filter.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

public abstract class Filter {
    Filter() {
    }

    public abstract boolean matches(Metadata metadata, DriveId parent);
}
