/*
 * A static logger that writes to Logcat, can append each message to a text file on external
 * storage, and can forward exceptions to Crashlytics. A bit mask set by init decides which levels
 * pass: bit 2 for debug, 4 for info, 8 for warnings and 0x10 for errors and exceptions; the
 * default 255 lets all through. init must run before file logging works, since writeToFile
 * silently skips while no writer is open. resetLogFile recreates the file and reopens the writer
 * under the class lock.
 */
package com.fenberia.baseapplib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class Logger {

    /**
     * Time of day only, e.g. 14:05:09.123; file entries carry no date.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    // DATA
    private static int logMask = 255;
    private static boolean fileLogging;
    private static String logFilePath;
    private static File logFile;
    private static OutputStreamWriter logWriter;
    private static boolean crashlyticsEnabled;

    public static void init(final Context context, final int mask, final boolean logging) {
        fileLogging = logging;

        logMask = mask;
        // init file writer
        try {
            // The path is the external storage root plus the lower-cased app label, e.g. label My
            // App gives my app_log.txt. Any exception in this block is swallowed and leaves
            // logWriter null, so file logging then does nothing.
            logFilePath = Environment.getExternalStorageDirectory() + File.separator + getAppLabel(context).toLowerCase() + "_log.txt";
            logFile = new File(logFilePath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opening without append truncates the file, so each init starts an empty log.
            logWriter = new OutputStreamWriter(new FileOutputStream(logFile));
        }
        catch (Exception e) {
            // do nothing
        }
    }

    public static void setCrashlyticsEnabled(boolean crashlyticsEnabled) {
        Logger.crashlyticsEnabled = crashlyticsEnabled;
    }

    /**
     * Returns true when there is no file to reset, and false when delete or recreation fails; on
     * success the writer points at a new empty file.
     */
    public static synchronized boolean resetLogFile() {
        // delete
        if (logFile != null && logFile.exists())
            if (logFile.delete()) {
                try {
                    logFile.createNewFile();
                    // The old writer is closed only once the new file exists, then replaced by one
                    // on the fresh file.
                    if (logWriter != null) logWriter.close();
                    logWriter = new OutputStreamWriter(new FileOutputStream(logFile));
                    return true;
                } catch (IOException e) {
                    return false;
                }
            } else {
                return false;
            }
        else
            return true;
    }

    private static String getAppLabel(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    /**
     * create a unified class tag
     */
    public static String getClassTag(final Object object) {
        // e.g. a MainActivity instance gives [MainActivity].
        return "[" + object.getClass().getSimpleName() + "]";
    }

    private static void writeToFile(final String tag, final String text) {
        // Skips silently when no writer is open or when the tag or text is null or empty.
        if (logWriter == null ||
            TextUtils.isEmpty(text) ||
            TextUtils.isEmpty(tag))
            return;

        final Calendar calendar = Calendar.getInstance();
        final String entry = timeFormat.format(calendar.getTime()) + " : " + tag + " : " + text  + "\n";
        try {
            logWriter.append(entry);
            // Flushed after each entry so the file stays current; write errors are ignored.
            logWriter.flush();
        }
        catch (IOException e) {
        }
    }

    /**
     * Bytes print as signed decimals: data {1, -1} with text x logs "x [2] |1 -1|", and null data
     * logs "x |null|".
     */
    public static void logBytes(final String tag, final String text, final byte[] data) {
        if (data == null) {
            logDebug(tag, text + " |null|");
            return;
        }

        final StringBuilder builder = new StringBuilder();
        builder.append(text + " [" + data.length + "] |");
        int i = 0;
        while (i < data.length) {
            builder.append(data[i]);
            if (i < data.length - 1)
                builder.append(" ");
            i++;
        }
        builder.append("|");

        logDebug(tag, builder.toString());
    }

    public static void logDebug(final String tag, final String text) {
        // Debug output passes on the Log.VERBOSE bit (2), not on Log.DEBUG.
        if ((logMask & Log.VERBOSE) == 0)
            return;

        // Empty or null text is logged with a leading space, so null appears as " null".
        if (TextUtils.isEmpty(text))
            Log.d(tag, " " + text);
        else
            Log.d(tag, text);

        if (fileLogging)
            writeToFile(tag, text);
    }

    public static void logException(final String tag, final String text, final Exception exception) {
        // Always logs without printing a stack trace.
        logExceptionDetails(tag, text, exception, false);
    }

    /**
     * internal method to log exceptions
     */
    private static void logExceptionDetails(final String tag, final String text, final Exception exception, final boolean stackTrace) {
        // Exceptions share the error bit 0x10; when it is off, nothing goes to Crashlytics either.
        if ((logMask & 0x10) == 0)
            return;

        if (crashlyticsEnabled)
            Crashlytics.logException(exception);

        final String errorMessage =  text + ", " + "exception class:  " +
                exception.getClass() + ", exception message: " + exception.getMessage();

        logError(tag, errorMessage);

        if (stackTrace)
            exception.printStackTrace();

        // logError has already written errorMessage to the file, so the bare text becomes a second
        // entry.
        if (fileLogging)
            writeToFile(tag, text);
    }

    public static void logError(final String tag, final String text) {
        if ((logMask & 0x10) == 0)
            return;

        if (TextUtils.isEmpty(text))
            Log.e(tag, " " + text);
        else
            Log.e(tag, text);

        if (fileLogging)
            writeToFile(tag, text);
    }

    public static void logInfo(final String tag, final String text) {
        if ((logMask & Log.INFO) == 0)
            return;

        if (TextUtils.isEmpty(text))
            Log.i(tag, " " + text);
        else
            Log.i(tag, text);

        if (fileLogging)
            writeToFile(tag, text);
    }

    public static void logWarning(final String tag, final String text) {
        // Warnings test bit 8 directly.
        if ((logMask & 8) == 0)
            return;

        if (TextUtils.isEmpty(text))
            Log.w(tag, " " + text);
        else
            Log.w(tag, text);

        if (fileLogging)
            writeToFile(tag, text);
    }

}
