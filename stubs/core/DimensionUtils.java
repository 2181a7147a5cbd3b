// Stand-in for the caller-ID SDK, which no registry serves: view, colour and network helpers.
package core;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

public class DimensionUtils {
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void assignViewId(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static NetworkInfo.State getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null ? info.getState() : NetworkInfo.State.DISCONNECTED;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Scales the colour's red, green and blue by factor. */
    public static int adjustColor(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)), Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    public static int darkenColor(int color, float factor) {
        return adjustColor(color, factor);
    }

    public static GradientDrawable createStateDrawable(int pressedColor, int normalColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}},
                new int[] {pressedColor, normalColor}));
        return drawable;
    }

    public static StateListDrawable createPressedDrawable(int pressedColor, int normalColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[] {}, new ColorDrawable(normalColor));
        return drawable;
    }

    public static StateListDrawable createColorSelector(String pressedColor, String normalColor) {
        return createPressedDrawable(Color.parseColor(pressedColor), Color.parseColor(normalColor));
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void setRippleBackground(Context context, View view, boolean borderless) {
        TypedValue value = new TypedValue();
        int attr = borderless ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground;
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            view.setBackgroundResource(value.resourceId);
        }
    }

    public static void applyTouchFeedback(Context context, View view) {
        setRippleBackground(context, view, false);
    }

    public static void styleClickableView(Context context, View view, boolean borderless) {
        view.setClickable(true);
        setRippleBackground(context, view, borderless);
    }

    public static void tintImage(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void tintImageView(ImageView view, int color) {
        tintImage(view, color);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static String formatPhoneNumber(Context context, String phoneNumber, com.calldorado.data.Search search) {
        return common.DimensionUtils.formatPhoneNumber(context, phoneNumber, search);
    }
}
