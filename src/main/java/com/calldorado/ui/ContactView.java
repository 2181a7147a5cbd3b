/*
 * Builds a caller card as a FrameLayout. It has an optional share icon at the top right, a row
 * with a round contact image beside a column of name, formatted number and optional star rating,
 * and a subtitle at the bottom right. Every child view is created once, from the constructor's
 * arguments, and there are no setters, so showing different data means building a new instance.
 * The image is chosen in a fixed order: spam marker, then the unknown-caller icon when ratings are
 * shown and no photo exists, then the contact's photo, then initials from the name, then a
 * fallback bitmap. Colours and sizes come from XMLAttributes and texts from LocalizedStrings.
 */
package com.calldorado.ui;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.ClientState;
import common.DimensionUtils;
import common.InitialsDrawable;
import common.LocalizedStrings;
import common.LogUtil;
import common.ResourceUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.data.Search;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.CustomRatingBar;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactView extends FrameLayout {

    private static final String TAG = ContactView.class.getSimpleName();

    /**
     * Fired when the share icon is tapped; the icon exists only when showShareIcon is true.
     */
    public static interface ShareListener {
        void onShare();
    }

    /**
     * When showRating is true, buildLayout casts this to CallerIdActivity, so the context passed
     * in must be that activity in that case.
     */
    private Context context;
    private String subtitle;
    private String name;
    private String phoneNumber;
    private boolean showRating;
    private boolean showShareIcon;
    /**
     * The score the stars show is read from CallerIdActivity.getRating(0), not from this field.
     */
    private int rating;
    private boolean spam;
    private boolean hideSubtitle;
    /**
     * May be null; the click handler checks it before calling onShare.
     */
    private ShareListener listener;

    private CustomRatingBar ratingBar;

    /**
     * Passed to DimensionUtils.formatPhoneNumber when the number text is built.
     */
    private Search search;

    /**
     * Every argument is stored before buildLayout runs, because buildLayout reads only these
     * fields. Padding and minimum height are dp values from XMLAttributes converted to pixels.
     */
    public ContactView(Context context, String subtitle, String name, String phoneNumber, boolean showRating, boolean showShareIcon,
                       int rating, boolean spam, boolean hideSubtitle, Search search, ShareListener listener) {

        super(context);

        this.context = context;
        this.listener = listener;
        this.subtitle = subtitle;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.showRating = showRating;
        this.showShareIcon = showShareIcon;
        this.rating = rating;
        this.spam = spam;
        this.hideSubtitle = hideSubtitle;
        this.search = search;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int minimumHeight = DimensionUtils.dpToPx(XMLAttributes.getInstance(this.context).contactMinHeight, this.context);
        setMinimumHeight(minimumHeight);

        int paddingLeft = DimensionUtils.dpToPx(XMLAttributes.getInstance(this.context).contactPaddingHorizontal, this.context);
        int paddingTop = DimensionUtils.dpToPx(XMLAttributes.getInstance(this.context).contactPaddingVertical, this.context);
        int paddingRight = DimensionUtils.dpToPx(XMLAttributes.getInstance(this.context).contactPaddingHorizontal, this.context);
        int paddingBottom = DimensionUtils.dpToPx(XMLAttributes.getInstance(this.context).contactPaddingVertical, this.context);

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        buildLayout();
    }

    /**
     * Children are added in order: share icon, main row, subtitle. In a FrameLayout, later
     * children draw over earlier ones wherever they overlap.
     */
    private void buildLayout() {


        if (showShareIcon) {
            ImageView shareIcon = new ImageView(context);
            shareIcon.setClickable(true);
            DimensionUtils.prepareIcon(context, shareIcon);
            // Share icon image
            shareIcon.setImageBitmap(ResourceUtils.getBitmap(context, 31));
            shareIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShare();
                    }
                }
            });

            // RIGHT with no vertical gravity places the icon in the top-right corner of the frame.
            LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconParams.gravity = Gravity.RIGHT;

            // One host package gets a white icon; every other app uses shareIconColor. Both use
            // SRC_ATOP, so only the icon's opaque pixels take the colour.
            if(context.getApplicationContext().getPackageName().equals("com.adaffix.publisher.tr.android")){
                LogUtil.log(TAG, " coloring share icon");
                shareIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            }else{
                shareIcon.setColorFilter(new PorterDuffColorFilter(XMLAttributes.getInstance(context).shareIconColor, PorterDuff.Mode.SRC_ATOP));
            }

            // 5dp converted to pixels and rounded up on each side; at density 1.5, for example,
            // 7.5 becomes 8px.
            shareIcon.setPadding((int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())),
                    (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())),
                    (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())),
                    (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())));
            DimensionUtils.styleIcon(context, shareIcon, true);
            addView(shareIcon, iconParams);
        }

        // Main row
        LinearLayout phoneNumberLayout = new LinearLayout(context);
        phoneNumberLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams phoneNumberLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        phoneNumberLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        phoneNumberLayoutParams.setMargins(0, 0, DimensionUtils.dpToPx(20, context), 0);

        // Image Layout
        int size = DimensionUtils.dpToPx(70, context);
        LinearLayout.LayoutParams colorViewParams = new LinearLayout.LayoutParams(size, size);
        colorViewParams.setMargins(0, 0, DimensionUtils.dpToPx(14, context), 0);
        colorViewParams.gravity = Gravity.CENTER_VERTICAL;

        CircleImageView contactImageView = new CircleImageView(context);
        Bitmap contactImage = null;
        // If the number belongs to a contact, load the contact's photo

        Contact contact = ContactApi.getInstance().findContactByNumber(context, phoneNumber);
        if (contact != null) {
            Uri contactURI = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.id);
            if (contactURI != null) {
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactURI);
                if (input != null) {
                    try {
                        contactImage = BitmapFactory.decodeStream(input);
                    } finally {
                        try {
                            input.close();
                        } catch (IOException e) {
                            LogUtil.log(TAG, "Failed to close contact photo stream");
                        }
                    }
                }
            }
        }

        // Details Layout [title, phonenumber]
        // Texts
        LinearLayout detailsLayout = new LinearLayout(context);
        detailsLayout.setOrientation(LinearLayout.VERTICAL);
        detailsLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detailsLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Spam caller
        if (spam) {
            // Spam outranks everything, even a contact photo. It also replaces name with the
            // localized spam-caller text, which the name view below then shows.
            contactImageView.setVisibility(VISIBLE);
            contactImageView.setImageBitmap(ResourceUtils.getBitmap(context, 44));
            contactImageView.setFillColor(XMLAttributes.getInstance(context).spamFillColor);
            name = LocalizedStrings.getInstance().spamCaller;
        } else if (showRating && contactImage == null) {
            // Reached only when no photo was found while ratings are shown, so a known name still
            // gets the unknown-caller icon here. Initials therefore appear only when showRating is
            // false.
            contactImageView.setVisibility(VISIBLE);
            contactImageView.setFillColor(XMLAttributes.getInstance(context).unknownFillColor);
            contactImageView.setImageBitmap(ResourceUtils.getBitmap(context, 35));
        } else if (contactImage != null) { // Contact found with picture
            contactImageView.setVisibility(VISIBLE);
            contactImageView.setImageBitmap(contactImage);
        } else if (!TextUtils.isEmpty(name) && (TextUtils.getTrimmedLength(name) != 0) && !name.equalsIgnoreCase(LocalizedStrings.getInstance().unknownCaller) && !name.equalsIgnoreCase(LocalizedStrings
                .getInstance().privateNumber)) { // no picture, but a usable name: show initials
            // Empty or whitespace-only names, and names equal (ignoring case) to the localized
            // unknown-caller or private-number text, skip this branch and get the fallback bitmap
            // instead.
            contactImageView.setFillColor(0);
            contactImageView.setBorderColor(Color.WHITE);
            contactImageView.setBorderWidth(DimensionUtils.dpToPx(3, context));
            if (!TextUtils.isEmpty(name)) {
                // Initials come from the first and last space-separated words: "Ana Maria Silva"
                // gives "AS", and a single word "Ana" gives "A".
                String[] sep = name.split(" ");
                String firstName = "";
                String lastName = "";
                for (int i = 0; i < sep.length; i++) {
                    if (sep.length == 1) {
                        firstName = sep[0];
                        lastName = "";
                    } else {
                        firstName = sep[0];
                        lastName = sep[sep.length - 1];
                    }

                }
                LogUtil.log(TAG, "Firstname: " + firstName);
                LogUtil.log(TAG, "Lastname: " + lastName);
                // Drawn round at 70dp, the same size as the image slot's layout params, with 16dp
                // text in initialsTextColor.
                contactImageView.setImageDrawable(InitialsDrawable.builder().beginConfig().width(DimensionUtils.dpToPx(70, context)).height(DimensionUtils.dpToPx(70, context)).textColor(XMLAttributes.getInstance(context)
                        .initialsTextColor).fontSize(DimensionUtils.dpToPx(16,
                        context)).endConfig().round().build(((!TextUtils.isEmpty(firstName) ? firstName.substring(0, 1) : "") + (!TextUtils.isEmpty(lastName) ? lastName.substring(0, 1) : ""))));
            }
        } else { // No picture and no usable name
            LogUtil.log(TAG, "Image else name empty");
            contactImageView.setImageBitmap(ResourceUtils.getBitmap(context, 69));
        }

        // Runs after whichever branch was taken, so every image case ends with a 3dp white border.
        contactImageView.setBorderColor(Color.WHITE);
        contactImageView.setBorderWidth(DimensionUtils.dpToPx(3, context));
        phoneNumberLayout.addView(contactImageView, colorViewParams);

        // NAME
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);

        final TextView numberNameTextView = new TextView(context);
        // Long names wrap to at most three lines, and the last line ends with an ellipsis.
        numberNameTextView.setMaxLines(3);
        numberNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        if (spam) {
            numberNameTextView.setTextColor(XMLAttributes.getInstance(context).spamTextColor);
        } else {
            numberNameTextView.setTextColor(XMLAttributes.getInstance(context).nameTextColor);
        }
        numberNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).nameTextSize);
        numberNameTextView.setTypeface(numberNameTextView.getTypeface(), Typeface.BOLD);
        numberNameTextView.setText(name);
        detailsLayout.addView(numberNameTextView, textParams);

        // PHONENUMBER
        final TextView numberTextView = new TextView(context);
        if (spam) {
            numberTextView.setTextColor(XMLAttributes.getInstance(context).spamTextColor);
        } else {
            numberTextView.setTextColor(XMLAttributes.getInstance(context).nameTextColor);
        }
        numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).numberTextSize);
        numberTextView.setTypeface(numberTextView.getTypeface(), Typeface.NORMAL);
        // Shows the number as DimensionUtils formats it using the search result, not the raw
        // phoneNumber string.
        numberTextView.setText(DimensionUtils.formatPhoneNumber(context, phoneNumber, search));
        detailsLayout.addView(numberTextView, textParams);

        // RATING
        if (showRating) {
            ratingBar = new CustomRatingBar(context);
            LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ratingParams.setMargins(0, DimensionUtils.dpToPx(3, context), 0, 0);
            ratingBar.setLayoutParams(ratingParams);
            int height = DimensionUtils.dpToPx(-1, context);
            ratingBar.setPadding(height, 0, 0, 0);
            ratingBar.setStarPadding(DimensionUtils.dpToPx(1, context));
            // Star image, used for both on and off states
            ratingBar.setStarOnResource(DimensionUtils.toDrawable(context, ResourceUtils.getBitmap(context, 25)));
            ratingBar.getStarOnResource().setColorFilter(XMLAttributes.getInstance(context).starOnColor, PorterDuff.Mode.SRC_ATOP);
            ratingBar.setStarOffResource(DimensionUtils.toDrawable(context, ResourceUtils.getBitmap(context, 25)));
            ratingBar.getStarOffResource().setColorFilter(XMLAttributes.getInstance(context).starOffColor, PorterDuff.Mode.SRC_ATOP);
            ratingBar.setOnlyForDisplay(true);
            ratingBar.setHalfStars(false);
            ratingBar.initStars();
            // The score comes from the hosting activity; with showRating true and any other
            // context type, this cast throws ClassCastException.
            ratingBar.setScore(((CallerIdActivity) context).getRating(0));
            detailsLayout.addView(ratingBar);
        }
        // Add to main layout
        phoneNumberLayout.addView(detailsLayout, detailsLayoutParams);
        addView(phoneNumberLayout, phoneNumberLayoutParams);

        // Subtitle
        LayoutParams subtitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom-right gravity puts the subtitle in the card's lower-right corner, drawn over the
        // main row wherever the two overlap.
        subtitleLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        TextView subtitleTextView = new TextView(context);
        if (spam) {
            subtitleTextView.setTextColor(XMLAttributes.getInstance(context).spamTextColor);
        } else {
            subtitleTextView.setTextColor(XMLAttributes.getInstance(context).subtitleTextColor);
        }
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).subtitleTextSize);
        // Reuses the number view's typeface so the subtitle matches it, but in italics.
        subtitleTextView.setTypeface(numberTextView.getTypeface(), Typeface.ITALIC);

        // ADD TIME AFTER RESULT
        if (subtitle != null) {
            if (!subtitle.equals("")) {
                long timeInMilliseconds = ClientState.getInstance(context).getLastResult().timestamp;
                Date resultDate = new Date(timeInMilliseconds);

                DateFormat sdf = new SimpleDateFormat("HH:mm");
                subtitle = subtitle + " " + sdf.format(resultDate);
            }
        }
        // When hidden, the TextView is still added but gets no text.
        if (!hideSubtitle) {
            subtitleTextView.setText(subtitle);
        }
        addView(subtitleTextView, subtitleLayoutParams);
    }
}
