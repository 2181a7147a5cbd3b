// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad is ever served.
package com.facebook.ads;

public class AdSettings {
    public static void setVideoAutoplayOnMobile(boolean autoplay) {
    }
}
