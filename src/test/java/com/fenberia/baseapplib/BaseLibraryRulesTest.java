/*
 * Robolectric tests of PropertyStore and Logger. PropertyStore is checked for its defaults on
 * missing or non-numeric values, for values that a second store on the same path reads back, and
 * for not leaking file descriptors. Logger is checked for its level mask and log-file reset, by
 * reading the log file on external storage.
 */
package com.fenberia.baseapplib;

import android.content.Context;
import android.os.Environment;

import com.fenberia.baseapplib.util.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test and puts Logger back to mask 0 with the file flag off, so one test's
     * mask does not carry into the next.
     */
    @After
    public void restoreLogger() {
        Logger.init(context, 0, false);
    }

    @Test
    public void propertyStoreMissingOrNonNumericValues() {
        PropertyStore store = new PropertyStore(new File(context.getFilesDir(), "missing.xml").getPath());
        // A missing key reads as Integer.MIN_VALUE for ints and "" for strings.
        assertEquals(Integer.MIN_VALUE, store.getInt("count"));
        assertEquals("", store.getString("name"));
        // A stored value that is not a number also reads as MIN_VALUE, not as an exception.
        store.putString("count", "ten");
        assertEquals(Integer.MIN_VALUE, store.getInt("count"));
    }

    @Test
    public void propertyStoreValuesReadBackFromFile() {
        String path = new File(context.getFilesDir(), "store.xml").getPath();
        PropertyStore store = new PropertyStore(path);
        store.putInt("count", 42);
        // A fresh store on the same path sees the value, so putInt must reach the file and not
        // only memory.
        assertEquals(42, new PropertyStore(path).getInt("count"));
        store.putString("name", "Anna");
        assertEquals("Anna", new PropertyStore(path).getString("name"));
    }

    @Test
    public void propertyStoreClosesTheFilesItReadsAndWrites() {
        // Counts this process's open descriptors by listing /proc/self/fd, which works only on
        // Linux.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            // A new, empty file does not parse: the read fails.
            PropertyStore store = new PropertyStore(new File(context.getFilesDir(), "closed" + i + ".xml").getPath());
            store.putInt("count", i);
            store.putString("name", "Anna");
        }
        int leaked = new File("/proc/self/fd").list().length - open;
        // Twenty stores each read, write and write again; a leak per store would pass 10, and the
        // margin allows for descriptors the runtime opens meanwhile.
        assertTrue("open files: " + leaked, leaked < 10);
    }

    private static String logText() throws Exception {
        String label = RuntimeEnvironment.getApplication().getApplicationInfo()
                .loadLabel(RuntimeEnvironment.getApplication().getPackageManager()).toString();
        // The log file is the app label in lower case plus "_log.txt" in external storage; a label
        // "App" gives app_log.txt.
        File file = new File(Environment.getExternalStorageDirectory(), label.toLowerCase() + "_log.txt");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void loggerWritesOnlyLevelsInMaskToFile() throws Exception {
        // By the asserts below, 4 passes info and 0x10 passes error, while debug and warning stay
        // out; true is used wherever the file is read back.
        Logger.init(context, 4 | 0x10, true);
        Logger.logDebug("T", "debug line");
        Logger.logInfo("T", "info line");
        Logger.logWarning("T", "warning line");
        Logger.logError("T", "error line");
        String text = logText();
        // Each written line carries " : tag : message" and ends with a newline.
        assertTrue(text, text.contains(" : T : info line\n") && text.contains(" : T : error line\n"));
        assertTrue(text, !text.contains("debug line") && !text.contains("warning line"));
    }

    @Test
    public void resetLogFileEmptiesFileAndKeepsLogging() throws Exception {
        // Mask 8 lets warnings through, as the two asserts on "before" and "after" show.
        Logger.init(context, 8, true);
        Logger.logWarning("T", "before");
        assertTrue(Logger.resetLogFile());
        // The file must still exist after the reset, since readAllBytes throws on a missing file.
        assertEquals("", logText());
        Logger.logWarning("T", "after");
        String text = logText();
        assertTrue(text, text.contains("after") && !text.contains("before"));
    }
}
