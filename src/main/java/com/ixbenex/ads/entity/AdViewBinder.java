/*
 * Holds a native ad's layout resource and the ids of its main image, icon, title, body,
 * call-to-action and ad choice views. All are fixed at construction, so an ad can be bound into
 * that layout.
 */
package com.ixbenex.ads.entity;

/**
 * Layout of a native ad and the ids of its parts.
 */
public class AdViewBinder {
    public final int layoutId;
    public final int mainImageId;
    public final int iconImageId;
    public final int titleId;
    public final int bodyId;
    public final int callToActionId;
    public final int adChoiceId;

    public AdViewBinder(int layoutId, int mainImageId, int iconImageId, int titleId, int bodyId,
                        int callToActionId, int adChoiceId) {
        this.layoutId = layoutId;
        this.mainImageId = mainImageId;
        this.iconImageId = iconImageId;
        this.titleId = titleId;
        this.bodyId = bodyId;
        this.callToActionId = callToActionId;
        this.adChoiceId = adChoiceId;
    }
}
