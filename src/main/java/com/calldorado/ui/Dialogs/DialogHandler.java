/*
 * Builds rating, multi-line and single-line text input, reminder, web page and info-overlay
 * dialogs entirely in code, styled from XMLAttributes.getInstance and labelled from
 * Strings.getInstance. Most show methods stack a title from createTitleView, a content view and a
 * 60dp row from createButtonRow, then call show() and attach click listeners by fetching the row's
 * children at index 0 and 1, so the addView order decides which handler each button gets. Results
 * go back through callback interfaces, and every call site skips a null callback. The reminder
 * dialog and showTimePicker pass state through the static fields selectedReminderDelay and
 * timePicker, which all reminder dialogs share.
 */
package com.calldorado.ui.Dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import common.CommentCallback;
import common.InputCallback;
import common.RatingCallback;

import core.AnimatorCallbacks;
import core.DimensionUtils;
import core.Logger;
import core.ResourceUtils;
import core.ScoreListener;
import core.Strings;
import core.ViewAnimator;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.wic.WICAdapter;
import com.calldorado.ui.CallerIdActivity;
import com.calldorado.ui.views.CustomRatingBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class DialogHandler
{
    final static String TAG = DialogHandler.class.getSimpleName();

    /**
     * Holds the picker made by the latest showTimePicker call. Each picker's onTimeSet listener
     * dismisses whatever this field holds at that moment, so a newer call replaces the picker that
     * the listener will close.
     */
    static TimePickerDialog timePicker;

    /**
     * Builds the bordered background for both text input dialogs: a rectangle with a 1dp stroke in
     * inputStrokeColor, filled with inputBackgroundColor. Each call creates a new drawable, so the
     * two EditTexts do not share one drawable object.
     */
    private static GradientDrawable createStrokedBackground(CallerIdActivity callerIdActivity)
    {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setStroke(DimensionUtils.dpToPx(1, callerIdActivity), XMLAttributes.getInstance(callerIdActivity).inputStrokeColor);
        bg.setColor(XMLAttributes.getInstance(callerIdActivity).inputBackgroundColor);
        return bg;
    }

    /**
     * Shows a star bar that starts at one star. Submit dismisses and passes the current score to
     * onRatedWithComment. The second button, labelled from buttonSkip, dismisses and passes the
     * same score to onRated, so a skip still carries whatever stars were chosen.
     */
    public static void showRatingDialog(final CallerIdActivity callerIdActivity, final RatingCallback callback)
    {
        final Dialog d = new Dialog(callerIdActivity);
        LinearLayout parentLayout = new LinearLayout(callerIdActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(params);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackgroundColor(XMLAttributes.getInstance(callerIdActivity).dialogBackgroundColor);
        parentLayout.addView(createTitleView(callerIdActivity, Strings.getInstance().ratingTitle));

        ScoreListener listener = new ScoreListener()
        {

        };

        final CustomRatingBar ratingBar = new CustomRatingBar(callerIdActivity);

        LinearLayout.LayoutParams ratingBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are 10dp left and right, 20dp above (the title view has no bottom padding) and
        // 30dp below, before the button row.
        ratingBarParams.setMargins(DimensionUtils.dpToPx(10, callerIdActivity), DimensionUtils.dpToPx(20, callerIdActivity), DimensionUtils.dpToPx(10, callerIdActivity), DimensionUtils.dpToPx(30, callerIdActivity));
        ratingBar.setLayoutParams(ratingBarParams);

        // Both star images come from ResourceUtils.getBitmap by numeric id and are tinted with
        // ratingStarColor using SRC_ATOP, which recolours the opaque pixels and keeps each image's
        // alpha shape.
        ratingBar.setStarOnResource(DimensionUtils.toDrawable(callerIdActivity, ResourceUtils.getBitmap(callerIdActivity, 23)));
        ratingBar.getStarOnResource().setColorFilter(XMLAttributes.getInstance(callerIdActivity).ratingStarColor, PorterDuff.Mode.SRC_ATOP);

        ratingBar.setStarOffResource(DimensionUtils.toDrawable(callerIdActivity, ResourceUtils.getBitmap(callerIdActivity, 38)));
        ratingBar.getStarOffResource().setColorFilter(XMLAttributes.getInstance(callerIdActivity).ratingStarColor, PorterDuff.Mode.SRC_ATOP);

        // Padding and half-star mode are set before init(), and the starting score is set only
        // after init() has run.
        ratingBar.setStarPadding(DimensionUtils.dpToPx(10, callerIdActivity));
        ratingBar.setHalfStars(false);
        ratingBar.init();
        // Because the bar starts at 1, pressing either button without touching the bar reports
        // 1.0.
        ratingBar.setScore(1f);

        // Score changes are only logged here. Both buttons read the score from getScore() at click
        // time instead of tracking these events.
        ratingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks()
        {
            @Override
            public void onScoreChanged(float newScore){
                Logger.d("RatingBar", "Rating: " + newScore);
            }
        });

        parentLayout.addView(ratingBar);

        LinearLayout btnLayout = createButtonRow(callerIdActivity);

        // Built inline instead of with createDefaultButton, which always takes the buttonCancel
        // label. It uses the default button colours in a bold face with the submit label.
        Button submitBtn = new Button(callerIdActivity);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.weight = 1;
        submitBtn.setLayoutParams(buttonParams);
        DimensionUtils.setBackground(submitBtn, DimensionUtils.createStateDrawable(DimensionUtils.adjustColor(XMLAttributes.getInstance(callerIdActivity).defaultButtonColor, 0.8f), XMLAttributes.getInstance(callerIdActivity).defaultButtonColor));
        submitBtn.setGravity(Gravity.CENTER);
        submitBtn.setEllipsize(TextUtils.TruncateAt.END);
        submitBtn.setTypeface(null, Typeface.BOLD);
        submitBtn.setPadding(0, 0, 0, 0);
        // Both branches set the same text. The version check only guards setAllCaps, which exists
        // from API 14 on, so the button theme cannot upper-case the re-cased label. For example, a
        // buttonSubmit of "SUBMIT" is shown as "Submit".
        if (Build.VERSION.SDK_INT >= 14)
        {
            submitBtn.setAllCaps(false);
            submitBtn.setText(Strings.getInstance().buttonSubmit.substring(0, 1).toUpperCase(Locale.getDefault())
                    + Strings.getInstance().buttonSubmit.substring(1).toLowerCase(Locale.getDefault()));
        } else
        {
            submitBtn.setText(Strings.getInstance().buttonSubmit.substring(0, 1).toUpperCase(Locale.getDefault())
                    + Strings.getInstance().buttonSubmit.substring(1).toLowerCase(Locale.getDefault()));
        }
        submitBtn.setTextColor(XMLAttributes.getInstance(callerIdActivity).defaultButtonTextColor);
        submitBtn.setTextSize(XMLAttributes.getInstance(callerIdActivity).buttonTextSize);

        btnLayout.addView(submitBtn);




        // Added second, so after show() it is child 1 and receives the skip listener.
        btnLayout.addView(createLabeledButton(callerIdActivity, Strings.getInstance().buttonSkip));

        parentLayout.addView(btnLayout);
        // The no-title feature must be requested before setContentView, because Android throws
        // once content has been added to the window.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(parentLayout);
        // Called after setContentView so the dialog window spans the full width while its height
        // follows the content.
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        d.show();

        // Listeners are looked up by child index after show(). Index 0 is the inline submit button
        // and index 1 is the skip button, matching the addView order above.
        final Button btnSubmit = (Button) btnLayout.getChildAt(0);
        final Button btnSkip = (Button) btnLayout.getChildAt(1);
        btnSubmit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                d.dismiss();
                if(callback != null){
                    // Submit reports through onRatedWithComment, and skip below uses onRated.
                    // Neither path passes any text.
                    callback.onRatedWithComment(ratingBar.getScore());
                }
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                d.dismiss();
                if(callback != null){
                    callback.onRated(ratingBar.getScore());
                }
            }
        });
    }

    /**
     * Shows a free-text box with a fixed height of 100dp. Cancel (child 0) only dismisses. Submit
     * (child 1) dismisses first and then hands the text, which may be empty, to onComment.
     */
    public static void showMultiLineInputDialog(final CallerIdActivity callerIdActivity, final CommentCallback callback)
    {
        final Dialog d = new Dialog(callerIdActivity);
        LinearLayout parentLayout = new LinearLayout(callerIdActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(params);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackgroundColor(XMLAttributes.getInstance(callerIdActivity).dialogBackgroundColor);

        parentLayout.addView(createTitleView(callerIdActivity, Strings.getInstance().multiLineDialogTitle));

        final EditText editText = new EditText(callerIdActivity);
        int margin = DimensionUtils.dpToPx(15, callerIdActivity);
        int topMargin = DimensionUtils.dpToPx(10, callerIdActivity);
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(100, callerIdActivity));
        editTextParams.setMargins(margin, topMargin, margin, margin);
        editText.setLayoutParams(editTextParams);
        int eTPadding = DimensionUtils.dpToPx(10, callerIdActivity);
        editText.setPadding(eTPadding, eTPadding, eTPadding, eTPadding);
        // TextView adds TOP when no vertical gravity is given, so LEFT alone starts the text at
        // the top-left of the 100dp box instead of centring it vertically.
        editText.setGravity(Gravity.LEFT);
        DimensionUtils.setBackground(editText, createStrokedBackground(callerIdActivity));
        editText.setTextColor(XMLAttributes.getInstance(callerIdActivity).dialogTextColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // Multi-line mode lets Enter insert newlines and long text wrap inside the fixed height.
        editText.setSingleLine(false);

        parentLayout.addView(editText);

        LinearLayout btnLayout = createButtonRow(callerIdActivity);
        btnLayout.addView(createDefaultButton(callerIdActivity));
        btnLayout.addView(createLabeledButton(callerIdActivity, Strings.getInstance().buttonSubmit));


        parentLayout.addView(btnLayout);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(parentLayout);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        d.show();
        final Button btnDefault = (Button) btnLayout.getChildAt(0);
        Button btnSubmit = (Button) btnLayout.getChildAt(1);
        btnDefault.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                d.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the callback runs, so it is already gone if
                // onComment throws.
                d.dismiss();
                if(callback != null){
                    callback.onComment(editText.getText().toString());
                }
            }
        });
    }

    /**
     * This is static, so every reminder dialog shares it. Each new reminder dialog resets it to
     * zero. The value is in milliseconds.
     */
    static long selectedReminderDelay = 0;

    /**
     * Unlike the other input dialogs, Submit does not dismiss. It passes the Dialog itself
     * together with the text to onInput, so the callback decides whether to close it or keep it
     * open. With a null callback, Submit does nothing and the dialog stays up. Cancel always
     * dismisses.
     */
    public static void showSingleLineInputDialog(final CallerIdActivity callerIdActivity, final InputCallback callback)
    {
        Dialog d = new Dialog(callerIdActivity);
        LinearLayout parentLayout = new LinearLayout(callerIdActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(params);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackgroundColor(XMLAttributes.getInstance(callerIdActivity).dialogBackgroundColor);

        TextView titleView = createTitleView(callerIdActivity, Strings.getInstance().singleLineDialogTitle);
        parentLayout.addView(titleView);

        final EditText editText = new EditText(callerIdActivity);
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DimensionUtils.dpToPx(15, callerIdActivity);
        // Margins are 15dp on the sides, 10dp above and 20dp below, before the button row.
        editTextParams.setMargins(margin, DimensionUtils.dpToPx(10, callerIdActivity), margin, DimensionUtils.dpToPx(20, callerIdActivity));
        editText.setLayoutParams(editTextParams);
        DimensionUtils.setBackground(editText, createStrokedBackground(callerIdActivity));

        int eTPadding = DimensionUtils.dpToPx(10, callerIdActivity);
        editText.setPadding(eTPadding, eTPadding, eTPadding, eTPadding);
        editText.setTextColor(XMLAttributes.getInstance(callerIdActivity).dialogTextColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

        // Single-line mode keeps the field to one row and stops Enter from inserting a newline.
        editText.setSingleLine(true);
        editText.setHint(Strings.getInstance().singleLineDialogHint);
        parentLayout.addView(editText);

        LinearLayout btnLayout = createButtonRow(callerIdActivity);
        btnLayout.addView(createDefaultButton(callerIdActivity));
        btnLayout.addView(createLabeledButton(callerIdActivity, Strings.getInstance().buttonSubmit));

        parentLayout.addView(btnLayout);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(parentLayout);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        d.show();
        Button btnDefault = (Button) btnLayout.getChildAt(0);
        Button btnSubmit = (Button) btnLayout.getChildAt(1);
        btnDefault.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                d.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(callback != null){
                    callback.onInput(d, editText.getText().toString());
                }

            }
        });
    }

    /**
     * Padding is 15dp on the left, top and right but zero at the bottom, so the gap under the
     * title comes from the next view's top margin (10dp for the inputs, 20dp for the rating bar,
     * 10dp of padding for the overlay message). The text size uses dip units, while buttons use
     * setTextSize(float), which means sp.
     */
    public static TextView createTitleView(Context context, String title)
    {
        TextView titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int titlePadding = DimensionUtils.dpToPx(15, context);
        titleView.setPadding(titlePadding, titlePadding, titlePadding, 0);
        titleView.setText(title);
        titleView.setTextColor(XMLAttributes.getInstance(context).dialogTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).titleTextSize);
        return titleView;
    }

    /**
     * A horizontal row with a fixed height of 60dp. Its buttons use width 0 and weight 1, so two
     * buttons split the row equally regardless of the length of their text.
     */
    public static LinearLayout createButtonRow(Context context)
    {
        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx( 60, context)));
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        return btnLayout;
    }

    /**
     * Makes the neutral button, always labelled from buttonCancel and re-cased to one capital
     * followed by lower case, so "CANCEL" shows as "Cancel". buttonCancel must be non-empty,
     * because substring(0, 1) on an empty string throws StringIndexOutOfBoundsException. The
     * background is a state drawable built from defaultButtonColor run through adjustColor with
     * 0.8 and from the plain colour.
     */
    public static Button createDefaultButton(Context context)
    {
        Button btn = new Button(context);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        btnParams.weight = 1;
        btn.setLayoutParams(btnParams);
        DimensionUtils.setBackground(btn, DimensionUtils.createStateDrawable(DimensionUtils.adjustColor(XMLAttributes.getInstance(context).defaultButtonColor, 0.8f), XMLAttributes.getInstance(context).defaultButtonColor));
        btn.setGravity(Gravity.CENTER);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setPadding(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= 14)
        {
            btn.setAllCaps(false);
            btn.setText(Strings.getInstance().buttonCancel.substring(0, 1).toUpperCase(Locale.getDefault())
                    + Strings.getInstance().buttonCancel.substring(1).toLowerCase(Locale.getDefault()));
        } else
        {
            btn.setText(Strings.getInstance().buttonCancel.substring(0, 1).toUpperCase(Locale.getDefault())
                    + Strings.getInstance().buttonCancel.substring(1).toLowerCase(Locale.getDefault()));
        }
        btn.setTextColor(XMLAttributes.getInstance(context).defaultButtonTextColor);
        btn.setTextSize(XMLAttributes.getInstance(context).buttonTextSize);
        return btn;
    }

    /**
     * Makes the action button with a caller-supplied label, up to two lines and ellipsized at the
     * end, in actionButtonColor and actionButtonTextColor. The same casing rule turns "SET
     * REMINDER" into "Set reminder". A null label throws NullPointerException and an empty one
     * throws StringIndexOutOfBoundsException.
     */
    public static Button createLabeledButton(Context context, String label)
    {
        Button btn = new Button(context);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        btnParams.weight = 1;
        btn.setLayoutParams(btnParams);
        DimensionUtils.setBackground(btn, DimensionUtils.createStateDrawable(DimensionUtils.adjustColor(XMLAttributes.getInstance(context).actionButtonColor, 0.8f), XMLAttributes.getInstance(context).actionButtonColor));
        btn.setGravity(Gravity.CENTER);
        btn.setMaxLines(2);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        // TextView's minimum height and View's minimum height are separate constraints, so both
        // are cleared. Together with zero padding and no font padding, this leaves the 60dp row
        // height to the label alone.
        btn.setMinHeight(0);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setMinimumHeight(0);
        btn.setPadding(0, 0, 0, 0);
        btn.setIncludeFontPadding(false);
        if (Build.VERSION.SDK_INT >= 14)
        {
            btn.setAllCaps(false);
            btn.setText(label.substring(0, 1).toUpperCase(Locale.getDefault())
                    + label.substring(1).toLowerCase(Locale.getDefault()));
        } else
        {
            btn.setText(label.substring(0, 1).toUpperCase(Locale.getDefault())
                    + label.substring(1).toLowerCase(Locale.getDefault()));
        }
        btn.setTextColor(XMLAttributes.getInstance(context).actionButtonTextColor);
        btn.setTextSize(XMLAttributes.getInstance(context).buttonTextSize);
        return btn;
    }

    /**
     * Opens a 24-hour picker preset to the current hour and minute. It reports through
     * TimeCallback how many milliseconds lie between the moment the picker opened and the chosen
     * clock time. A time earlier than the opening moment is pushed into the next day.
     */
    private static void showTimePicker(Context context, final TimeCallback callback)
    {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // startTime is the same Calendar that was read above, so the delay is measured from when
        // the picker opened, not from when the user confirms.
        final Calendar startTime = calendar;

        timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute)
            {
                // c keeps today's date and the current seconds and milliseconds; only the hour and
                // minute are replaced. Example: opened at 14:20:30 and set to 14:50 at 14:21:10
                // gives c = 14:50:10, so the delay is 1,780,000 ms.
                Calendar c = Calendar.getInstance();

                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                long timeDiff = c.getTimeInMillis() - startTime.getTimeInMillis();
                // Example: opened at 22:00:00 and set at once to 06:00 gives -57,600,000 ms.
                // Adding 86,400,000 yields 28,800,000 ms, which is eight hours.
                if(timeDiff < 0){
                    // picked time already passed today, so it is meant for tomorrow
                    timeDiff = (24 * 60 * 60 * 1000) + timeDiff;
                }
                Logger.d(TAG, "timeDiff " + timeDiff);
                if (callback != null)
                {
                    callback.onTimeSelected(timeDiff);
                }
                timePicker.dismiss();

            }
        }, hour, minute, true);//Yes 24 hour time
        timePicker.setTitle(Strings.getInstance().timePickerTitle);

        timePicker.show();
    }

    /**
     * The chosen delay in milliseconds goes to onReminderSet, and Set only closes the dialog
     * once a delay exists.
     */
    public static void showReminderDialog(final CallerIdActivity callerIdActivity, final ReminderCallback callback)
    {
        // Resetting before the dialog is built means a value left by an earlier reminder dialog
        // cannot make Set accept right away.
        selectedReminderDelay = 0;
        final Dialog d = new Dialog(callerIdActivity);
        LinearLayout parentLayout = new LinearLayout(callerIdActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(params);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackgroundColor(XMLAttributes.getInstance(callerIdActivity).dialogBackgroundColor);
        parentLayout.addView(createTitleView(callerIdActivity, Strings.getInstance().reminderTitle));

        // The labels are added in an order that matches the switch below: positions 0 to 3 map to
        // 300,000 ms, 1,800,000 ms, 3,600,000 ms and the time picker.
        ArrayList<String> labelList = new ArrayList<>();
        labelList.add(Strings.getInstance().reminderOptionFiveMinutes);
        labelList.add(Strings.getInstance().reminderOptionThirtyMinutes);
        labelList.add(Strings.getInstance().reminderOptionOneHour);
        labelList.add(Strings.getInstance().reminderOptionCustomTime);

        WICAdapter wicAdapter = new WICAdapter(callerIdActivity, labelList);
        final ListView view = new ListView(callerIdActivity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DimensionUtils.dpToPx(15, callerIdActivity), 0, 0);

        // A gradient with three black stops draws as a solid black line. It is used as the 1dp
        // divider between options.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {Color.BLACK, Color.BLACK, Color.BLACK});

        view.setDivider(gd);
        view.setDividerHeight(DimensionUtils.dpToPx(1, callerIdActivity));
        view.setBackgroundColor(XMLAttributes.getInstance(callerIdActivity).dialogBackgroundColor);
        view.setAdapter(wicAdapter);

        // Lets focusable widgets inside the adapter's rows take focus and input, instead of the
        // ListView taking every row click itself.
        view.setItemsCanFocus(true);
        // The adapter calls this listener with the tapped position and label. It moves the radio
        // check and updates the shared delay that the Set button reads.
        wicAdapter.optionListener = new WICAdapter.WicOptionListener() {
            @Override
            public void onOptionSelected(int position, String label) {
                // Looks up the radio button by id 2000 inside each row, checks the one whose child
                // index equals position and unchecks the rest. getChildAt counts visible rows, so
                // child index and adapter position match when the list shows its first row at the
                // top.
                for (int i=0; i<view.getChildCount(); i++) {
                    RadioButton checkRadioButton = (RadioButton) view.getChildAt(i).findViewById(2000);
                    if (position == i){
                        checkRadioButton.setChecked(true);
                    }
                    else{
                        checkRadioButton.setChecked(false);
                    }
                }
                switch (position){
                    case 0:
                    {
                        // The int products here (300,000, 1,800,000 and 3,600,000) are far below
                        // Integer.MAX_VALUE, so nothing overflows before the value widens to long.
                        selectedReminderDelay = 5 * 60 * 1000;
                        break;
                    }
                    case 1:
                    {
                        selectedReminderDelay = 30 * 60 * 1000;
                        break;
                    }
                    case 2:
                    {
                        selectedReminderDelay = 60 * 60 * 1000;
                        break;
                    }
                    case 3:
                    {
                        // Cleared before the picker opens, so a preset chosen earlier no longer
                        // applies and Set stays inert until onTimeSet supplies a delay.
                        selectedReminderDelay = 0;
                        showTimePicker(callerIdActivity, new TimeCallback()
                        {
                            @Override
                            public void onTimeSelected(long delay)
                            {
                                // Written later from the picker's own listener. This is the only
                                // way the custom option gives Set a non-zero value.
                                selectedReminderDelay = delay;
                            }
                        });
                        break;
                    }
                }
            }
        };


        parentLayout.addView(view, layoutParams);

        LinearLayout btnLayout = createButtonRow(callerIdActivity);
        btnLayout.addView(createDefaultButton(callerIdActivity));
        btnLayout.addView(createLabeledButton(callerIdActivity, Strings.getInstance().buttonSetReminder));

        parentLayout.addView(btnLayout);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(parentLayout);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        d.show();
        Button btnCancel = (Button) btnLayout.getChildAt(0);
        Button btnSet = (Button) btnLayout.getChildAt(1);
        // Cancel calls onCancel before dismissing and leaves selectedReminderDelay alone. The next
        // showReminderDialog call resets it.
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(callback != null){
                    callback.onCancel();
                }
                d.dismiss();
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Zero means no option has produced a delay yet, so the dialog stays open and no
                // callback fires. For the custom option the value only arrives once the time
                // picker's onTimeSet runs. If the picker is closed without setting a time, the
                // value stays zero.
                if(selectedReminderDelay != 0){
                    if(callback != null){
                        callback.onReminderSet(selectedReminderDelay);
                    }
                    d.dismiss();
                }

            }
        });
    }

    /**
     * Shows the page at link in a WebView with JavaScript enabled, inset 25dp from the top and
     * sides and 50dp from the bottom of a full-screen transparent dialog. A close image pinned to
     * the top-right corner dismisses the dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void showWebDialog(final CallerIdActivity callerIdActivity, String link)
    {
        final Dialog d = new Dialog(callerIdActivity);

        RelativeLayout parentLayout = new RelativeLayout(callerIdActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentLayout.setLayoutParams(params);
        parentLayout.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout webViewLayout = new RelativeLayout(callerIdActivity);
        RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = DimensionUtils.dpToPx(25, callerIdActivity);
        wvParams.setMargins(margin, margin, margin, DimensionUtils.dpToPx(50, callerIdActivity));
        webViewLayout.setLayoutParams(wvParams);
        WebView wv = new WebView(callerIdActivity);
        RelativeLayout.LayoutParams wvLParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        wv.setLayoutParams(wvLParams);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.loadUrl(link);
        // Returning true after view.loadUrl(url) keeps every link the page follows inside this
        // WebView instead of handing the URL to another app.
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        wv.loadUrl(link);


        webViewLayout.addView(wv);


        parentLayout.addView(webViewLayout);

        ImageView iv = new ImageView(callerIdActivity);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        Bitmap exitBtnBitmap = ResourceUtils.getBitmap(callerIdActivity, 43);
        // The close image sits half of the 25dp inset from the top and right edges; at density 2.0
        // that is 50px / 2 = 25px.
        ivParams.setMargins(0, DimensionUtils.dpToPx(25, callerIdActivity) / 2, DimensionUtils.dpToPx(25, callerIdActivity) / 2, 0);
        iv.setLayoutParams(ivParams);
        iv.setImageBitmap(exitBtnBitmap);
        iv.setClickable(true);
        // Added after webViewLayout, so RelativeLayout draws it above the WebView and it gets
        // touches first where the two overlap.
        parentLayout.addView(iv);
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                d.dismiss();
            }
        });

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(parentLayout);
        // A transparent window background replaces the default dialog frame, so the areas around
        // the inset show what lies behind the dialog.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = d.getWindow();
        // copyFrom keeps the window's existing attributes. Only width and height are replaced,
        // with the screen size in pixels.
        lp.copyFrom(window.getAttributes());
        lp.width = DimensionUtils.getScreenWidth(callerIdActivity);
        lp.height = DimensionUtils.getScreenHeight(callerIdActivity);


        window.setAttributes(lp);

        d.show();
    }


    /**
     * The delay passed to onReminderSet is in milliseconds.
     */
    public interface ReminderCallback
    {
        /**
         * onCancel is called only from the Cancel button, before dismissal. Closing the dialog any
         * other way, such as with the back key, calls neither method.
         */
        void onReminderSet(long delay);
        void onCancel();
    }

    public interface SMSCallback
    {
        void onSmsChosen(String smsText);
        void onCancel();
    }

    /**
     * Receives the delay in milliseconds from the picker opening to the chosen clock time, moved
     * to the next day when that time had already passed.
     */
    public interface TimeCallback
    {
        void onTimeSelected(long delay);
    }

    /**
     * Shows a title, the fixed overlayMessage text and cancel/confirm buttons centred on a padded,
     * dimmed full-screen FrameLayout. With useWindow, the overlay goes straight to the
     * WindowManager and either button removes it at once. Otherwise it is added to parent with a
     * 250ms fade-in and fades out before removal. Confirm starts the removal and then calls
     * onConfirmed without waiting for the fade.
     */
    public static void showInfoOverlay(final Context context, String title, final ConfirmCallback confirmCallback, final RelativeLayout parent, final boolean useWindow)
    {
        final FrameLayout overlay = new FrameLayout(context);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(DimensionUtils.adjustColor(Color.BLACK, 0.5f));
        // The 20dp padding keeps the card away from the screen edges; the card is centred through
        // overlayParams.
        int overlayPadding = DimensionUtils.dpToPx(20, context);
        overlay.setPadding(overlayPadding, overlayPadding, overlayPadding, overlayPadding);

        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        overlayParams.gravity = Gravity.CENTER;

        LinearLayout parentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setBackgroundColor(XMLAttributes.getInstance(context).dialogBackgroundColor);
        // Centres the title, the message and the button row horizontally within the card.
        parentLayout.setGravity(Gravity.CENTER);

        parentLayout.addView(createTitleView(context, title));

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvParams);
        int tvPadding = DimensionUtils.dpToPx(15, context);
        tv.setPadding(tvPadding, DimensionUtils.dpToPx(10, context), tvPadding, tvPadding);
        tv.setText(Strings.getInstance().overlayMessage);
        tv.setTextColor(XMLAttributes.getInstance(context).dialogTextColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).messageTextSize);
        parentLayout.addView(tv);

        LinearLayout btnLayout = createButtonRow(context);
        btnLayout.addView(createDefaultButton(context));
        btnLayout.addView(createLabeledButton(context, Strings.getInstance().buttonConfirm));

        parentLayout.addView(btnLayout);

        final WindowManager wm;
        if (useWindow)
        {
            // shown as a system window on top of everything
            overlay.addView(parentLayout, overlayParams);
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // A MATCH_PARENT window of TYPE_SYSTEM_ERROR sits above ordinary app windows.
            // FLAG_NOT_FOCUSABLE leaves key input with the window below, and FLAG_SHOW_WHEN_LOCKED
            // with FLAG_DISMISS_KEYGUARD lets it show over the lock screen.
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSPARENT);
            wmParams.gravity = Gravity.CENTER;

            try
            {
                // Any IllegalStateException from removal is only logged, and the method goes on to
                // addView.
                if (overlay.getParent() != null)
                {
                    wm.removeView(overlay);
                }
            }
            catch (IllegalStateException ise)
            {
                ise.printStackTrace();
                Logger.e(TAG, "Adding reminderLayout to reminderWm", ise);
            }

            try
            {
                // Only IllegalStateException is caught here. Other runtime exceptions from
                // addView, such as WindowManager.BadTokenException, reach the caller.
                wm.addView(overlay, wmParams);
            }
            catch (IllegalStateException ise)
            {
                ise.printStackTrace();
                Logger.e(TAG, "reminderLayout already added to reminderWm", ise);
            }
        }
        else
        {
            overlay.addView(parentLayout, overlayParams);
            // wm stays null in this mode. The button handlers check useWindow before they touch
            // it.
            wm = null;

            // A tap anywhere on the overlay that is not on a button fades it to alpha 0 over 250ms
            // and removes it from parent in the end callback. This includes the title and message,
            // which do not consume clicks.
            overlay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ViewAnimator vas = ViewAnimator.animate(overlay, "alpha", new float[]{0.0F});
                    vas.setEndCallback(new AnimatorCallbacks.AnimationEndCallback(){
                        @Override
                        public void onAnimationEnd(){
                            parent.removeView(overlay);
                        }
                    });
                    vas.setDuration(250L).start();
                }
            });

            // The overlay is attached only when parent is non-null. Alpha is set to 0 before the
            // animation to 1, so the first frame is not drawn fully opaque.
            if(parent != null){
                parent.addView(overlay);
                ViewCompat.setAlpha(overlay, 0.0F);
                ViewAnimator.animate(overlay, "alpha", new float[]{1.0F}).setDuration(250L).start();
            }


        }

        // Child 0 is the cancel-labelled button from createDefaultButton and child 1 is the
        // confirm button, matching the addView order above.
        Button btnBack = (Button) btnLayout.getChildAt(0);
        Button btnEnable = (Button) btnLayout.getChildAt(1);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In window mode the overlay is removed at once. removeView throws
                // IllegalArgumentException when the view is not attached to the window manager;
                // that case, like IllegalStateException, is only printed.
                if(useWindow){
                    try
                    {
                        if (wm != null && overlay != null)
                        {
                            wm.removeView(overlay);
                        }
                    } catch (IllegalStateException ise)
                    {
                        ise.printStackTrace();
                    } catch (IllegalArgumentException iae)
                    {
                        iae.printStackTrace();
                    }
                } else{
                    ViewAnimator vas = ViewAnimator.animate(overlay, "alpha", new float[]{0.0F});
                    vas.setEndCallback(new AnimatorCallbacks.AnimationEndCallback(){
                        @Override
                        public void onAnimationEnd(){
                            parent.removeView(overlay);
                        }
                    });
                    vas.setDuration(250L).start();
                }

            }
        });
        btnEnable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(useWindow){
                    try
                    {
                        if (wm != null && overlay != null)
                        {
                            wm.removeView(overlay);
                        }
                    }
                    catch (IllegalStateException ise)
                    {
                        ise.printStackTrace();
                    }
                    catch (IllegalArgumentException iae)
                    {
                        iae.printStackTrace();
                    }
                } else{
                    ViewAnimator vas = ViewAnimator.animate(overlay, "alpha", new float[]{0.0F});
                    vas.setEndCallback(new AnimatorCallbacks.AnimationEndCallback(){
                        @Override
                        public void onAnimationEnd(){
                            parent.removeView(overlay);
                        }
                    });
                    vas.setDuration(250L).start();
                }


                // Runs right after removal starts. In the fade path the overlay is still on screen
                // while onConfirmed executes.
                if(confirmCallback != null){
                    confirmCallback.onConfirmed();
                }
            }
        });
    }

    /**
     * Fired only by the confirm button of showInfoOverlay, after its removal has started.
     */
    public interface ConfirmCallback{
        void onConfirmed();
    }
}
