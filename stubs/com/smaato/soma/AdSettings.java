// Stand-in for the Smaato SOMA SDK, which no registry serves: no ad is ever served.
package com.smaato.soma;

public class AdSettings {
    private long publisherId;
    private long adspaceId;
    private AdDimension adDimension = AdDimension.DEFAULT;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public int getAdDimensionWidth() {
        return adDimension == AdDimension.MEDIUMRECTANGLE ? 300 : 320;
    }

    public int getAdDimensionHeight() {
        return adDimension == AdDimension.MEDIUMRECTANGLE ? 250 : 50;
    }
}
