// Stand-in for the Imoji SDK, which no registry serves: there is no Imoji server, so every request
// ends in onError.
package io.imoji.sdk.response;

import io.imoji.sdk.objects.Imoji;

import java.util.List;

public class ImojisResponse {
    private final List<Imoji> imojis;

    public ImojisResponse(List<Imoji> imojis) {
        this.imojis = imojis;
    }

    public List<Imoji> getImojis() {
        return imojis;
    }
}
