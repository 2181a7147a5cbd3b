/*
 * Renders Facebook native banner ads inside MoPub's native ad views. createAdView inflates the
 * ViewBinder layout and wraps it in a FrameLayout tagged ID_WRAPPING_FRAME. renderAdView then
 * takes any earlier NativeAdLayout out of that frame, inserts a new one between the frame and the
 * inflated layout, and fills the holder's views. A FacebookNativeViewHolder, cached per ad view in
 * mViewHolderMap, replaces the binder's icon with an AdIconView only once. update passes the icon
 * view and the clickable views to the ad as extras, which FacebookBannerNative.prepare reads when
 * it registers views for interaction.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.mopub.common.Preconditions;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class FacebookBannerAdRenderer implements MoPubAdRenderer<FacebookNativeBanner.FacebookBannerNative> {

    private static final String TAG = "FacebookBannerAdRenderer";

    /**
     * Holders are cached per ad view. A holder refers to its view, so an entry stays while the
     * renderer lives, however weak its key. Reusing a holder keeps addIconView from inserting a
     * second AdIconView when a view is rendered again.
     */
    final WeakHashMap<View, FacebookNativeViewHolder> mViewHolderMap;

    /**
     * Supplies the layout id and view ids used to build holders, plus the per-view clickable flags
     * that update checks.
     */
    private final ViewBinder mViewBinder;

    /**
     * Marks the frame returned by createAdView; insertFanAdView and removeFanAdView act only on a
     * FrameLayout with this id.
     */
    public static final int ID_WRAPPING_FRAME = 2017112419;

    /**
     * Marks the inserted NativeAdLayout so that removeFanAdView can find it with findViewById on a
     * later render.
     */
    public static final int ID_FAN_NATIVE_VIEW = 2017112420;
    /**
     * A view holder for the assets of a {@link FacebookNativeBanner.FacebookBannerNative},
     * built on top of a {@link StaticNativeViewHolder}.
     */
    static class FacebookNativeViewHolder {

        private final StaticNativeViewHolder mStaticNativeViewHolder;

        // Banner specific views
        private final AdIconView mAdIconView;


        /**
         * Private, so holders come only from fromViewBinder, which also performs the icon
         * replacement.
         */
        private FacebookNativeViewHolder(StaticNativeViewHolder staticNativeViewHolder,
                                         AdIconView adIconView) {
            mStaticNativeViewHolder = staticNativeViewHolder;
            mAdIconView = adIconView;
        }

        /**
         * Constructs a {@link FacebookNativeViewHolder} using the inflated XML layout resource
         * described by the given {@link ViewBinder}.
         */
        static FacebookNativeViewHolder fromViewBinder(final View view,
                                                       final ViewBinder viewBinder) {
            StaticNativeViewHolder staticNativeViewHolder = StaticNativeViewHolder.fromViewBinder(view, viewBinder);

            // Hides the binder's icon view and inserts an AdIconView beside it, or yields null
            // when the binder has no icon view.
            AdIconView adIconView = addIconView(staticNativeViewHolder.iconImageView);

            return new FacebookNativeViewHolder(staticNativeViewHolder, adIconView);
        }

        public View getMainView() {
            return mStaticNativeViewHolder.mainView;
        }

        public TextView getTitleView() {
            return mStaticNativeViewHolder.titleView;
        }

        public TextView getTextView() {
            return mStaticNativeViewHolder.textView;
        }

        public TextView getCallToActionView() {
            return mStaticNativeViewHolder.callToActionView;
        }

        public TextView getActionView() {
            return mStaticNativeViewHolder.actionView;
        }

        public ImageView getMainImageView() {
            return mStaticNativeViewHolder.mainImageView;
        }

        public AdIconView getIconImageView() {
            return mAdIconView;
        }

        public ImageView getPrivacyInformationIconImageView() {
            return mStaticNativeViewHolder.privacyInformationIconImageView;
        }

        /**
         * Add FAN AdIconView right after the given icon view in its ::parent:: node and hide
         * the original view.
         */
        private static AdIconView addIconView(View targetIconView) {
            // A null icon view means the layout has no icon slot; the method then returns null,
            // and update skips the icon extra and the icon click target.
            if (targetIconView != null) {

                Context ctx = targetIconView.getContext();
                ViewGroup.LayoutParams targetParams = targetIconView.getLayoutParams();

                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                targetParams.width,
                                targetParams.height);

                if (targetParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetParams;
                    layoutParams.setMargins(
                            params.leftMargin,
                            params.topMargin,
                            params.rightMargin,
                            params.bottomMargin);
                }

                if (targetParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetParams;
                    int[] rules = params.getRules();
                    for (int i = 0; i < rules.length; ++i) {
                        layoutParams.addRule(i, rules[i]);
                    }
                    //- We don't want this view to be displayed
                    targetIconView.setVisibility(View.INVISIBLE);
                }
                else {
                    //- If we can't work with the targetView, we don't show it.
                    targetIconView.setVisibility(View.INVISIBLE);
                }

                //- Ad Icon View
                AdIconView adIconView = new AdIconView(ctx.getApplicationContext());

                //- Hierarchy injection
                //- ---- Y (dad)
                //- ---- o (child)
                ViewGroup dad = (ViewGroup) targetIconView.getParent();
                // The target's position in its parent decides where the new view goes.
                int index = dad.indexOfChild(targetIconView);

                // Inserted directly after the hidden target and given the target's own
                // LayoutParams object, so it takes the same size, margins and layout rules in the
                // same slot.
                dad.addView(adIconView, index + 1, targetParams);

                return adIconView;
            }
            else {
                return null;
            }
        }
    }

    /**
     * The map starts empty; a holder is built the first time each ad view is rendered.
     */
    public FacebookBannerAdRenderer(final ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<View, FacebookNativeViewHolder>();
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        // Passing parent with attachToRoot false gives the inflated root its layout params without
        // attaching it, so it can still be added to the wrapping frame.
        View targetView = LayoutInflater.from(context)
                .inflate(mViewBinder.layoutId, parent, false);

        FrameLayout wrappingFrame = new FrameLayout(context);
        // The id lets renderAdView's insert and remove steps recognize this frame; a view not
        // created here is left unchanged apart from a warning.
        wrappingFrame.setId(ID_WRAPPING_FRAME);

        wrappingFrame.addView(targetView);

        return wrappingFrame;
    }

    @Override
    public void renderAdView(final View view, final FacebookNativeBanner.FacebookBannerNative fanStaticNativeAd) {
        // Reuses the cached holder for a view that is rendered again, so the icon swap in
        // fromViewBinder happens only once per view.
        FacebookNativeViewHolder facebookNativeViewHolder = mViewHolderMap.get(view);
        if (facebookNativeViewHolder == null) {
            facebookNativeViewHolder = FacebookNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, facebookNativeViewHolder);
        }

        //- Release anything that could cause problem
        removeFanAdView(view, true);

        //- We try to adapt FAN to MoPub architecture
        //- ::Don't:: try to simplify or alter layout hierarchy too much

        NativeAdLayout facebookAdView = new NativeAdLayout(view.getContext());

        //- Insert FAN ad View into MoPub AdView
        insertFanAdView(facebookAdView, view);

        // Runs after insertion because the AdOptionsView built in update is given this new
        // NativeAdLayout.
        update(facebookNativeViewHolder, fanStaticNativeAd, facebookAdView);
        setViewVisibility(facebookNativeViewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(final BaseNativeAd nativeAd) {
        // Throws on a null ad; any ad other than a FacebookBannerNative is left to other
        // renderers.
        Preconditions.checkNotNull(nativeAd);
        //- We will add a BannerNative baseNativeAd
        return nativeAd instanceof FacebookNativeBanner.FacebookBannerNative;
    }

    //- Here we update our Mopub viewholder
    private void update(FacebookNativeViewHolder holder,
                        FacebookNativeBanner.FacebookBannerNative noti,
                        NativeAdLayout parentView) {

        //- Update title / text / cta
        NativeRendererHelper.addTextView(holder.getTitleView(), noti.getTitle());
        NativeRendererHelper.addTextView(holder.getTextView(), noti.getText());
        NativeRendererHelper.addTextView(holder.getCallToActionView(), noti.getCallToAction());

        //- Replace privacy info image with Fan's {AdOptionsView}
        ImageView privacyInformationIconImageView = holder.getPrivacyInformationIconImageView();
        if (privacyInformationIconImageView != null) {

            //- Acquire dad
            ViewGroup parent = (ViewGroup) privacyInformationIconImageView.getParent();
            // The options container from this or an earlier render sits at index + 1, right after
            // the privacy icon.
            int index = parent.indexOfChild(privacyInformationIconImageView);

            //- Drop the container added by a previous render of this view
            View previousContainer = parent.getChildAt(index + 1);
            // Because the holder is reused, each render would otherwise stack another
            // AdOptionsView container after the privacy icon; one is recognized as a LinearLayout
            // whose first child is an AdOptionsView.
            if (previousContainer instanceof LinearLayout
                    && ((LinearLayout) previousContainer).getChildAt(0) instanceof AdOptionsView) {
                parent.removeView(previousContainer);
            }

            //- FAN {adChoice View}
            final AdOptionsView adOptionsView = new AdOptionsView(
                    privacyInformationIconImageView.getContext(),
                    noti.getFacebookNativeAd(),
                    parentView);

            //- This container is the one passed to hosting parent
            LinearLayout privacyViewContainer = new LinearLayout(privacyInformationIconImageView.getContext());
            privacyViewContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            privacyViewContainer.addView(adOptionsView);

            //- Take params from old View
            ViewGroup.LayoutParams privacyInformationLayoutParams = privacyInformationIconImageView.getLayoutParams();

            // This mutates the privacy icon's own params object, which the container then shares;
            // the icon is hidden below, so its size no longer matters.
            privacyInformationLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            privacyInformationLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            parent.addView(privacyViewContainer, index + 1, privacyInformationLayoutParams);
            // GONE rather than INVISIBLE, so the hidden icon takes no space next to the options
            // container.
            privacyInformationIconImageView.setVisibility(View.GONE);
        }

        //- Add extras
        ArrayList<View> clickable = new ArrayList<>();

        // The key matches FacebookBannerNative.ACTION_ICON_VIEW_FOR_AD, which prepare reads to
        // pick the icon view it registers.
        if (holder.getIconImageView() != null) {
            noti.addExtra("iconViewForAd", holder.getIconImageView());
        }

        // Icon, title, text and call to action are clickable only when the binder enables them;
        // the action view below is always added when present.
        if (mViewBinder.isIconImageClickable && (holder.getIconImageView() != null)) {
            clickable.add(holder.getIconImageView());
        }

        if (mViewBinder.isTitleClickable && (holder.getTitleView() != null)) {
            clickable.add(holder.getTitleView());
        }

        if (mViewBinder.isTextClickable && (holder.getTextView() != null)) {
            clickable.add(holder.getTextView());
        }

        if (mViewBinder.isCtaClickable && (holder.getCallToActionView() != null)) {
            clickable.add(holder.getCallToActionView());
        }

        if (holder.getActionView() != null) {
            clickable.add(holder.getActionView());
        }

        // A fresh list is stored on each render, replacing the previous one; when it is empty,
        // prepare registers the view without a clickable list.
        noti.addExtra("clickable_views", clickable);
    }

    private static void setViewVisibility(final FacebookNativeViewHolder holder,
                                          final int visibility) {

        // Only the main view's visibility changes; the holder's other views keep theirs.
        if (holder.getMainView() != null) {
            holder.getMainView().setVisibility(visibility);
        }
    }

    /**
     * Turns frame -> inflated layout into frame -> NativeAdLayout -> inflated layout. The
     * NativeAdLayout takes the inflated layout's LayoutParams object, so the margins set on that
     * layout now apply to the outer layer.
     */
    private void insertFanAdView(ViewGroup fanAdLayout, View wrappingFrame) {

        //- Get the information we want to mantain
        if (wrappingFrame instanceof FrameLayout && wrappingFrame.getId() == ID_WRAPPING_FRAME) {

            fanAdLayout.setId(ID_FAN_NATIVE_VIEW);

            FrameLayout wrappingFrameCasted = (FrameLayout) wrappingFrame;

            //- This is the MoPub view
            View adView = wrappingFrameCasted.getChildAt(0);

            //- Trojan area
            fanAdLayout.setLayoutParams(adView.getLayoutParams());
            // The inflated layout must leave the frame before it can be added to the
            // NativeAdLayout, because a view that still has a parent cannot be added to another
            // one.
            wrappingFrameCasted.removeView(adView);
            fanAdLayout.addView(adView);
            wrappingFrameCasted.addView(fanAdLayout);
        }
        else {
            // Reached when renderAdView gets a view that createAdView did not produce; the ad is
            // then filled without a NativeAdLayout around it.
            Log.w(TAG, "Couldn't add Fan native ad view. Wrapping view not found.");
        }
    }

    /**
     * Reverses insertFanAdView by taking the NativeAdLayout out of the frame and putting its first
     * child back in the same slot. On the first render no NativeAdLayout exists yet, so nothing
     * happens.
     */
    private void removeFanAdView(View wrappingFrame, boolean checkMoPubRequirements) {

        //- Get the information we want to mantain
        if (wrappingFrame instanceof FrameLayout && wrappingFrame.getId() == ID_WRAPPING_FRAME) {

            View fanAdLayout = wrappingFrame.findViewById(ID_FAN_NATIVE_VIEW);
            if (fanAdLayout != null) {

                ViewGroup wrappingFrameCasted = (ViewGroup) wrappingFrame;

                // The index is read before removal so that the inflated layout can return to the
                // exact position the NativeAdLayout held.
                int index = wrappingFrameCasted.indexOfChild(fanAdLayout);
                wrappingFrameCasted.removeView(fanAdLayout);

                //- This is the MoPub view
                ViewGroup fanAdLayoutCasted = (ViewGroup) fanAdLayout;
                View defaultMoPubAdView = fanAdLayoutCasted.getChildAt(0);

                if (defaultMoPubAdView != null) {

                    // Copies the NativeAdLayout's margins onto the inflated layout's params before
                    // it moves back, so the margins applied to the outer layer stay with the ad.
                    if (checkMoPubRequirements) {
                        //- MoPub sets margin using this adLayout

                        FrameLayout.LayoutParams moPubAdViewParams =
                                (FrameLayout.LayoutParams) defaultMoPubAdView.getLayoutParams();

                        FrameLayout.LayoutParams fanAdLayoutLayoutParams =
                                (FrameLayout.LayoutParams) fanAdLayout.getLayoutParams();

                        //- Margin extraction
                        moPubAdViewParams.setMargins(
                                fanAdLayoutLayoutParams.leftMargin,
                                fanAdLayoutLayoutParams.topMargin,
                                fanAdLayoutLayoutParams.rightMargin,
                                fanAdLayoutLayoutParams.bottomMargin);

                    }

                    //- Replacement is done here
                    fanAdLayoutCasted.removeView(defaultMoPubAdView);
                    // Put back at the saved index, which leaves the frame as it was right after
                    // createAdView.
                    wrappingFrameCasted.addView(defaultMoPubAdView, index);
                }

                //- Clear Fan ad reporting layout
                if (fanAdLayout instanceof NativeAdLayout) {
                    NativeAdLayout fanAdLayoutCasted2 = (NativeAdLayout) fanAdLayout;
                    fanAdLayoutCasted2.clearAdReportingLayout();
                }
            }
        }
    }
}
