/*
 * Builds, in code, a fixed-height banner row for a sponsored listing. An image sits on the left,
 * an outlined install button on the right with a small sponsored label above it, and a column of
 * title, one-line description and display-only rating fills the space between them. A
 * RelativeLayout places these with id-based rules and sits inside this FrameLayout, together with
 * a divider pinned to the bottom edge. Every constructor runs initLayout, and the getters hand out
 * the child views so a caller can fill in text, images and rating; sizes and colors come from
 * XMLAttributes.
 */
package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.DimensionUtils;
import core.ResourceUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.ui.views.CustomRatingBar;

public class BannerView extends FrameLayout {
    private ImageView imageView = null;
    private TextView titleView = null;
    private TextView descriptionView = null;
    private CustomRatingBar ratingBar = null;
    private Button installButton = null;
    private TextView sponsoredView = null;

    public BannerView(Context context) {
        super(context);
        this.initLayout(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLayout(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initLayout(context);
    }

    /**
     * Children are added in a fixed order: the image and the install button, which the
     * RelativeLayout rules point to, are created and given ids before the rules that reference
     * them are built.
     */
    private void initLayout(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout layout = new RelativeLayout(context);
        // The inner layout's height is bannerHeight from XMLAttributes, in dp converted to pixels,
        // so the row keeps that height whatever its content.
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(XMLAttributes.getInstance(context).bannerHeight, context)));
        int px15InDp = DimensionUtils.dpToPx(15, context.getApplicationContext());
        layout.setPadding(px15InDp, 0, px15InDp, 0);

        // LEFT

        // Image
        this.imageView = new ImageView(context);
        // The id lets centerParams anchor RIGHT_OF this view; views that no rule points to get no
        // id.
        DimensionUtils.assignViewId(this.imageView);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.imageView.setLayoutParams(imageParams);
        layout.addView(this.imageView);

        // RIGHT

        // Install button
        this.installButton = new Button(context);
        DimensionUtils.assignViewId(this.installButton);
        // Button styles carry minimum sizes. Both the View minimum (setMinimumWidth/Height) and
        // the TextView minimum (setMinWidth/Height) are zeroed so that the padding alone sets the
        // button's size.
        installButton.setMinimumWidth(0);
        installButton.setMinimumHeight(0);
        installButton.setMinWidth(0);
        installButton.setMinHeight(0);
        // setAllCaps exists from API 14 on; older devices keep their default casing.
        if (Build.VERSION.SDK_INT >= 14) {
            installButton.setAllCaps(false);
        }
        installButton.setGravity(Gravity.CENTER);
        installButton.setTextColor(XMLAttributes.getInstance(context.getApplicationContext()).installButtonTextColor);
        // DIP units keep the text size fixed regardless of the user's font-size setting, unlike
        // SP.
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        int horizontalButtonPadding = DimensionUtils.dpToPx(12, getContext());
        int verticalButtonPadding = DimensionUtils.dpToPx(3, getContext());
        installButton.setPadding(horizontalButtonPadding, verticalButtonPadding, horizontalButtonPadding, verticalButtonPadding);
        // setBackground exists from API 16 on; earlier versions use setBackgroundDrawable with the
        // same outlined shape from createButtonBackground.
        if (Build.VERSION.SDK_INT >= 16) {
            installButton.setBackground(createButtonBackground(context));
        } else {
            installButton.setBackgroundDrawable(createButtonBackground(context));
        }
        RelativeLayout.LayoutParams installButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right edge, vertically centered; the sponsored label and the center column both anchor
        // on this button's id.
        installButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        installButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        installButton.setLayoutParams(installButtonParams);
        layout.addView(installButton);

        // Sponsored text view
        sponsoredView = new TextView(context);
        sponsoredView.setTextColor(XMLAttributes.getInstance(context).sponsoredTextColor);
        sponsoredView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        RelativeLayout.LayoutParams sponsoredParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sponsoredParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Right-aligned and ABOVE the install button with a 5 dp gap, so the label stacks over the
        // button.
        sponsoredParams.addRule(RelativeLayout.ABOVE, installButton.getId());
        sponsoredParams.setMargins(0, 0, 0, DimensionUtils.dpToPx(5, context));
        sponsoredView.setLayoutParams(sponsoredParams);
        layout.addView(sponsoredView);

        // CENTER

        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // MATCH_PARENT together with RIGHT_OF the image and LEFT_OF the button makes the column
        // fill exactly the space between them, with a 10 dp gap on each side.
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        centerParams.addRule(RelativeLayout.RIGHT_OF, this.imageView.getId());
        centerParams.addRule(RelativeLayout.LEFT_OF, installButton.getId());
        centerParams.setMargins(DimensionUtils.dpToPx(10, context), 0, DimensionUtils.dpToPx(10, context), 0);
        centerLayout.setLayoutParams(centerParams);

        // Title
        titleView = new TextView(context);
        titleView.setTextColor(XMLAttributes.getInstance(context).bannerTitleTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 0, 0, DimensionUtils.dpToPx(2, context));
        titleView.setLayoutParams(titleParams);
        centerLayout.addView(titleView);

        // Description
        descriptionView = new TextView(context);
        descriptionView.setTextColor(XMLAttributes.getInstance(context).descriptionTextColor);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Capped at one line and cut with an ellipsis at the end, which keeps the column's height
        // predictable inside the fixed-height row.
        descriptionView.setMaxLines(1);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descriptionView.setLayoutParams(descriptionParams);
        centerLayout.addView(descriptionView);

        // Rating bar
        ratingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.setMargins(0, DimensionUtils.dpToPx(3, context), 0, 0);
        ratingBar.setLayoutParams(ratingParams);
        ratingBar.setPadding(DimensionUtils.dpToPx(-1, context), 0, 0, 0);
        ratingBar.setStarPadding(DimensionUtils.dpToPx(1, context));
        // The on and off stars use the same bitmap 25 and differ only by color filter
        // (ratingStarOnColor vs ratingStarOffColor). SRC_ATOP paints the color only over the
        // bitmap's opaque pixels, so the star shape is kept.
        ratingBar.setStarOnResource(DimensionUtils.toDrawable(context, ResourceUtils.getBitmap(context, 25)));
        ratingBar.getStarOnResource().setColorFilter(XMLAttributes.getInstance(context).ratingStarOnColor, PorterDuff.Mode.SRC_ATOP);
        ratingBar.setStarOffResource(DimensionUtils.toDrawable(context, ResourceUtils.getBitmap(context, 25)));
        ratingBar.getStarOffResource().setColorFilter(XMLAttributes.getInstance(context).ratingStarOffColor, PorterDuff.Mode.SRC_ATOP);
        // Display-only with whole stars; build() is called last, after every star setting above.
        ratingBar.setOnlyForDisplay(true);
        ratingBar.setHalfStars(false);
        ratingBar.build();

        centerLayout.addView(ratingBar);

        layout.addView(centerLayout);

        // Bottom border
        View border = new View(getContext());
        // The divider is dividerHeight dp tall, and gravity BOTTOM pins it to the lower edge of
        // the FrameLayout.
        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(XMLAttributes.getInstance(context).dividerHeight, getContext()));
        borderParams.gravity = Gravity.BOTTOM;
        border.setLayoutParams(borderParams);
        border.setBackgroundColor(XMLAttributes.getInstance(context).dividerColor);

        // Add everything
        this.addView(layout);
        this.addView(border);
    }

    public ImageView getBannerImageView() {
        return this.imageView;
    }

    public TextView getBannerTitleTextView() {
        return this.titleView;
    }

    public TextView getBannerDescriptionTextView() {
        return this.descriptionView;
    }

    public CustomRatingBar getBannerRatingBar() {
        return this.ratingBar;
    }

    public Button getBannerInstallButton() {
        return this.installButton;
    }

    public TextView getBannerSponsoredTextView() {
        return this.sponsoredView;
    }

    /**
     * Outlined shape with a 1 dp stroke in installButtonBorderColor, transparent fill and 4 dp
     * corners, so the row's background shows through; each call makes a new drawable.
     */
    private static Drawable createButtonBackground(Context context) {
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(DimensionUtils.dpToPx(1, context), XMLAttributes.getInstance(context.getApplicationContext()).installButtonBorderColor);
        shape.setColor(Color.TRANSPARENT);
        shape.setCornerRadius(DimensionUtils.dpToPx(4, context));
        return shape;
    }
}
