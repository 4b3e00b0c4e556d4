/*
 * Defines the Room-stored record of one forwarding device and the small value types flattened into
 * it. DeviceInfo lives in device_info_table, with two Contact objects stored as call_from_ and
 * call_to_ columns and a Verification stored as its own columns, while DateConverters lets Room
 * keep the Verification Date as a Long of milliseconds. Two short codes drive behaviour: deviceId
 * decides local versus paused, and mode decides verified versus redirect-on. Number validation
 * combines them, because a local device whose caller name equals its number needs only a valid
 * target number.
 */
package com.fenberia.callforwarder.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverter;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.fenberia.baseapplib.model_view.DbEntity;
import com.fenberia.callforwarder.R;

import java.io.Serializable;
import java.util.Date;

public class CallModels {

    public static class DateConverters {
        @TypeConverter
        public static Date toDate(Long timestamp) {
            // Null passes straight through in both directions, so a missing column stays null
            // instead of becoming a zero timestamp.
            return timestamp == null ? null : new Date(timestamp);
        }

        @TypeConverter
        public static Long toTimestamp(Date date) {
            return date == null ? null : date.getTime();
        }
    }

    /**
     * Both fields start as empty strings rather than null, so the isEmpty and equals checks in
     * DeviceInfo do not throw on a freshly built Contact.
     */
    public static class Contact implements Serializable {
        @ColumnInfo(name = "name")
        public String name = "";

        @ColumnInfo(name = "number")
        public String number = "";
    }

    public static class Verification implements Serializable {
        @ColumnInfo(name = "pin")
        public String code = "";

        /**
         * createdAt defaults to the moment the object is built and is written through
         * DateConverters as epoch milliseconds.
         */
        @ColumnInfo(name = "time")
        public Date createdAt = new Date();
    }


    @Entity(tableName = "device_info_table")
    public static class DeviceInfo extends DbEntity implements Serializable {

        @Embedded(prefix = "call_from_")
        public Contact callFrom;

        @Embedded(prefix = "call_to_")
        public Contact callTo;

        /**
         * Package-private and reached through getDeviceId and setDeviceId; the value 1 makes
         * isLocalDevice true, and 4 or 8 make isPaused true.
         */
        @ColumnInfo(name = "device_id")
        short deviceId;

        /**
         * Stored in the "status" column; 0 makes isVerified false and 4 makes isRedirectOn true.
         */
        @ColumnInfo(name = "status")
        short mode;

        /**
         * This prefix has no trailing underscore, unlike the two above, so the columns come out as
         * "verificationpin" and "verificationtime".
         */
        @Embedded(prefix = "verification")
        public Verification verification;

        @ColumnInfo(name = "details")
        public String label;

        /**
         * Picks the caller text in three steps: the caller name if it is non-empty and not the
         * localized unknown-phone string, else the caller number if non-empty, else the
         * details_txt3 string. For example, a name equal to the unknown-phone string with number
         * "5550100" yields "5550100". info.callFrom must not be null.
         */
        public static String getCallerLabel(Context context, DeviceInfo info) {
            String label = context.getResources().getString(R.string.details_txt3);
            if (!TextUtils.isEmpty(info.callFrom.name) && !info.callFrom.name.equals(context.getResources().getString(R.string.remote_phone_unknown))) {
                label = info.callFrom.name;
            } else if (!TextUtils.isEmpty(info.callFrom.number)){
                label = info.callFrom.number;
            }
            return label;
        }

        public boolean isLocalDevice(){
            return deviceId == 1;
        }

        public void setDeviceId(short id){
            deviceId = id;
        }

        public short getDeviceId(){
            return deviceId;
        }

        /**
         * isLocalDevice and isPaused both test deviceId, not mode, so a single id can never make
         * both true.
         */
        public boolean isPaused(){
            return deviceId == 8 || deviceId == 4;
        }

        public void setMode(short m){
            mode = m;
        }

        public short getMode(){
            return mode;
        }

        /**
         * Fills every embedded object so callFrom, callTo and verification are never null on a new
         * instance; mode is left at its default 0, so a new device counts as unverified.
         */
        public DeviceInfo(){
            callFrom = new Contact();
            callTo = new Contact();
            deviceId = 0;
            verification = new Verification();
        }

        public static boolean isValidPhone(String number) {
            // Null or empty input returns false without reaching the matcher; otherwise matches()
            // requires the whole string, not just a part, to fit Patterns.PHONE.
            if (!TextUtils.isEmpty(number)) {
                return Patterns.PHONE.matcher(number).matches();
            }
            return false;
        }

        public boolean isValidConfig() {
            return hasValidNumbers(this);
        }

        private static boolean hasValidNumbers(DeviceInfo deviceInfo) {
            // For the local device whose caller name equals its number, the caller number is not
            // checked at all, only the target; every other device needs both numbers to be valid.
            if (deviceInfo.isFromEqualToPair())
                return isValidPhone(deviceInfo.callTo.number);
            else {
                return isValidPhone(deviceInfo.callFrom.number) && isValidPhone(deviceInfo.callTo.number);
            }
        }

        public boolean isRedirectOn(){
            return mode == 4;
        }

        /**
         * Mode 0 marks a device whose pin was never confirmed.
         */
        public boolean isVerified(){
            return mode != 0;
        }

        /**
         * This is only true for the local device. Any other device with an equal name and number
         * still has both numbers validated.
         */
        public boolean isFromEqualToPair(){
            return isLocalDevice() && this.callFrom.name.equals(this.callFrom.number);
        }

        /**
         * After this, name equals number, which makes isFromEqualToPair true for the local
         * device. name must not be null.
         */
        public void copyNameToNumber(){
            callFrom.number = callFrom.name;
        }


    }
}
