/*
 * Keeps caller details and drives the layout's expand/collapse state through the shared expanded
 * flag, toggleImage, contactView and quickActionView. Setters store values and forward them to
 * contactView when it is non-null. setCallerName with a non-default name schedules a one-shot
 * expansion on the next layout of backgroundLayout. ToggleImagePlacer builds and positions
 * toggleImage after layout and wires its click to flip between the two states, so it has to run
 * before anything that touches toggleImage. The dialog helpers remove the SMS or reminder window
 * and, on a confirmed choice, close the WicController and report the action.
 */
package com.calldorado.android.ui.wic.new_test_version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.ActionReporter;
import common.DimensionUtils;
import common.Logger;
import common.ReminderTask;
import common.ResourceUtils;
import common.TextResources;
import common.ToggleAnimator;
import common.ViewProxy;
import common.WicController;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.wic.DialogLayout;
import com.calldorado.android.ui.wic.WIContactView;
import com.calldorado.data.Search;
import com.calldorado.ui.Dialogs.DialogHandler;
import com.calldorado.ui.QuickActionView;

/**
 * Layout holding a contact view, a quick-action row and a round toggle image that switches between
 * expanded and collapsed states. The nested helper classes read and write its package-private
 * fields directly.
 */
public class WICLayoutNewEdition extends FrameLayout {

  /**
   * Log tag, also used by ToggleImagePlacer for its position messages.
   */
  static final String TAG = WICLayoutNewEdition.class.getSimpleName();
  /**
   * Both expand paths write this into the layout params as the height, with the width forced to
   * MATCH_PARENT; the collapse paths leave the params unchanged.
   */
  public int collapsedHeight;
  /**
   * Set true by the setCallerName layout listener and flipped by the toggle click;
   * CollapseOnLayoutListener hides the views but leaves this flag as it is.
   */
  boolean expanded;
  Context context;
  FrameLayout backgroundLayout;
  /**
   * Each dialog is paired with the window manager below, and every helper removes a dialog only
   * when both it and its manager are non-null.
   */
  DialogLayout smsDialog, reminderDialog;
  WindowManager smsWindowManager, reminderWindowManager;
  ImageView toggleImage;
  WIContactView contactView;
  QuickActionView quickActionView;
  /**
   * ToggleImagePlacer unregisters itself from this view's tree observer, so it has to be
   * registered on this view.
   */
  WICLayoutNewEdition anchorView;
  Search search;
  String callerPhoneNumber;
  private String callerName;
  private boolean fadeAnimationOnCallerName;
  private String callerDescription;
  private Bitmap contactImage;

  /**
   * Sets the background to the drawable named in the app's meta-data, or to the theme color
   *
   * @param ctx A context
   */
  private void setBackgroundImgOrColor(Context ctx) {

    ApplicationInfo ai = null;
    try {
      ai = ctx.getPackageManager()
          .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String bgProfile = ai.metaData.getString("com.calldorado.bgprofile");
    if (bgProfile != null) {
      ImageView imageView = new ImageView(ctx);
      imageView.setLayoutParams(
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT));
      int imageRes = getResources()
          .getIdentifier(bgProfile, "drawable", ctx.getPackageName());
      imageView.setImageResource(imageRes);
      // The image fills backgroundLayout and CENTER_CROP keeps its aspect ratio, trimming
      // whichever edges overflow.
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      backgroundLayout.addView(imageView);
    } else {
      // The theme color is used only when the meta-data holds no background profile entry.
      backgroundLayout.setBackgroundColor(XMLAttributes.getInstance(ctx).themeColor);
    }
  }

  public void setCallerDescription(final String description) {
    Logger.debug(TAG, "setCallerDescription " + description);
    // Only stored for getCallerDescription; contactView is handed the current name, not the
    // description.
    callerDescription = description;
    if (contactView != null) {
      contactView.setName(callerName);
    }
  }

  public void setFadeAnimationOnCallerName(boolean fadeAnimationOnCallerName) {
    this.fadeAnimationOnCallerName = fadeAnimationOnCallerName;
  }

  public void setContactImage(Bitmap contactImage) {
    this.contactImage = contactImage;
  }

