// Stand-in for the caller-ID SDK, which no registry serves: the caller-ID screens' theme: colours, sizes in dp or sp, and the header's logo and title.
package com.calldorado.android;

import android.content.Context;

public class XMLAttributes {
    private static XMLAttributes instance;

    public int headerBackgroundColor = 0xffffffff;
    public int headerIconColor = 0xff212121;
    public int headerHorizontalMargin = 8;
    public int headerVerticalMargin = 8;
    public int headerTextColor = 0xff212121;
    public int settingsIconColor = 0xff212121;
    public int backgroundColor = 0xffffffff;
    public int statusBarColor = 0xff1976d2;
    public int headerColor = 0xff1976d2;
    public int spamBackgroundColor = 0xffffffff;
    public int contactBackgroundColor = 0xffffffff;
    public int listBackgroundColor = 0xffffffff;
    public int spamIconColor = 0xffe53935;
    public int iconColor = 0xff212121;
    public int contactMinHeight = 96;
    public int contactPaddingHorizontal = 16;
    public int contactPaddingVertical = 16;
    public int shareIconColor = 0xff1976d2;
    public int spamFillColor = 0xffe53935;
    public int unknownFillColor = 0xff1976d2;
    public int initialsTextColor = 0xff212121;
    public int spamTextColor = 0xffe53935;
    public int nameTextColor = 0xff212121;
    public int nameTextSize = 16;
    public int numberTextSize = 16;
    public int starOnColor = 0xff1976d2;
    public int starOffColor = 0xff1976d2;
    public int subtitleTextColor = 0xff212121;
    public int subtitleTextSize = 16;
    public int quickActionHeight = 48;
    public int quickActionBackgroundColor = 0xffffffff;
    public int quickActionIconColor = 0xff1976d2;
    public int secondaryIconColor = 0xff1976d2;
    public int tabBarHeight = 48;
    public int tabIndicatorHeight = 3;
    public int tabBarBackgroundColor = 0xffffffff;
    public int tabTextSize = 16;
    public int tabIndicatorColor = 0xff1976d2;
    public int tabSelectedTextColor = 0xff212121;
    public int tabUnselectedTextColor = 0xff212121;
    public int inputStrokeColor = 0xff1976d2;
    public int inputBackgroundColor = 0xffffffff;
    public int dialogBackgroundColor = 0xffffffff;
    public int ratingStarColor = 0xff1976d2;
    public int defaultButtonColor = 0xff1976d2;
    public int defaultButtonTextColor = 0xff212121;
    public int buttonTextSize = 16;
    public int dialogTextColor = 0xff212121;
    public int titleTextSize = 16;
    public int actionButtonColor = 0xff1976d2;
    public int actionButtonTextColor = 0xff212121;
    public int messageTextSize = 16;
    public int callButtonColor = 0xff1976d2;
    public int itemTextColor = 0xff212121;
    public int descriptionTextColor = 0xff212121;
    public int dividerHeight = 1;
    public int dividerColor = 0xff1976d2;
    public int bannerHeight = 48;
    public int installButtonTextColor = 0xff212121;
    public int sponsoredTextColor = 0xff212121;
    public int bannerTitleTextColor = 0xff212121;
    public int ratingStarOnColor = 0xff1976d2;
    public int ratingStarOffColor = 0xff1976d2;
    public int installButtonBorderColor = 0xff1976d2;
    public int sectionHeaderTextColor = 0xff212121;
    public int sectionHeaderBackgroundColor = 0xffffffff;
    public int followUpTextColor = 0xff212121;
    public int followUpIconTintColor = 0xff1976d2;
    public int adBannerBackgroundColor = 0xffffffff;
    public int listHeaderTextColor = 0xff212121;
    public int itemTextSize = 16;
    public int abFrameColor1 = 0xff1976d2;
    public int abFrameColor2 = 0xff1976d2;
    public int abFrameColor3 = 0xff1976d2;
    public int abTitleTextColor = 0xff212121;
    public int themeColor = 0xff1976d2;
    public int spamColor = 0xffe53935;
    public boolean showCloseButton = true;
    public boolean applyFilterToView = true;
    public boolean useLogo;
    public String logoName = "";
    public String headerTitle = "";
    public byte[] appIconBytes;

    public static synchronized XMLAttributes getInstance(Context context) {
        if (instance == null) {
            instance = new XMLAttributes();
        }
        return instance;
    }

    public boolean isUseLogo() {
        return useLogo;
    }
}
