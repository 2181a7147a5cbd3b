/*
 * Entry point for configuring the SDK. Constructing a Builder with the hsPart and hsImp values
 * marks the SDK initialized, makes that builder the single static instance, and pushes both values
 * into SdkSettingsStore. The type tag and app id setters also write into the store, and the locale
 * setter writes only there. The location result stays on the builder and is read back through
 * getLocationResult. Screens call checkInitialized to fail fast when no builder has been created.
 */
package com.yahoo.search.yhssdk.settings;

import android.text.TextUtils;

import com.google.android.gms.location.LocationResult;

import java.util.Locale;

public final class SearchSDKSettings {

    private static boolean INITIALIZED = false;
    private static Builder INSTANCE;

    public static boolean isInitialized() {
        return INITIALIZED;
    }

    public static LocationResult getLocationResult() {
        // Null until a Builder exists; afterwards it is whatever the most recent builder holds,
        // which may also be null.
        return INSTANCE == null ? null : INSTANCE.locationResult;
    }

    /**
     * Throws IllegalStateException until some Builder has been constructed, because the flag is
     * only set in the Builder constructor.
     */
    public static void checkInitialized()  {
        if (!INITIALIZED) {
            throw new IllegalStateException("SDK is not initialized. Please init using " +
                    "SearchSDKSettings.Builder");
        }
    }

    public static class Builder {
        private String appId;
        private String hsPart;
        private String hsImp;
        private String typeTag;
        private LocationResult locationResult;

        public Builder(String hsPart, String hsImp) {
            this.hsPart = hsPart;
            this.hsImp = hsImp;
            // The SDK counts as initialized as soon as the constructor runs, before any optional
            // setter is called.
            INITIALIZED = true;
            INSTANCE = this;
            SdkSettingsStore.setHsPart(this.hsPart);
            SdkSettingsStore.setHsImp(this.hsImp);
        }

        public Builder setTypeTag(String typeTag) {
            this.typeTag = typeTag;
            SdkSettingsStore.setType(this.typeTag);
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            SdkSettingsStore.setAppId(this.appId);
            return this;
        }

        /**
         * Rejects a null locale or one that lacks a language or a country. For example, a
         * language-only locale "en" with an empty country throws.
         */
        public Builder setLocale(Locale locale) {
            if (locale == null || TextUtils.isEmpty(locale.getCountry())
                    || TextUtils.isEmpty(locale.getLanguage())) {
                throw new IllegalArgumentException("Locale should have valid language and country code");
            }
            SdkSettingsStore.setLocale(locale);
            return this;
        }
        public Builder setLocationResult(LocationResult result) {
            this.locationResult = result;
            return this;
        }
    }
}
