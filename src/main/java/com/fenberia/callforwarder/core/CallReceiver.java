/*
 * Call-state receiver that forwards selected call events to a CallListener held through a
 * WeakReference. Ringing calls go to onIncomingRinging. An ended incoming call, an ended outgoing
 * call and a missed call all go to onCallFinished with the call's start time. Answered calls and
 * outgoing starts are only logged.
 */
package com.fenberia.callforwarder.core;

import android.content.Context;

import com.fenberia.baseapplib.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Date;

public class CallReceiver extends PhoneStateReceiver {

    public interface CallListener {
        void onIncomingRinging(Context context, String number, Date start);

        void onCallFinished(Context context, String number, Date start);
    }

    /**
     * Weak, so the receiver never keeps the listener alive; the caller must hold it elsewhere or
     * the callbacks stop firing.
     */
    private WeakReference<CallListener> listener;

    public CallReceiver(CallListener listener) {
        Logger.logInfo(TAG, "CallReceiver");

        //the listener will receive notifications
        this.listener = new WeakReference<>(listener);
    }

    public CallReceiver() {
        // The no-arg form, used when Android instantiates the receiver itself, wraps null, so such
        // an instance only logs.
        this(null);
    }

    @Override
    protected void onIncomingCallReceived(final Context ctx, String number, Date start) {
        Logger.logInfo(TAG, "onIncomingCallReceived");

        if (null != listener.get()) {
            listener.get().onIncomingRinging(ctx, number, start);
        }
    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
        Logger.logInfo(TAG, "onIncomingCallAnswered");
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        Logger.logInfo(TAG, "onIncomingCallEnded");

        if (null != listener.get()) {
            listener.get().onCallFinished(ctx, number, start);
        }
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        Logger.logInfo(TAG, "onOutgoingCallStarted");
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        Logger.logInfo(TAG, "onOutgoingCallEnded");

        if (null != listener.get()) {
            listener.get().onCallFinished(ctx, number, start);
        }
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        Logger.logWarning(TAG, "onMissedCall");

        if (null != listener.get()) {
            listener.get().onCallFinished(ctx, number, start);
        }
    }

}
