// Stand-in for Google Drive queries, which no registry serves.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

public class Filters {
    public static <T> Filter eq(final SearchableMetadataField<T> field, final T value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata, DriveId parent) {
                Object actual;
                if (field == SearchableField.TITLE) {
                    actual = metadata.getTitle();
                } else if (field == SearchableField.MIME_TYPE) {
                    actual = metadata.getMimeType();
                } else if (field == SearchableField.TRASHED) {
                    actual = metadata.isTrashed();
                } else {
                    // Every other field is treated as PARENTS and compared with the entry's single
                    // parent folder.
                    actual = parent;
                }
                return value == null ? actual == null : value.equals(actual);
            }
        };
    }

    public static Filter contains(final SearchableMetadataField<String> field, final String value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata, DriveId parent) {
                String actual = field == SearchableField.TITLE ? metadata.getTitle() : metadata.getMimeType();
                return actual != null && value != null && actual.contains(value);
            }
        };
    }

    /**
     * Plain equality here, unlike Drive, where in tests membership of a collection field; for
     * PARENTS it gives the same answer only because a local entry has exactly one parent.
     */
    public static <T> Filter in(SearchableMetadataField<T> field, T value) {
        return eq(field, value);
    }

    public static Filter and(final Filter... filters) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata, DriveId parent) {
                for (Filter filter : filters) {
                    if (!filter.matches(metadata, parent)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
