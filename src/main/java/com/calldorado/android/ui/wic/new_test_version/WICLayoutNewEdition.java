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

import common.Logger;
import common.TextResources;
import common.ToggleAnimator;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.wic.DialogLayout;
import com.calldorado.android.ui.wic.WIContactView;
import com.calldorado.data.Search;
import com.calldorado.ui.QuickActionView;

/**
 * Layout holding a contact view, a quick-action row and a round toggle image that switches between
 * expanded and collapsed states. The helper classes WICLayoutNewEdition$1 to $6 read and write its
 * package-private fields directly.
 */
public class WICLayoutNewEdition extends FrameLayout {

  static final String TAG = WICLayoutNewEdition.class.getSimpleName();
  /**
   * Height given to the layout whenever it expands. Width is set to MATCH_PARENT at the same time.
   */
  public int collapsedHeight;
  /**
   * True while the quick actions are shown. The toggle click handler reads it and flips it.
   */
  boolean expanded;
  Context context;
  FrameLayout backgroundLayout;
  DialogLayout smsDialog, reminderDialog;
  WindowManager smsWindowManager, reminderWindowManager;
  ImageView toggleImage;
  WIContactView contactView;
  QuickActionView quickActionView;
  /**
   * The listener that places the toggle image is registered on this view's tree observer and
   * removes itself from it.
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
    // A drawable named in the meta-data is added as a full-size, center-cropped image. Without
    // one, the theme color fills the background.
    if (bgProfile != null) {
      ImageView imageView = new ImageView(ctx);
      imageView.setLayoutParams(
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT));
      // The meta-data value is looked up as a drawable name in the app's own package.
      int imageRes = getResources()
          .getIdentifier(bgProfile, "drawable", ctx.getPackageName());
      imageView.setImageResource(imageRes);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      backgroundLayout.addView(imageView);
    } else {
      backgroundLayout.setBackgroundColor(XMLAttributes.getInstance(ctx).themeColor);
    }
  }

  public void setCallerDescription(final String description) {
    Logger.debug(TAG, "setCallerDescription " + description);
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
    // Only a name other than the default caller name expands the layout and refreshes the contact
    // view. A null name counts as non-default here.
    if (!TextResources.getInstance().defaultCallerName.equals(name)) {
      if (!expanded) {

        // Expansion waits for the next layout pass of backgroundLayout. The listener removes
        // itself, so it runs once.
        backgroundLayout.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                // Set first so the toggle click handler treats the layout as expanded.
                expanded = true;

                toggleImage.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = LayoutParams.MATCH_PARENT;
                // In the expanded state the width is full and the height is collapsedHeight. The
                // quick actions and the toggle animation show the extra content.
                lp.height = collapsedHeight;

                setLayoutParams(lp);
                invalidate();

                contactView.setWicContactView(true);
                quickActionView.setVisibility(VISIBLE);
                ToggleAnimator.animate(toggleImage, true);

                invalidate();
                backgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              }
            });
      }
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

    // Only the first search item drives the spam and business display.
    if (contactView != null && search != null && Search.hasItems(search)) {
      boolean isBusiness = search.items.get(0).business;
      boolean isSpam = search.items.get(0).spam;

      // A spam caller gets the spam color on both the round toggle and the layout background. For
      // a non-spam caller, the existing colors stay.
      if (isSpam) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(XMLAttributes.getInstance(context).spamColor);

        toggleImage.setBackgroundDrawable(drawable);
        backgroundLayout.setBackgroundColor(XMLAttributes.getInstance(context).spamColor);
        Logger.debug(TAG, "Image spam");


      }

      // Precondition: the first item has at least one phone entry.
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
}
