/*
 * Turns phone-state and outgoing-call broadcasts into call events for subclasses. onReceive either
 * records the dialled number or maps the state extra to a TelephonyManager state.
 * onCallStateChanged then compares that state with the previous one to pick one of six abstract
 * callbacks. State lives in static fields so it survives the receiver being recreated, but every
 * instance in the process shares it and it resets when the process restarts.
 */
package com.fenberia.callforwarder.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenberia.baseapplib.util.Logger;

import java.util.Date;

abstract class PhoneStateReceiver extends BroadcastReceiver {

    protected final String TAG = getClass().getSimpleName();
    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Reset on ringing and on every off-hook transition, so an answered call reports the pickup
     * time, not the ring time.
     */
    private static Date callStartTime;
    /**
     * True after ringing or pickup and false after an outgoing start; it decides which end
     * callback the IDLE transition fires.
     */
    private static boolean incomingCall;
    /**
     * Set by the outgoing-call broadcast and on ringing; a null incoming number still overwrites
     * it.
     */
    private static String lastNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo(TAG, "onReceive");

        // outgoing calls
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // Only stores the number; the outgoing callback fires later, when the OFFHOOK state
            // arrives.
            lastNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        } else {
            //Incoming Calls
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Broadcasts without a state are dropped before any stored state changes.
            if (TextUtils.isEmpty(stateStr)) {
                Logger.logWarning(TAG, "empty state!");
                return;
            }

            int state;
            if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            } else {
                // An unrecognised state is treated as idle, which ends whatever call was in
                // progress.
                state = TelephonyManager.CALL_STATE_IDLE;
            }

            onCallStateChanged(context, state, incomingNumber);
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected abstract void onIncomingCallReceived(Context ctx, String number, Date start);

    protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        Logger.logInfo(TAG, "onCallStateChanged");

        // Repeated broadcasts for the same state are ignored, so each transition fires once; since
        // lastState starts as IDLE, the first IDLE seen after a process start is ignored too.
        if (lastState == state) {
            //No change, debounce extras
            return;
        }
        // Example: a ring, pickup and hang-up give RINGING (received), then OFFHOOK from RINGING
        // (answered), then IDLE with incomingCall true (incoming ended). Dialling out gives
        // OFFHOOK from IDLE (outgoing started) and then IDLE (outgoing ended). A ring that stops
        // gives IDLE from RINGING (missed).
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                incomingCall = true;
                callStartTime = new Date();
                lastNumber = number;
                onIncomingCallReceived(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook is the pickup of an incoming call, otherwise an outgoing call starts
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    incomingCall = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, lastNumber, callStartTime);
                } else {
                    incomingCall = true;
                    callStartTime = new Date();
                    onIncomingCallAnswered(context, lastNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, lastNumber, callStartTime);
                } else if (incomingCall) {
                    onIncomingCallEnded(context, lastNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, lastNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated after the callbacks, so the checks above always compare against the state from
        // before this broadcast.
        lastState = state;
    }
}
