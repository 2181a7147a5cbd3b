/*
 * Builds a horizontal header bar from the shared XMLAttributes settings. Left to right it holds an
 * optional leading image, a title that fills the remaining width, a settings button and an
 * optional close button. Both constructors record their flags before calling setupViews, which
 * reads those flags, so the fields must be set before that call. The leading image is picked once,
 * in priority order: a bundled custom bitmap, an icon named in the app's manifest metadata, a
 * named logo drawable, or the app icon bytes. The settings button either sends a broadcast to the
 * host package or opens SettingsActivity, depending on isCia.
 */
package com.calldorado.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.ClientData;
import core.DebugLog;
import core.DimensionUtils;
import core.HeaderTextHolder;
import core.ResourceUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.ui.views.HeaderViewAttr;

public class HeaderView extends LinearLayout {
    /**
     * The simple class name is used both as the log tag and as the view tag set in setupViews, so
     * the header can be located with findViewWithTag.
     */
    private static final String tag = HeaderView.class.getSimpleName();

    public ImageView settingsButton;
    public ImageView closeButton;
    public TextView titleView;
    public Context context;
    /**
     * Created with its default values when the object is made; setupViews reads textStyle and
     * textSize from it inside the constructor, so changing this object later does not restyle the
     * title already built.
     */
    public HeaderViewAttr attr = new HeaderViewAttr();
    /**
     * Only assigned when showCloseButton is set; otherwise it stays null.
     */
    LinearLayout.LayoutParams closeParams;
    /**
     * Set only by the five-argument constructor; when true the settings button is laid out as GONE
     * and its click handler sends a broadcast instead of starting SettingsActivity.
     */
    private boolean isCia = false;
    /**
     * When true the leading image is a bundled bitmap, the title comes from HeaderTextHolder, and
     * the settings button is never added.
     */
    private boolean useCustomIcon = false;
    /**
     * Passed on as the isUnknownCaller extra when the settings screen is opened.
     */
    private boolean isUnknownCaller = false;

    /**
     * All flags stay false here, so the fresh ImageView is only filled and added if the XML
     * settings ask for a logo or the app icon.
     */
    public HeaderView(Context ctx) {
        super(ctx, null);
        context = ctx;
        ImageView logo = new ImageView(context);
        setupViews(ctx, logo);
    }

    /**
     * The supplied icon is filled and added in the custom-icon, logo and app-icon branches; the
     * isCia branch builds its own ImageView and leaves this one unused.
     */
    public HeaderView(Context ctx, boolean isCiaVersion, boolean isFromInjectCustomView,
                      ImageView icon, boolean isUnknownCaller) {
        super(ctx, null);
        context = ctx;
        isCia = isCiaVersion;
        useCustomIcon = isFromInjectCustomView;
        this.isUnknownCaller = isUnknownCaller;
        setupViews(ctx, icon);
    }

