/*
 * Builds a list entry in code: a circular image in an oval frame on the left, a call button on the
 * right, and between them a column with a title, a one-line description and a rating bar, plus a
 * bottom divider. A RelativeLayout places the pieces: the text column is anchored RIGHT_OF the
 * image frame and LEFT_OF the call button. Both of those views therefore get generated ids before
 * the rules that name them are created. Colours come from XMLAttributes, and callers fill the
 * entry through the getters.
 */
package com.calldorado.ui.ab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DimensionUtils;
import util.ResourceUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.CustomRatingBar;

public class ABEntryView extends FrameLayout {
    private FrameLayout abImageFrame;
    private CircleImageView abImageView;
    private TextView abTitleView;
    private TextView abDescriptionView;
    private CustomRatingBar abRatingBar;
    private ImageButton abCallButton;

    public ABEntryView(Context context) {
        super(context);
        setupLayout(context);
    }

    public ABEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context);
    }

    public ABEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        // Full width and content height; a parent that adds the view with its own params overrides
        // these.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.setClickable(true);
        // Clickable plus the selectable background gives the whole entry touch feedback. The call
        // button gets its own selectable background below, so it shows feedback separately.
        DimensionUtils.setSelectableBackground(context, this);
        // Root layout
        RelativeLayout rootlayout = new RelativeLayout(context);
        rootlayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // padding10 is reused later as the call button's padding.
        int padding10 = DimensionUtils.dpToPx(10, context.getApplicationContext());
        rootlayout.setPadding(padding10, padding10, padding10, padding10);

        // Frame for the image
        abImageFrame = new FrameLayout(context);
        // The text column refers to this frame with RIGHT_OF, which needs a real id to anchor to.
        DimensionUtils.generateId(abImageFrame);
        // Set the oval shape for the drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            abImageFrame.setBackground(createOvalDrawable());
        } else {
            abImageFrame.setBackgroundDrawable(createOvalDrawable());
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        abImageFrame.setLayoutParams(layoutParams);
        // Image inside the frame
        abImageView = new CircleImageView(context);
        // The image is a fixed 55dp square. With 8dp padding on each side, the area left for the
        // picture is 55 − 16 = 39dp across.
        FrameLayout.LayoutParams imageviewparams = new FrameLayout.LayoutParams(DimensionUtils.dpToPx(55, context), DimensionUtils.dpToPx(55, context));
        int padding8 = DimensionUtils.dpToPx(8, context);
        abImageView.setPadding(padding8, padding8, padding8, padding8);
        abImageView.setLayoutParams(imageviewparams);
        // The circle image view draws a 3dp white ring around the picture.
        abImageView.setBorderColor(Color.WHITE);
        abImageView.setBorderWidth(DimensionUtils.dpToPx(3, context));

        abImageFrame.addView(abImageView);

        rootlayout.addView(abImageFrame);

        // Call button
        abCallButton = new ImageButton(context);
        // The generated id lets the text column apply LEFT_OF against this button.
        DimensionUtils.generateId((View) abCallButton);

        Bitmap phoneimage = ResourceUtils.getBitmap(context, 39);
        abCallButton.setImageBitmap(phoneimage);
        // The filter is applied after setImageBitmap because getDrawable returns the drawable
        // created by that call. SRC_ATOP tints the icon's opaque pixels with callButtonColor and
        // keeps its transparent areas.
        abCallButton.getDrawable().setColorFilter(XMLAttributes.getInstance(context.getApplicationContext()).callButtonColor, PorterDuff.Mode.SRC_ATOP);
        abCallButton.setPadding(padding10, padding10, padding10, padding10);
        DimensionUtils.setSelectableBackground(context, abCallButton);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the right edge and centred vertically, mirroring the image frame on the left.
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        abCallButton.setLayoutParams(layoutParams2);

        rootlayout.addView(abCallButton);
        // Text layout
        LinearLayout textlayout = new LinearLayout(context);
        textlayout.setOrientation(LinearLayout.VERTICAL);
        textlayout.setGravity(Gravity.CENTER_VERTICAL);
        // MATCH_PARENT width, combined with RIGHT_OF and LEFT_OF, makes the column fill exactly
        // the gap between the image frame and the button, less 10dp margins on both sides.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams3.addRule(RelativeLayout.RIGHT_OF, abImageFrame.getId());
        layoutParams3.addRule(RelativeLayout.LEFT_OF, abCallButton.getId());
        layoutParams3.setMargins(DimensionUtils.dpToPx(10, context), 0, DimensionUtils.dpToPx(10, context), 0);
        textlayout.setLayoutParams(layoutParams3);

        // Title
        abTitleView = new TextView(context);
        abTitleView.setTextColor(XMLAttributes.getInstance(context).itemTextColor);
        // DIP units keep these text sizes fixed regardless of the user's font scale, unlike the sp
        // sizes used for the list row headers.
        abTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 0, 0, DimensionUtils.dpToPx(2, context));
        abTitleView.setLayoutParams(titleParams);
        textlayout.addView(abTitleView);

        // description
        abDescriptionView = new TextView(context);
        abDescriptionView.setTextColor(XMLAttributes.getInstance(context).descriptionTextColor);
        abDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Long descriptions are cut to a single line ending in an ellipsis, so the entry height
        // does not grow with the text.
        abDescriptionView.setMaxLines(1);
        abDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        abDescriptionView.setLayoutParams(descParams);
        textlayout.addView(abDescriptionView);

        // Add Rating
        abRatingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams ratingparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingparams.setMargins(0, DimensionUtils.dpToPx(3, context), 0, 0);
        abRatingBar.setLayoutParams(ratingparams);
        // A -1dp left padding shifts the stars slightly left, and 1dp star padding sets the gap
        // between them.
        abRatingBar.setPadding(DimensionUtils.dpToPx(-1, context), 0, 0, 0);
        abRatingBar.setStarPadding(DimensionUtils.dpToPx(1, context));
        // The on and off stars load the same bitmap resource and differ only by their colour
        // filter, starOnColor versus starOffColor.
        abRatingBar.setStarOnResource(DimensionUtils.toDrawable(context, ResourceUtils.getBitmap(context, 25)));
        abRatingBar.getStarOnResource().setColorFilter(XMLAttributes.getInstance(context).starOnColor, PorterDuff.Mode.SRC_ATOP);
        abRatingBar.setStarOffResource(DimensionUtils.toDrawable(context, ResourceUtils.getBitmap(context, 25)));
        abRatingBar.getStarOffResource().setColorFilter(XMLAttributes.getInstance(context).starOffColor, PorterDuff.Mode.SRC_ATOP);
        abRatingBar.setOnlyForDisplay(true);
        abRatingBar.setHalfStars(false);
        // setupStars runs only after every star setting above has been applied.
        abRatingBar.setupStars();
        textlayout.addView(abRatingBar);

        rootlayout.addView(textlayout);

        // Divider
        View divider = new View(getContext());
        // The divider's height is the configured dividerHeight through dpToPx. BOTTOM gravity in
        // this FrameLayout places it under the entry's content.
        FrameLayout.LayoutParams dividerparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(XMLAttributes.getInstance(context).dividerHeight, getContext()));
        dividerparams.gravity = Gravity.BOTTOM;
        divider.setLayoutParams(dividerparams);
        divider.setBackgroundColor(XMLAttributes.getInstance(context).dividerColor);

        // The divider is added after the root layout, so it draws on top of it.
        addView(rootlayout);
        addView(divider);

    }

    /**
     * These getters return the child views created in setupLayout, for callers to fill with data
     * and listeners.
     */
    public FrameLayout getAbImageFrame() {
        return abImageFrame;
    }

    public CircleImageView getAbImageView() {
        return abImageView;
    }

    public TextView getAbTitleView() {
        return abTitleView;
    }

    public TextView getAbDescriptionView() {
        return abDescriptionView;
    }

    public CustomRatingBar getAbRatingBar() {
        return abRatingBar;
    }

    public ImageButton getAbCallButton() {
        return abCallButton;
    }

    /**
     * Returns a new GradientDrawable on each call with only the oval shape set. No colour or
     * stroke is given here.
     */
    private static GradientDrawable createOvalDrawable() {
        GradientDrawable drawable =  new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        return drawable;
    }
}
