/*
 * Receives SMS_RECEIVED broadcasts, joins the bodies of all PDUs into one text, and hands the
 * sender and the text to Core.onSmsReceived.
 */
package com.fenberia.callforwarder.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.fenberia.baseapplib.util.Logger;
import com.fenberia.callforwarder.Application;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.logWarning("SmsReceiver", "onReceive");

        if (null != intent.getAction() && intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            //sms received
            Bundle bundle = intent.getExtras();

            String sender = "";
            String sms = "";
            if (null != bundle) {
                try {
                    // PDUs of a multipart message are appended in order, and the sender ends up as
                    // the last PDU's originating address. The import makes SmsMessage here the
                    // platform class, not the same-named type that Core's listener receives.
                    Object pdus[] = (Object[]) bundle.get("pdus");
                    SmsMessage[] msgs = new SmsMessage[pdus.length];
                    for (int n = 0; n < msgs.length; n++) {
                        msgs[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
                        sender = msgs[n].getOriginatingAddress();
                        sms += msgs[n].getMessageBody();
                    }
                } catch (Exception e) {
                    // On failure, whatever was read so far is still passed on.
                    Logger.logException("SmsReceiver", "cannot capture sms", e);
                }
            }

            // Core is called even when the bundle is null or parsing failed, with an empty sender
            // or partial text in that case.
            final Core core = (Core) Application.getInstance().getCore();
            core.onSmsReceived(context, sender, sms);
        }
    }

}
