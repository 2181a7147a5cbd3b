// Stand-in for the Imoji SDK, which no registry serves: one Imoji as the web service lists it.
package io.imoji.sdk.objects;

import android.net.Uri;

public class Imoji {
    private final String identifier;
    private final Uri standardThumbnailUri;

    public Imoji(String identifier, Uri standardThumbnailUri) {
        this.identifier = identifier;
        this.standardThumbnailUri = standardThumbnailUri;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Uri getStandardThumbnailUri() {
        return standardThumbnailUri;
    }
}
