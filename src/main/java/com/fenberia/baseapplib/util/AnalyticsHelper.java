/*
 * A static gate in front of Firebase Analytics. The shared instance is created lazily by the first
 * setEnabled(true), and every reporting method only logs a warning unless analytics is both
 * enabled and created. Callers therefore need to call setEnabled(context, true) before events or
 * screens are recorded. setEnabled(false) keeps the instance but turns collection off.
 */
package com.fenberia.baseapplib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    // DATA
    private static final String TAG = AnalyticsHelper.class.toString();

    /**
     * Stays null until setEnabled is first called with true, and is never cleared afterwards.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    private static boolean enabled;

    public static void logShareEvent(final String id, final String name, final String category) {
        Logger.logDebug(TAG, "log: " + name + " -> " + category);
        if (enabled && firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            // Recorded under the fixed event name share_image, with id, name and category as item
            // parameters.
            firebaseAnalytics.logEvent("share_image", bundle);
        }
        else {
            Logger.logWarning(TAG, "analytics disabled or null!");
        }
    }

    /**
     * enable or disable analytics gathering
     */
    public static void setEnabled(final Context context, final boolean value) {
        Logger.logDebug(TAG, "setEnabled: " + value);
        // The flag is stored before branching, so it always reflects the latest call even when no
        // instance exists.
        enabled = value;
        if (firebaseAnalytics == null && value) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            // The user id and user_property are both set to the package name, so every install of
            // one app reports the same values.
            firebaseAnalytics.setUserId(context.getPackageName());
            firebaseAnalytics.setUserProperty("user_property", context.getPackageName());
            firebaseAnalytics.setAnalyticsCollectionEnabled(value);
        }
        else
        if (firebaseAnalytics != null) {
            // Later calls only toggle collection on the existing instance.
            firebaseAnalytics.setAnalyticsCollectionEnabled(value);
        }
        else {
            // setEnabled(false) before any instance exists only records the flag.
            Logger.logWarning(TAG, "no firebase object!");
        }
    }

    public static void setCurrentScreen(final Activity activity, final String name, final String view) {
        Logger.logDebug(TAG, "setCurrentScreen: " + name);
        // The view string goes to Firebase as the screen class override.
        if (enabled && firebaseAnalytics != null) {
            firebaseAnalytics.setCurrentScreen(activity, name, view);
        }
        else {
            Logger.logWarning(TAG, "no firebase object!");
        }
    }

}
