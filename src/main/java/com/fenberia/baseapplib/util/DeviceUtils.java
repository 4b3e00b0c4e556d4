/*
 * Tells whether the app runs on an emulator by matching the Build fingerprint, model,
 * manufacturer, brand, device and product strings against markers that emulator images report.
 */
package com.fenberia.baseapplib.util;

import android.os.Build;

public class DeviceUtils {

    /**
     * True on the SDK's emulator images, read from the build properties they report.
     */
    public static boolean isEmulator() {
        // Any single match returns true; brand and device must both start with generic to count.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
