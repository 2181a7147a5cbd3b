// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served. Which view of an ad
// layout shows which part of an ad.
package com.mopub.nativeads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable record of a layout id and view ids built through Builder; an id left unset stays 0,
 * which StaticNativeViewHolder reads as no view, each clickable flag defaults to true, and build
 * copies the extras into an unmodifiable map, so later addExtra calls on the same builder leave
 * built binders unchanged.
 */
public class ViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int mainImageId;
    public final int iconImageId;
    public final int privacyInformationIconImageId;
    public final Map<String, Integer> extras;
    public final boolean isIconImageClickable;
    public final boolean isMainImageClickable;
    public final boolean isTitleClickable;
    public final boolean isTextClickable;
    public final boolean isCtaClickable;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        mainImageId = builder.mainImageId;
        iconImageId = builder.iconImageId;
        privacyInformationIconImageId = builder.privacyInformationIconImageId;
        extras = Collections.unmodifiableMap(new HashMap<String, Integer>(builder.extras));
        isIconImageClickable = builder.isIconImageClickable;
        isMainImageClickable = builder.isMainImageClickable;
        isTitleClickable = builder.isTitleClickable;
        isTextClickable = builder.isTextClickable;
        isCtaClickable = builder.isCtaClickable;
    }

    public static final class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int mainImageId;
        private int iconImageId;
        private int privacyInformationIconImageId;
        private final Map<String, Integer> extras = new HashMap<String, Integer>();
        private boolean isIconImageClickable = true;
        private boolean isMainImageClickable = true;
        private boolean isTitleClickable = true;
        private boolean isTextClickable = true;
        private boolean isCtaClickable = true;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return this;
        }

        public Builder addExtra(String key, int id) {
            extras.put(key, id);
            return this;
        }

        public Builder setIconImageClickable(boolean clickable) {
            isIconImageClickable = clickable;
            return this;
        }

        public Builder setMainImageClickable(boolean clickable) {
            isMainImageClickable = clickable;
            return this;
        }

        public Builder setTitleClickable(boolean clickable) {
            isTitleClickable = clickable;
            return this;
        }

        public Builder setTextClickable(boolean clickable) {
            isTextClickable = clickable;
            return this;
        }

        public Builder setCtaClickable(boolean clickable) {
            isCtaClickable = clickable;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
