package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the not-served Fabric SDK: a no-op, because crash reporting is not rebuilt here.
 * Only the members this app calls.
 */
public class Fabric {

    private Fabric() {
    }

    /** Accepts the kits and starts nothing. */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
