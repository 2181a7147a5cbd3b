// Stand-in for Google Drive, which no registry serves: the title and MIME type of a new entry.
package com.google.android.gms.drive;

public final class MetadataChangeSet {
    final String title;
    final String mimeType;

    private MetadataChangeSet(Builder builder) {
        title = builder.title;
        mimeType = builder.mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public static class Builder {
        private String title;
        private String mimeType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * Ignores its argument, unlike Drive's builder, which records the star.
         */
        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
