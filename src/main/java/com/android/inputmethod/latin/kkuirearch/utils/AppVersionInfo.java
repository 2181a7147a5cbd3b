/*
 * Plain holder for the store version details that Utils reads from remote config.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

public final class AppVersionInfo {
    String preview;
    int versionCode;
    String versionName;
    String whatsNew;
}
