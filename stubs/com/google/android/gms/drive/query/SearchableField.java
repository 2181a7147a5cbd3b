// Stand-in for Google Drive queries, which no registry serves: the fields a query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.DriveId;

public class SearchableField {
    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<String>("title");
    public static final SearchableMetadataField<String> MIME_TYPE = new SearchableMetadataField<String>("mimeType");
    public static final SearchableMetadataField<Boolean> TRASHED = new SearchableMetadataField<Boolean>("trashed");
    public static final SearchableMetadataField<DriveId> PARENTS = new SearchableMetadataField<DriveId>("parents");
}
