package com.fenberia.callforwarder.model;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

/**
 * The app's Room database ("app_database", opened by BaseRepository); AppDatabase_Impl is its
 * implementation.
 */
@Database(entities = {CallModels.DeviceInfo.class}, version = 1, exportSchema = false)
@TypeConverters(CallModels.DateConverters.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract DeviceInfoDao deviceInfoDao();
}
