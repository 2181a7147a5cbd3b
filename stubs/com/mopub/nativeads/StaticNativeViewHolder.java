// Stand-in for the MoPub SDK, which no registry serves: no ad is ever served. The views of an ad
// layout, found by the ids a ViewBinder names.
package com.mopub.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class StaticNativeViewHolder {
    View mainView;
    TextView titleView;
    TextView textView;
    TextView callToActionView;
    TextView actionView;
    ImageView mainImageView;
    ImageView iconImageView;
    ImageView privacyInformationIconImageView;

    static StaticNativeViewHolder fromViewBinder(View view, ViewBinder viewBinder) {
        StaticNativeViewHolder holder = new StaticNativeViewHolder();
        holder.mainView = view;
        holder.titleView = (TextView) find(view, viewBinder.titleId);
        holder.textView = (TextView) find(view, viewBinder.textId);
        holder.callToActionView = (TextView) find(view, viewBinder.callToActionId);
        holder.mainImageView = (ImageView) find(view, viewBinder.mainImageId);
        holder.iconImageView = (ImageView) find(view, viewBinder.iconImageId);
        holder.privacyInformationIconImageView = (ImageView) find(view, viewBinder.privacyInformationIconImageId);
        return holder;
    }

    private static View find(View view, int id) {
        return id == 0 ? null : view.findViewById(id);
    }
}
