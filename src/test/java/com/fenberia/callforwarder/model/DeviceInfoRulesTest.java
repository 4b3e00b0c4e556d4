/*
 * Checks the phone-number and configuration rules of DeviceInfo and its caller label, with
 * Robolectric supplying the application context for the string resources. Every case builds a
 * fresh DeviceInfo through one helper that sets the device id, the caller's name and number, and
 * the target number.
 */
package com.fenberia.callforwarder.model;

import android.content.Context;

import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoRulesTest {

    /**
     * The mode and the target name keep whatever a new DeviceInfo starts with.
     */
    private static DeviceInfo device(int id, String fromName, String fromNumber, String toNumber) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId((short) id);
        info.callFrom.name = fromName;
        info.callFrom.number = fromNumber;
        info.callTo.number = toNumber;
        return info;
    }

    @Test
    public void isValidPhoneNeedsAWholeNumber() {
        assertFalse(DeviceInfo.isValidPhone(null));
        assertTrue(DeviceInfo.isValidPhone("+48123456789"));
        // A number with leading text is rejected, so the whole string has to be a number.
        assertFalse(DeviceInfo.isValidPhone("tel 123456789"));
    }

    @Test
    public void isValidConfigChecksOnlyCallToWhenFromEqualsPair() {
        // With device id 1 and a caller name equal to its number, only the target is checked. The
        // text caller passes, while a target of "none" fails.
        assertTrue(device(1, "This Phone", "This Phone", "+48111222333").isValidConfig());
        assertFalse(device(1, "This Phone", "This Phone", "none").isValidConfig());
    }

    @Test
    public void isValidConfigChecksBothNumbersOtherwise() {
        // Disabled: name equal to number does not exempt callFrom.
        assertFalse(device(0, "This Phone", "This Phone", "+48111222333").isValidConfig());
        // With a real caller number and a real target, both checks pass.
        assertTrue(device(0, "Anna", "+48123456789", "+48111222333").isValidConfig());
    }

    @Test
    public void getCallerLabelFallsBackFromNameToNumberToText() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Anna", DeviceInfo.getCallerLabel(context, device(0, "Anna", "+48123", "")));
        // The unknown-phone text counts as no name, so the number is shown instead, the same as
        // with an empty name.
        assertEquals("+48123", DeviceInfo.getCallerLabel(context, device(0, context.getString(R.string.remote_phone_unknown), "+48123", "")));
        assertEquals("+48123", DeviceInfo.getCallerLabel(context, device(0, "", "+48123", "")));
        // With neither a name nor a number, the label is the details_txt3 string.
        assertEquals(context.getString(R.string.details_txt3), DeviceInfo.getCallerLabel(context, device(0, "", "", "")));
    }
}
