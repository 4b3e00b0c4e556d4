/*
 * Persists app settings in shared preferences: the remote-access flag and a HintStore of hint
 * flags. load reads them after the base class has loaded, optionally clearing hints. save puts
 * them into the editor before the base save runs.
 */
package com.fenberia.callforwarder.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenberia.baseapplib.core.SharedPrefs;
import com.fenberia.callforwarder.DebugFlags;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AppSettings extends SharedPrefs {

    /**
     * Core checks this before acting on remote enable or disable SMS requests; a missing key loads
     * as true.
     */
    public boolean allowRemoteAccess = true;
    public HintStore hintStore = new HintStore();

    @Override
    public synchronized void load(Context context) {
        super.load(context);
        allowRemoteAccess = getPreferences().getBoolean("ALLOW_REMOTE_ACCESS", true);
        hintStore.readHints(getPreferences());
        if (DebugFlags.resetHintsOnInit) {
            // Clears only the in-memory flags; stored values stay until save is called.
            hintStore.resetHints();
        }
    }

    @Override
    public synchronized void save() {
        // Values must be put before super.save so they are part of what the base class writes out.
        getEditor().putBoolean("ALLOW_REMOTE_ACCESS", allowRemoteAccess);
        hintStore.writeHints(getEditor());
        super.save();
    }


    /**
     * Each public boolean field declared here is stored under a key built from its name, so adding
     * one needs no load or save changes. Renaming one changes its key and loses its stored value.
     */
    static public class HintStore {
        public boolean firstHint = false;
        public boolean secondHint = false;
        public boolean thirdHint = false;
        public boolean fourthHint = false;

        public void resetHints() {
            firstHint = false;
            secondHint = false;
            thirdHint = false;
            fourthHint = false;
        }

        private String hintKey(Field field) {
            // For example, firstHint maps to HINT_FIRSTHINT.
            return "HINT_" + field.getName().toUpperCase();
        }

        private void readHints(SharedPreferences prefs) {
            // getDeclaredFields skips inherited fields, non-public and non-boolean fields are
            // ignored, and a missing key reads as false.
            for (Field field : getClass().getDeclaredFields()) {
                int mod = field.getModifiers();
                boolean isPublic = (mod & Modifier.PUBLIC) != 0;
                if (field.getType().equals(boolean.class) && isPublic) {
                    boolean b = prefs.getBoolean(hintKey(field), false);
                    try {
                        field.setBoolean(this, b);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void writeHints(SharedPreferences.Editor prefs) {
            for (Field field : getClass().getDeclaredFields()) {
                int mod = field.getModifiers();
                boolean isPublic = (mod & Modifier.PUBLIC) != 0;
                if (field.getType().equals(boolean.class) && isPublic) {
                    try {
                        boolean b = field.getBoolean(this);
                        prefs.putBoolean(hintKey(field), b);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
