/*
 * Wraps the app's default shared preferences with one editor created at load and reused for every
 * save, which commits synchronously. load must run first; before it both getters return null.
 */
package com.fenberia.baseapplib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenberia.baseapplib.util.Logger;

public class SharedPrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    protected final String tag = getClass().getSimpleName();

    public synchronized void load(Context context){
        Logger.logInfo(tag, "load");
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public synchronized void save(){
        Logger.logInfo(tag, "save");
        getEditor().commit();
    }

    protected SharedPreferences getPreferences(){
        return prefs;
    }

    protected SharedPreferences.Editor getEditor(){
        return editor;
    }
}
