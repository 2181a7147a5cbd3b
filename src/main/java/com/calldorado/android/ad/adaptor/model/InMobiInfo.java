/*
 * Mutable holder for one native ad's display fields and the InMobiNative object they belong to;
 * callers set the public fields directly, and toString joins them into one readable line.
 */
package com.calldorado.android.ad.adaptor.model;

import common.AdImage;
import common.MediaInfo;

import com.inmobi.ads.InMobiNative;

public class InMobiInfo {

    public String title;
    public String description;
    public int rating;
    public AdImage iconUrl;
    public String install;
    public String landingUrl;
    public MediaInfo mediaInfo;
    public InMobiNative inMobiNativeAd;

    @Override
    public String toString() {
        // A null iconUrl is printed as an empty string instead of its url field, and mediaInfo is
        // not part of the output.
        return "InMobiInfo { title = '" + title +
                "', desc = '" + description +
                "', rating = '" + rating +
                "', install = '" + install +
                "', landingUrl = '" + landingUrl +
                "', iconUrl = '" + (iconUrl != null ? iconUrl.url : "") +
                "', InMobi Native Ad = '" + inMobiNativeAd +
                "'}";
    }
}
