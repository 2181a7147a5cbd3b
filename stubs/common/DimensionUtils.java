// Stand-in for the caller-ID SDK, which no registry serves: view, network, contact and message helpers.
package common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;

import com.calldorado.data.Item;
import com.calldorado.data.Search;

public class DimensionUtils {
    public static int dpToPx(int dp, Context context) {
        return core.DimensionUtils.dpToPx(dp, context);
    }

    public static int convertDpToPx(int dp, Context context) {
        return dpToPx(dp, context);
    }

    public static String formatPhoneNumber(Context context, String phoneNumber, Search search) {
        return phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9+]", "");
    }

    public static void generateViewId(View view) {
        core.DimensionUtils.assignViewId(view);
    }

    public static boolean isNetworkConnected(Context context) {
        return core.DimensionUtils.isNetworkConnected(context);
    }

    public static NetworkInfo.State getNetworkState(Context context) {
        return core.DimensionUtils.getNetworkState(context);
    }

    public static String getAppLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static void tintView(ImageView view, int color) {
        core.DimensionUtils.tintImage(view, color);
    }

    public static void prepareIcon(Context context, ImageView icon) {
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public static void styleIcon(Context context, ImageView icon, boolean clickable) {
        icon.setClickable(clickable);
        if (clickable) {
            core.DimensionUtils.setRippleBackground(context, icon, true);
        }
    }

    public static void prepareViewForTouch(View view) {
        view.setClickable(true);
        view.setFocusable(true);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return core.DimensionUtils.toDrawable(context, bitmap);
    }

    public static void sendSms(Context context, String phoneNumber, String message) {
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
    }

    /** Opens the contacts app's insert screen for the item's name and number; an activity hears back under request 888. */
    public static void saveContact(Context context, Item item) {
        String number = item.phones != null && !item.phones.isEmpty() ? item.phones.get(0).number : null;
        insertContact(context, item, number, 888);
    }

    /** The same screen for a number that is already a contact; an activity hears back under request 889. */
    public static void addToContacts(Context context, Item item, String number) {
        insertContact(context, item, number, 889);
    }

    private static void insertContact(Context context, Item item, String number, int requestCode) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.NAME, item != null ? item.name : null)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number);
        try {
            if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException e) {
            // No contacts app on this machine.
        }
    }
}
