// Stand-in for the Smaato SOMA SDK, which no registry serves: no ad is ever served.
package com.smaato.soma;

public enum AdDimension {
    NOT_SET,
    DEFAULT,
    MEDIUMRECTANGLE,
    WIDESKYSCRAPER,
    INTERSTITIAL_PORTRAIT,
    INTERSTITIAL_LANDSCAPE,
    LEADERBOARD,
    SKYSCRAPER
}
