// Stand-in for Google Drive queries, which no registry serves.
package com.google.android.gms.drive.query;

public final class SearchableMetadataField<T> {
    final String name;

    SearchableMetadataField(String name) {
        this.name = name;
    }
}
