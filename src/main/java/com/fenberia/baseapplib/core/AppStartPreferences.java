/*
 * Start-up state kept in the default shared preferences: first-start flags, last start time and
 * the recorded app version. load fills the fields from the stored keys, and save writes them back
 * through the editor and commits; load must run before save, since the editor and a non-null date
 * come from it.
 */
package com.fenberia.baseapplib.core;

import android.content.Context;

import java.util.Date;

class AppStartPreferences extends SharedPrefs {

    boolean isFirstStartApp = true;
    boolean isFirstStartUi =  true;
    boolean isFirstStartService = true;
    Date lastStartDate = null;
    int appVersionCode = -1;
    String appVersionName = "";



    @Override
    public synchronized void load(Context context){
        super.load(context);

        isFirstStartApp = getPreferences().getBoolean("IS_FIRST_START_APP", true);
        isFirstStartUi = getPreferences().getBoolean("IS_FIRST_START_UI", true);
        isFirstStartService = getPreferences().getBoolean("IS_FIRST_START_SERVICE", true);
        // With no stored value the start date becomes the epoch, time zero.
        long lastStartMillis = getPreferences().getLong("LAST_START", 0);
        lastStartDate = new Date(lastStartMillis);
        appVersionName = getPreferences().getString("APP_VERSION_NAME", "");
        appVersionCode = getPreferences().getInt("APP_VERSION_CODE", -1);
    }

    @Override
    public synchronized void save(){
        getEditor().putBoolean("IS_FIRST_START_APP", isFirstStartApp);
        getEditor().putBoolean("IS_FIRST_START_UI", isFirstStartUi);
        getEditor().putBoolean("IS_FIRST_START_SERVICE", isFirstStartService);
        getEditor().putLong("LAST_START", lastStartDate.getTime());
        getEditor().putString("APP_VERSION_NAME", appVersionName);
        getEditor().putInt("APP_VERSION_CODE", appVersionCode);
        super.save();
    }
}
