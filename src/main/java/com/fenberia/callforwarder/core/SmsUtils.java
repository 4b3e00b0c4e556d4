package com.fenberia.callforwarder.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.fenberia.baseapplib.util.Logger;

/**
 * Sends and reads the app's commands by SMS, in the text form "CFWD:code:reference:data", and
 * looks numbers up in the contacts.
 */
public class SmsUtils {

    private static final String TAG = "SmsUtils";
    private static final String PREFIX = "CFWD:";
    private static final String SEPARATOR = ":";

    /**
     * Returns false when the message cannot be handed to the SmsManager (no number, no permission,
     * no SMS service).
     */
    public boolean send(Context context, String number, int code, int reference, String data) {
        String text = PREFIX + code + SEPARATOR + reference + SEPARATOR + (data == null ? "" : data);
        Logger.logDebug(TAG, "send: " + code + " -> " + number);
        try {
            SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
            return true;
        } catch (Exception e) {
            Logger.logException(TAG, "cannot send sms", e);
            return false;
        }
    }

    /**
     * Returns null for any SMS that is not one of the app's commands.
     */
    public SmsMessage receiveMsg(String sender, String body) {
        if (TextUtils.isEmpty(sender) || body == null || !body.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = body.substring(PREFIX.length()).split(SEPARATOR, 3);
        if (parts.length < 3) {
            return null;
        }
        SmsMessage msg = new SmsMessage();
        try {
            msg.code = Integer.parseInt(parts[0]);
            msg.reference = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            Logger.logException(TAG, "invalid sms: " + body, e);
            return null;
        }
        msg.sender = sender;
        msg.data = parts[2];
        return msg;
    }

    public static boolean hasContact(Context context, String number) {
        return !TextUtils.isEmpty(getContactName(context, number));
    }

    /**
     * The display name of the contact with this number, or null when there is none.
     */
    public static String getContactName(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
