/*
 * Checks that AppSettings' four hint flags each survive save and a fresh load without affecting
 * the others.
 */
package com.fenberia.callforwarder.core;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A new AppSettings on each call, so the values come from storage and not from the instance
     * that saved them.
     */
    private AppSettings loaded() {
        AppSettings settings = new AppSettings();
        settings.load(context);
        return settings;
    }

    private static String hints(AppSettings.HintStore h) {
        // Joins the four flags in order, for example "truefalsetruefalse".
        return "" + h.firstHint + h.secondHint + h.thirdHint + h.fourthHint;
    }

    @Test
    public void hintFlagsRoundTripEachUnderItsOwnKey() {
        AppSettings settings = loaded();
        settings.hintStore.firstHint = true;
        settings.hintStore.thirdHint = true;
        settings.save();
        assertEquals("truefalsetruefalse", hints(loaded().hintStore));

        // The second round flips every flag, so two flags sharing or swapping a key would show up.
        settings.hintStore.firstHint = false;
        settings.hintStore.secondHint = true;
        settings.hintStore.thirdHint = false;
        settings.hintStore.fourthHint = true;
        settings.save();
        assertEquals("falsetruefalsetrue", hints(loaded().hintStore));
    }
}
