package com.fenberia.baseapplib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Utilities for runtime permissions
 */

public class PermissionUtils {

    /**
     * @return true if runtime permissions are supported
     */
    public static boolean isRuntimePermissionSupported() {
        // From API 23 (M) permissions are granted at runtime. Below that they are granted at
        // install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Checks if a permission is granted
     * @param context the {@code Context}.
     * @param permission the permission.
     * @return true if {@code permission} is granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (isRuntimePermissionSupported()) {
            // checkSelfPermission exists only from API 23, so the guard keeps older devices from
            // calling it. Those devices always get true.
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Requests permissions
     * @param activity the {@code Activity}.
     * @param permissions the permissions.
     * @param requestCode the request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions,
                                          int requestCode) {
        if (isRuntimePermissionSupported()) {
            // Below API 23 nothing is requested, so no result callback follows.
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Checks if a permission rationale should be shown.
     * @param activity the {@code Activity}.
     * @param permission the permission.
     * @return true if a permission rationale should be shown.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (isRuntimePermissionSupported()) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * Checks if the user needs to request a permissions.
     * @param activity the {@code Activity}.
     * @param permission the permission.
     * @return true if the user needs to request a permissions.
     */
    public static boolean needsPermissionRequest(Activity activity, String permission) {
        if (isRuntimePermissionSupported()) {
            // A request is needed when the permission is not granted and either it was never
            // requested or a rationale should be shown. Requested, denied and without a rationale
            // gives false. Then only the settings screen can grant it.
            return !hasPermission(activity, permission) &&
                    (!wasPermissionRequested(activity, permission) ||
                            PermissionUtils.shouldShowRationale(activity, permission));
        }
        return false;
    }

    /**
     * Opens the app details screen in Settings to allow the user to manually
     * grant a permission.
     * @param activity the activity
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK makes the settings screen open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Checks if a permission was requested.
     * @param activity the {@code Activity}.
     * @param permission the permission.
     * @return true if the permission was requested.
     */
    public static boolean wasPermissionRequested(Activity activity, String permission) {
        // The flag is keyed by the raw permission name in the default shared preferences. It is
        // false when never stored, and this class only reads it.
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(permission, false);
    }
}
