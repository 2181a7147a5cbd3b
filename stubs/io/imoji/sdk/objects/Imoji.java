// Stand-in for the Imoji SDK, which no registry serves: there is no Imoji server, so every request
// ends in onError.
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
