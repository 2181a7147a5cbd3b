package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility to request and check System permissions for apps targeting Android M (API &gt;= 23).
 */
public final class PermissionHelper {

    /**
     * Callbacks for runtime permission requests.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        /**
         * Called when a set of permissions are granted.
         *
         * @param requestCode the request code of the permission request
         * @param perms   a list of permissions that were granted
         */
        void onPermissionsGranted(int requestCode, List<String> perms);

        /**
         * Called when a set of permissions are denied.
         *
         * @param requestCode the request code of the permission request
         * @param perms   a list of permissions that were denied
         */
        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Request permissions immediately, using native dialog
     *
     * @param activity    activity to use to request permissions
     * @param requestCode request code to track this request
     * @param perms       a set of permissions to be requested
     */
    public static void requestPermissions(Activity activity, int requestCode,
                                          String... perms) {

        // Below API 23 nothing is requested and no result callback will ever arrive, so callers
        // should check hasPermissions first.
        if (Build.VERSION.SDK_INT < 23) {
            // Permissions are always granted pre-M
            Log.e("PermissionHelper", "Should never be requesting permissions on API < 23!");
            return;
        }

        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static void requestPermissions(Fragment fragment, int requestCode,
                                          String... perms) {

        // Same pre-M guard as the Activity overload; no result callback follows.
        if (Build.VERSION.SDK_INT < 23) {
            // Permissions are always granted pre-M
            Log.e("PermissionHelper", "Should never be requesting permissions on API < 23!");
            return;
        }

        // The result goes to the fragment's onRequestPermissionsResult, not the activity's.
        fragment.requestPermissions(perms, requestCode);
    }

    /**
     * Handle the result of a permission request, should be called from the calling Activity's
     * {@link android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}
     * method.
     *
     * @param requestCode  requestCode argument to permission result callback
     * @param permissions  permissions argument to permission result callback
     * @param grantResults grantResults argument to permission result callback
     * @param receivers    receivers of the result; only the first one is notified, if it
     *                     implements PermissionCallbacks.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object... receivers) {

        // permissions and grantResults are read by the same index, so they must be the same
        // length. An empty pair, as delivered when a request is interrupted, triggers neither
        // callback.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // At least one receiver must be passed. Receivers after the first are ignored, and a
        // receiver that is not PermissionCallbacks is told nothing.
        Object object = receivers[0];

        // Report granted permissions, if any.
        if (!granted.isEmpty()) {
            // Notify callbacks
            if (object instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) object;
                // With a mixed result both callbacks fire for the same request code, granted
                // before denied.
                callbacks.onPermissionsGranted(requestCode, granted);
            }
        }

        // Report denied permissions, if any.
        if (!denied.isEmpty()) {
            // Notify callbacks
            if (object instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) object;
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context the calling context
     * @param perms   one ore more permissions, such as {@link Manifest.permission#CAMERA}.
     * @return true if all permissions are already granted, false if at least one permission is not
     * yet granted.
     * @see Manifest.permission
     */
    public static boolean hasPermissions(Context context, String... perms) {
        return hasPermissions(context, Arrays.asList(perms));
    }

    /**
     * An empty list counts as all granted.
     */
    private static boolean hasPermissions(Context context, List<String> perms) {
        // Always return true for SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        for (String perm : perms) {

            // Only permissions that map to an app op are checked
            String op = AppOpsManagerCompat.permissionToOp(perm);
            // Permissions that map to no app op are skipped and count as granted.
            if (!TextUtils.isEmpty(op)) {
                // An app op set to ignored fails the check even when the runtime permission is
                // granted. The package name is fixed and must equal this app's own.
                if (AppOpsManagerCompat.noteProxyOp(context, op, "com.brinefen.keyboard")
                        == AppOpsManagerCompat.MODE_IGNORED) {
                    return false;
                }

                boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) ==
                        PackageManager.PERMISSION_GRANTED);
                if (!hasPerm) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Whether any permission is one for which no rationale should be shown
     *
     * @param activity    activity to check permission rationales.
     * @param permissions list of permissions
     * @return true if at least one permission should not show a rationale.
     * @see android.app.Activity#shouldShowRequestPermissionRationale(String)
     */
    public static boolean shouldShowRationale(Activity activity, List<String> permissions) {

        if (Build.VERSION.SDK_INT < 23) {
            // Permissions are always granted pre-M
            return false;
        }

        // An empty list never reports a permission lacking a rationale.
        if (permissions.size() == 0) {
            return false;
        }

        // Returns true at the first permission with no rationale. The platform also reports no
        // rationale for a permission never requested, so this only signals "don't ask again" after
        // a denial.
        for (String perm : permissions) {
            boolean shouldShowRationale = activity.shouldShowRequestPermissionRationale(perm);
            if (!shouldShowRationale) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any permission is one for which no rationale should be shown
     *
     * @param fragment    fragment to check permission rationales.
     * @param permissions list of permissions
     * @return true if at least one permission should not show a rationale.
     * @see Fragment#shouldShowRequestPermissionRationale(String)
     */
    public static boolean shouldShowRationale(Fragment fragment, List<String> permissions) {

        if (Build.VERSION.SDK_INT < 23) {
            // Permissions are always granted pre-M
            return false;
        }

        if (permissions.size() == 0) {
            return false;
        }

        // Same rule as the Activity overload, asked through the fragment.
        for (String perm : permissions) {
            boolean shouldShowRationale = fragment.shouldShowRequestPermissionRationale(perm);
            if (!shouldShowRationale) {
                return true;
            }
        }
        return false;
    }

    public static boolean openAppSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", "com.brinefen.keyboard", null);
            intent.setData(uri);
            // Callers recognise the return from settings by request code 1011 in onActivityResult.
            activity.startActivityForResult(intent, 1011);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openAppSettings(Fragment fragment) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", "com.brinefen.keyboard", null);
            intent.setData(uri);
            fragment.startActivityForResult(intent, 1011);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
