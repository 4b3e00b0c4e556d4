package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the not-served Crashlytics kit: a no-op, because crash reporting is not rebuilt
 * here. Only the members this app calls.
 */
public class Crashlytics extends Kit {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    /** Forces a crash, as a test crash from the menu would. */
    public void crash() {
        throw new RuntimeException("This is a forced crash");
    }

    /** Nothing is reported. */
    public static void logException(Throwable throwable) {
    }
}