    /**
     * Runs once per constructor and does all the setup: it converts fixed dp sizes to pixels, adds
     * the children and wires click handling. Each dp value is rounded up with Math.ceil, so at
     * density 1.5 the 30 dp icon box becomes 45 px and the 14 dp padding becomes 21 px.
     */
    private void setupViews(Context ctx, ImageView logo) {
        context = ctx;
        setTag(tag);

        // The header is 48 dp tall, for example 96 px at density 2.0, and spans the full parent
        // width.
        int minHeight = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                48, ctx.getResources().getDisplayMetrics()));
        int iconcontainer = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30, ctx.getResources().getDisplayMetrics()));
        int iconpadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                14, ctx.getResources().getDisplayMetrics()));


        // Used as the left margin of the app icon and the right margin of the settings button; 10
        // dp is 15 px at density 1.5.
        int headerViewPaddingHalf = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 10, ctx.getResources().getDisplayMetrics()));

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams
                .MATCH_PARENT, minHeight);
        setLayoutParams(lp);

        // In the layout editor the header keeps its size but gets no background color and no
        // children.
        if (isInEditMode()) {
            // Skip the full setup when the view is shown in the layout editor
            return;
        }
        setBackgroundColor(XMLAttributes.getInstance(ctx).headerBackgroundColor);
        XMLAttributes xml = XMLAttributes.getInstance(getContext());

        // The custom icon wins over both isCia and the XML logo options, because the else-if chain
        // stops at the first flag that is true.
        if(useCustomIcon) {

            logo.setImageBitmap(ResourceUtils.loadBitmap(getContext(), 12));
            logo.setClickable(true);
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            logoParams.gravity = Gravity.CENTER_VERTICAL;

            int lsidepadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                    .COMPLEX_UNIT_DIP, 15, ctx.getResources().getDisplayMetrics()));
            // The custom icon gets equal 15 dp margins on both sides, plus the 5 dp inner padding
            // set below.
            logoParams.setMargins(lsidepadding, 0, lsidepadding, 0);

            int iconPad = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                    .COMPLEX_UNIT_DIP, 5, ctx.getResources().getDisplayMetrics()));
            DebugLog.d(tag, "iconpadding " + iconPad);
            logo.setPadding(iconPad, iconPad, iconPad, iconPad);

            // SRC_IN keeps the bitmap's alpha shape and paints it solid in headerIconColor.
            logo.setColorFilter(new PorterDuffColorFilter(XMLAttributes.getInstance(ctx).headerIconColor, PorterDuff.Mode.SRC_IN));

            addView(logo, logoParams);
        }
        else if (isCia) {

            DebugLog.d(tag, "isCia ");
            // The icon name is read from the application's manifest metadata and resolved as a
            // drawable in the app's own package.
            ApplicationInfo info = null;
            try {
                info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }

            String icon = info.metaData.getString("com.calldorado.icontopbarcia");
            // Without that metadata entry nothing is added here, so the title starts at the left
            // edge.
            if (icon != null) {
                ImageView iconView = new ImageView(context);
                LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                iconParams.gravity = Gravity.CENTER_VERTICAL;

                int leftMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).headerHorizontalMargin,
                        ctx.getResources().getDisplayMetrics()));
                int topMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).headerVerticalMargin,
                        ctx.getResources().getDisplayMetrics()));
                // The left and vertical margins come from the XML dp settings; there is no right
                // margin, and the 14 dp right padding separates the icon from the title instead.
                iconParams.setMargins(leftMargin, topMargin, 0, topMargin);

                iconView.setPadding(0, 0, iconpadding, 0);
                iconView.setImageResource(getResources().getIdentifier(icon,
                        "drawable", context.getPackageName()));
                addView(iconView, iconParams);
            }
        }
        // Set up the header logo if needed, and if set
        else if (xml.useLogo) {

            DebugLog.d(tag, "xml.isUseLogo() ");
            // An empty logoName skips the drawable lookup and falls back to the app icon bytes.
            if (!xml.logoName.isEmpty()) {
                int id = getResources().getIdentifier(xml.logoName,
                        "drawable", getContext().getPackageName());

                // getIdentifier returns 0 when no drawable has that name; then no logo is added
                // and no fallback is tried.
                if (id != 0) {

                    logo.setImageResource(id);
                    LayoutParams logoParams = new LinearLayout.LayoutParams(LayoutParams
                            .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    logoParams.gravity = Gravity.CENTER_VERTICAL;

                    int leftMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).headerHorizontalMargin, ctx.getResources()
                            .getDisplayMetrics()));
                    int topMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).headerVerticalMargin, ctx.getResources()
                            .getDisplayMetrics()));
                    int bottomMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).headerVerticalMargin, ctx.getResources()
                            .getDisplayMetrics()));
                    logoParams.setMargins(leftMargin, topMargin, 0, bottomMargin);
                    addView(logo, logoParams);
                }

            } else {
                try{
                    DebugLog.e(tag, "use app icon");

                    // If appIconBytes is null, bytes.length throws a NullPointerException, which
                    // the catch below logs, and the header is left without an icon.
                    byte[] bytes = XMLAttributes.getInstance(context).appIconBytes;
                    logo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    // The app icon is forced into a 30 dp square and stretched with FIT_XY,
                    // whatever the bitmap's own size.
                    LayoutParams iconParams = new LinearLayout.LayoutParams(iconcontainer,
                            iconcontainer);
                    iconParams.gravity = Gravity.CENTER_VERTICAL;
                    iconParams.setMargins(headerViewPaddingHalf, 0, iconpadding, 0);
                    logo.setScaleType(ImageView.ScaleType.FIT_XY);
                    // An empty byte array yields no bitmap, so the icon is only added when there
                    // are bytes.
                    if (bytes.length > 0) {
                        addView(logo, iconParams);
                    }
                }catch (NullPointerException e){
                    DebugLog.e(tag, "app_icon bitmap is missing!");
                }
            }
        }

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so a density of 2.0 logs 320; the value is only used for
        // logging.
        int densityDpi = (int) (metrics.density * metrics.DENSITY_DEFAULT);
        DebugLog.d(tag, "densityDpi " + densityDpi);
        DebugLog.d(tag, "metrics.density " + metrics.density);
        // Set up the title text
        TextView titleView = new TextView(ctx);
        // Headers with a custom icon take their title from HeaderTextHolder; all others use the
        // XML headerTitle.
        if (useCustomIcon)
            titleView.setText(HeaderTextHolder.getInstance().title);
        else
            titleView.setText(XMLAttributes.getInstance(getContext()).headerTitle);

        // Long titles stay on one line and end in an ellipsis instead of wrapping and growing past
        // the fixed header height.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setTextColor(XMLAttributes.getInstance(ctx).headerTextColor);

        titleView.setTypeface(null, attr.textStyle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, attr.textSize);
        titleView.setPadding(0, 0, 0, 0);

        // Zero width with weight 1 gives the title all the width the icon and buttons leave over,
        // which pushes the settings and close buttons to the right end.
        LinearLayout.LayoutParams readoutParams = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1);
        readoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are only counted while SettingsActivity.countTitleTaps is set; the counter
                // is a static field on SettingsActivity.
                if (SettingsActivity.countTitleTaps) {
                    SettingsActivity.titleTapCount++;
                }
            }
        });

        addView(titleView, readoutParams);


        // Set up the settings button
        settingsButton = new ImageView(ctx);
        settingsButton.setClickable(true);
        // The settings button gets headerVerticalMargin above and below, the same dp value used
        // for the logo's vertical margins.
        int verticalMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                        .COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).headerVerticalMargin,
                ctx.getResources().getDisplayMetrics()));
        LinearLayout.LayoutParams settingsParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        settingsParams.setMargins(0, verticalMargin, headerViewPaddingHalf, verticalMargin);
        settingsParams.gravity = Gravity.CENTER;

        // Until here the local titleView hides the field; this publishes the built view through
        // the public field.
        this.titleView = titleView;
        this.titleView.setId(8000);

        // The close button and its params are only created when showCloseButton is set. The later
        // blocks read the same flag again to decide whether to wire and add the button, so they
        // depend on it giving the same answer.
        if (XMLAttributes.getInstance(ctx).showCloseButton) {
            closeButton = new ImageView(ctx);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeParams = new LinearLayout.LayoutParams
                    (LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            closeParams.gravity = Gravity.CENTER;

        }
        // Both branches load the same bitmap and the same settingsIconColor filter; they differ
        // only in whether the filter goes on the ImageView or directly on its drawable.
        if (XMLAttributes.getInstance(ctx).applyFilterToView) {

            settingsButton.setImageBitmap(ResourceUtils.loadBitmap(getContext(), 30));
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(XMLAttributes.getInstance(ctx)
                    .settingsIconColor, PorterDuff.Mode.SRC_IN);

            settingsButton.setColorFilter(colorFilter);
        }else {
            settingsButton.setImageBitmap(ResourceUtils.loadBitmap(getContext(), 30));
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(XMLAttributes.getInstance(ctx)
                    .settingsIconColor, PorterDuff.Mode.SRC_IN);
            settingsButton.getDrawable().setColorFilter(colorFilter);
        }

        int settingsButtonPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue
                        .COMPLEX_UNIT_DIP, 3,
                ctx.getResources().getDisplayMetrics()));
        settingsButton.setPadding(settingsButtonPadding, settingsButtonPadding,
                settingsButtonPadding, settingsButtonPadding);
        settingsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                DebugLog.d(tag, "Settings is activated.");

                // In isCia mode the tap sends a broadcast limited to the configured host package,
                // with a boolean extra set.
                if (isCia) {

                    Intent intent = new Intent("com.ciamedia.caller.id" +
                            ".OPEN_SETTINGS_FROM_CALLDORADO");
                    intent.setPackage(ClientData.getInstance(context).config.hostPackageName);
                    intent.putExtra("fromCalldorado", true);
                    context.sendBroadcast(intent);
                } else {

                    // Otherwise SettingsActivity is started. FLAG_ACTIVITY_NEW_TASK is needed when
                    // the context is not an Activity. CLEAR_TOP removes activities above an
                    // existing instance, and EXCLUDE_FROM_RECENTS keeps the screen out of the
                    // recent-apps list.
                    Intent i = new Intent(context, SettingsActivity.class);
                    i.putExtra("package_name", ClientData.getInstance(context).config.hostPackageName);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    i.putExtra("ShowCurrentScreen", true);
                    i.putExtra("isUnknownCaller", isUnknownCaller);
                    context.startActivity(i);
                }
            }
        });

        // In isCia mode the button is still built and added, but GONE makes it take no space.
        if (isCia)
            settingsButton.setVisibility(GONE);

        DimensionUtils.styleClickableView(ctx, settingsButton, true);

        if (XMLAttributes.getInstance(ctx).showCloseButton) {
            // The click casts context to Activity and finishes it, so the header must be built
            // with an Activity context whenever the close button is enabled.
            closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    DebugLog.d(tag, "Close is choosen...");
                    ((Activity) context).finish();

                }
            });
            // The pressed state shows light grey and the normal state is fully transparent.
            closeButton.setBackgroundDrawable(
                    DimensionUtils.createColorSelector(
                            "#D4D4D4", "#00000000"));

            // The right padding equals headerHorizontalMargin in dp, matching the left margin used
            // for the logo.
            closeButton.setPadding(0, 0,
                    (int) Math.ceil(TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).headerHorizontalMargin, ctx.getResources()
                            .getDisplayMetrics())), 0);
        }
        // Headers with a custom icon leave the settings button out entirely, while isCia headers
        // add it hidden.
        if (!useCustomIcon)
            addView(settingsButton, settingsParams);

        if (XMLAttributes.getInstance(ctx).showCloseButton) {
            addView(closeButton, closeParams);
        }
    }

    /**
     * Returns the same instance that was read during construction.
     */
    public HeaderViewAttr getHeaderViewAttr() {
        return attr;
    }
}
