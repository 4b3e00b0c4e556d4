/*
 * Drives PhoneStateReceiver by calling onReceive directly with phone-state intents, and records
 * which callback each step fires. The sequence is then compared with the calls expected for
 * missed, answered and outgoing calls and for empty states.
 */
package com.fenberia.callforwarder.core;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends "<event> <number>" to events, so a test asserts the whole ordered
     * sequence.
     */
    private final PhoneStateReceiver receiver = new PhoneStateReceiver() {
        protected void onIncomingCallReceived(Context c, String n, Date s) { events.add("ringing " + n); }
        protected void onIncomingCallAnswered(Context c, String n, Date s) { events.add("answered " + n); }
        protected void onIncomingCallEnded(Context c, String n, Date s, Date e) { events.add("incoming ended " + n); }
        protected void onOutgoingCallStarted(Context c, String n, Date s) { events.add("outgoing " + n); }
        protected void onOutgoingCallEnded(Context c, String n, Date s, Date e) { events.add("outgoing ended " + n); }
        protected void onMissedCall(Context c, String n, Date s) { events.add("missed " + n); }
    };

    private void state(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // A null argument leaves that extra out entirely, so an absent state can be tested apart
        // from an empty one.
        if (state != null) intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        receiver.onReceive(context, intent);
    }

    @Before
    public void startIdle() {
        // The receiver's state is static: bring it to idle and forget what that reported.
        state(TelephonyManager.EXTRA_STATE_IDLE, "0");
        events.clear();
    }

    @Test
    public void ringingThenIdleIsMissedCall() {
        state(TelephonyManager.EXTRA_STATE_RINGING, "111");
        state(TelephonyManager.EXTRA_STATE_IDLE, "111");
        // Idle straight after ringing, with no offhook, counts as missed, not as an ended incoming
        // call.
        assertEquals(Arrays.asList("ringing 111", "missed 111"), events);
    }

    @Test
    public void ringingOffhookIdleIsAnsweredIncomingCall() {
        state(TelephonyManager.EXTRA_STATE_RINGING, "222");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, "222");
        state(TelephonyManager.EXTRA_STATE_IDLE, "222");
        // Offhook after ringing means answered; the idle that follows ends that incoming call.
        assertEquals(Arrays.asList("ringing 222", "answered 222", "incoming ended 222"), events);
    }

    @Test
    public void offhookFromIdleIsOutgoingCall() {
        // The states of an outgoing call carry no incoming number.
        receiver.onReceive(context, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "333"));
        // Offhook from idle is reported as outgoing, with the number kept from the earlier
        // outgoing-call broadcast.
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(Arrays.asList("outgoing 333", "outgoing ended 333"), events);
    }

    @Test
    public void emptyStateIsIgnoredHiddenNumberRings() {
        state(null, "444");
        state("", "444");
        // An absent state and an empty state both fire nothing.
        assertTrue(events.toString(), events.isEmpty());
        state(TelephonyManager.EXTRA_STATE_RINGING, null);
        // Ringing without a number still fires, and the null number prints as "null".
        assertEquals(Arrays.asList("ringing null"), events);
    }
}