  public void setCallerName(String name) {
    callerName = name;
    if (contactView != null) {
      contactView.setName(name);

    }
    // Expansion and refresh happen only when the name differs from the default placeholder; equals
    // is called on the default, so a null name also counts as different.
    if (!TextResources.getInstance().defaultCallerName.equals(name)) {
      // Once expanded, no further expansion listener is queued.
      if (!expanded) {

        // Expansion waits for backgroundLayout's next layout pass so the params are changed on a
        // laid-out view; two calls before that pass queue two listeners, because expanded is set
        // only inside the listener.
        backgroundLayout.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                // Set first, so setCallerName calls made after this pass skip scheduling.
                expanded = true;

                toggleImage.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = collapsedHeight;

                setLayoutParams(lp);
                invalidate();

                contactView.setWicContactView(true);
                quickActionView.setVisibility(VISIBLE);
                ToggleAnimator.animate(toggleImage, true);

                invalidate();
                // The listener removes itself, so each registration expands only once.
                backgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              }
            });
      }
      // The contact view is refreshed for any non-default name, whether or not an expansion was
      // scheduled.
      if (contactView != null) {
        contactView.refresh();
      }
    }
    Logger.debug(TAG, "setCallerName " + name);
  }

  public String getCallerName() {
    return callerName;
  }

  public String getCallerDescription() {
    return callerDescription;
  }

  public void setSearch(Search search) {
    this.search = search;

    // Only the first search item is read, and nothing happens until contactView exists.
    if (contactView != null && search != null && Search.hasItems(search)) {
      boolean isBusiness = search.items.get(0).business;
      boolean isSpam = search.items.get(0).spam;

      if (isSpam) {
        // On spam, the toggle's oval background and backgroundLayout both take the spam color,
        // replacing the theme-colored oval that ToggleImagePlacer set; non-spam results leave the
        // colors unchanged.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(XMLAttributes.getInstance(context).spamColor);

        toggleImage.setBackgroundDrawable(drawable);
        backgroundLayout.setBackgroundColor(XMLAttributes.getInstance(context).spamColor);
        Logger.debug(TAG, "Image spam");


      }

      // The number shown comes from the first phone entry of the first item, not from
      // callerPhoneNumber.
      String number = search.items.get(0).phones.get(0).number;

      Logger.debug(TAG, "setSearch isBusiness " + isBusiness
          + ", isSpam " + isSpam
          + ", number " + number);
      contactView.setSearchInfo(isSpam, isBusiness, number);
    }
  }

  public void setCallerPhoneNumber(String callerPhoneNumber) {
    this.callerPhoneNumber = callerPhoneNumber;
    Logger.debug(TAG, "setCallerPhoneNumber " + callerPhoneNumber);
  }

  public void setCallerAddress(String address) {
    Logger.debug(TAG, "setCallerAddress " + address);
    if (contactView != null) {
      contactView.setAddress(address);
    }
  }

  protected WICLayoutNewEdition() {
    super(null);
  }

  /**
   * One-shot collapse run on backgroundLayout's next layout: hides the quick actions and the
   * toggle but keeps the layout params and the expanded flag as they are.
   */
  static final class CollapseOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    WICLayoutNewEdition layout;

    CollapseOnLayoutListener(final WICLayoutNewEdition layout) {
      this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {

      layout.invalidate();

      layout.contactView.setWicContactView(false);
      layout.quickActionView.setVisibility(View.GONE);
      ToggleAnimator.animate(layout.toggleImage, false);
      layout.toggleImage.setVisibility(View.GONE);


      // Removes itself from backgroundLayout's observer, so it must be registered there to run
      // only once.
      layout.backgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
  }

  static final class SmsDialogCallback implements DialogHandler.SMSCallback {

    WICLayoutNewEdition layout;

    SmsDialogCallback(final WICLayoutNewEdition layout) {
      this.layout = layout;
    }

    @Override
    public void onSmsChosen(String message) {
      // Visibility is restored before the dialog window is removed.
      layout.setVisibility(View.VISIBLE);
      // An IllegalStateException from removal is only printed, so closing, reporting and sending
      // still run.
      try {
        if (layout.smsWindowManager != null && layout.smsDialog != null) {
          layout.smsWindowManager.removeView(layout.smsDialog);
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      // The controller is closed and the action reported before the SMS to callerPhoneNumber is
      // sent with the chosen message.
      WicController.getInstance(layout.context).close();
      ActionReporter.report(layout.context.getApplicationContext());
      DimensionUtils.sendSms(layout.context, layout.callerPhoneNumber, message);
    }

    @Override
    public void onCancel() {
      // Cancelling restores visibility and removes the dialog, without closing the controller or
      // reporting.
      layout.setVisibility(View.VISIBLE);
      try {
        if (layout.smsWindowManager != null && layout.smsDialog != null) {
          layout.smsWindowManager.removeView(layout.smsDialog);
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  static final class SmsDialogDismissListener implements View.OnClickListener {

    WICLayoutNewEdition layout;

    SmsDialogDismissListener(final WICLayoutNewEdition layout) {
      this.layout = layout;
    }

    @Override
    public void onClick(View v) {
      // Removes the SMS dialog only; unlike the callback, the layout's visibility is not changed
      // here.
      try {
        if (layout.smsWindowManager != null && layout.smsDialog != null) {
          layout.smsWindowManager.removeView(layout.smsDialog);
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  static final class ReminderDialogCallback implements DialogHandler.ReminderCallback {

    WICLayoutNewEdition layout;

    ReminderDialogCallback(final WICLayoutNewEdition layout) {
      this.layout = layout;
    }

    @Override
    public void onReminderSet(long time) {
      // The reminder task receives the number, the chosen time unchanged and the current search
      // before the dialog is taken down.
      new ReminderTask(layout.context, layout.callerPhoneNumber, time, layout.search).execute();
      layout.setVisibility(View.VISIBLE);
      try {
        if (layout.reminderWindowManager != null && layout.reminderDialog != null) {
          layout.reminderWindowManager.removeView(layout.reminderDialog);
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      // The same close-and-report step as a chosen SMS, run only when a reminder is set.
      WicController.getInstance(layout.context).close();
      ActionReporter.report(layout.context.getApplicationContext());
    }

    @Override
    public void onCancel() {
      // Cancelling restores visibility and removes the dialog, without closing the controller or
      // reporting.
      layout.setVisibility(View.VISIBLE);
      try {
        if (layout.reminderWindowManager != null && layout.reminderDialog != null) {
          layout.reminderWindowManager.removeView(layout.reminderDialog);
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  static final class ReminderDialogDismissListener implements View.OnClickListener {

    WICLayoutNewEdition layout;

    ReminderDialogDismissListener(final WICLayoutNewEdition layout) {
      this.layout = layout;
    }

    @Override
    public void onClick(View v) {
      // Removes the reminder dialog only; the layout's visibility is not changed.
      try {
        if (layout.reminderWindowManager != null && layout.reminderDialog != null) {
          layout.reminderWindowManager.removeView(layout.reminderDialog);
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs once after layout to create the round toggle button, place it near the bottom centre and
   * attach the expand/collapse click handler.
   */
  static final class ToggleImagePlacer implements ViewTreeObserver.OnGlobalLayoutListener {

    WICLayoutNewEdition layout;

    ToggleImagePlacer(final WICLayoutNewEdition layout) {
      this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {


      // yPos ends up as height minus 20dp and xPos as half the width; both are only logged.
      // Example: height 600px at density 2 gives yPos 560.
      int yPos = 20;
      int xPos = layout.getWidth() / 2;
      yPos = layout.getHeight() - (DimensionUtils.convertDpToPx(yPos, layout.context));


      Logger.debug(WICLayoutNewEdition.TAG, "X: " + xPos + ", Y:" + yPos);


      // 14dp of padding on every side of the bitmap; at density 2 that is 28px per side.
      int imageSize = 14;
      int padding = (DimensionUtils.convertDpToPx(imageSize, layout.context));
      ViewGroup.LayoutParams rlParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // A new ImageView replaces any earlier toggleImage reference each time this runs.
      layout.toggleImage = new ImageView(layout.context);
      layout.toggleImage.setImageBitmap(ResourceUtils.getBitmap(layout.context, 11));
      layout.toggleImage.setPadding(padding, padding, padding, padding);

      GradientDrawable shape = new GradientDrawable();
      shape.setShape(GradientDrawable.OVAL);
      shape.setColor(XMLAttributes.getInstance(layout.context).themeColor);
      layout.toggleImage.setBackgroundDrawable(shape);

      // Added with WRAP_CONTENT and no gravity, so it starts at the top-left corner and is moved
      // only by the translations below.
      layout.addView(layout.toggleImage, rlParams);


      // The new view has not been laid out yet, so its width reads 0 here.
      Logger.debug(WICLayoutNewEdition.TAG, "imv.getWidth()/2 " + layout.toggleImage.getWidth() / 2);


      // Translations go through the proxy where the platform requires it
      float translationX = (float) (layout.getWidth() / 2) - DimensionUtils.convertDpToPx(20, layout.context);
      if (ViewProxy.needsProxy) {
        ViewProxy.wrap(layout.toggleImage).setTranslationX(translationX);
      } else {
        layout.toggleImage.setTranslationX(translationX);
      }
      float translationY = (float) (layout.getHeight()) - DimensionUtils.convertDpToPx(40, layout.context);
      if (ViewProxy.needsProxy) {
        ViewProxy.wrap(layout.toggleImage).setTranslationY(translationY);
      } else {
        layout.toggleImage.setTranslationY(translationY);
      }

      DimensionUtils.prepareViewForTouch(layout.toggleImage);

      layout.toggleImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Collapsing hides the quick actions but keeps the toggle visible and the layout params
          // unchanged.
          if (layout.expanded) {

            layout.contactView.setWicContactView(false);
            layout.quickActionView.setVisibility(View.GONE);
            ToggleAnimator.animate(layout.toggleImage, false);

            layout.expanded = false;

          } else {
            // Expanding repeats the setCallerName expansion: full width, collapsedHeight, contact
            // view switched on and quick actions shown.
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = layout.collapsedHeight;

            layout.setLayoutParams(lp);
            layout.invalidate();

            layout.contactView.setWicContactView(true);
            layout.quickActionView.setVisibility(View.VISIBLE);
            ToggleAnimator.animate(layout.toggleImage, true);

            layout.expanded = true;


          }
        }
      });
      // Removal is from anchorView's observer; if the placer were registered on another view it
      // would run on every layout and add another toggle image each time.
      layout.anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
  }
}
