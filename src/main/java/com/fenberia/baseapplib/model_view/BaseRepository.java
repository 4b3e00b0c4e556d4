/*
 * Opens a Room database whose class comes from the subclass's type argument, and hands it and an
 * optional executor to subclasses. The constructor resolves T from the runtime class and builds
 * the database under a lock. It registers callbacks that forward Room's create and open events to
 * private hooks that only log. The executor is supplied from outside through setExecutor and read
 * back by subclasses and view models.
 */
package com.fenberia.baseapplib.model_view;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.google.common.reflect.TypeToken;
import com.fenberia.baseapplib.util.Logger;

import java.util.concurrent.Executor;

public class BaseRepository<T extends RoomDatabase> {

    protected final String TAG = getClass().getSimpleName();

    // db
    private T database;

    /**
     * Null until setExecutor is called; getExecutor returns whatever was last set.
     */
    private Executor executor;

    protected BaseRepository(final Context context) {
        // find db type
        final TypeToken<T> typeToken = new TypeToken<T>(getClass()) { };
        // The anonymous TypeToken captures getClass(), so T resolves only when a concrete subclass
        // fixes it: for class X extends BaseRepository<AppDb>, getRawType yields AppDb.class.
        final Class<T> dbClass = (Class<T>) typeToken.getRawType();
        Logger.logInfo(TAG, "BaseRepository, typeToken: " + typeToken + " rawType: " + dbClass);

        // The lock is the class object shared by every repository subclass, so no two constructors
        // build at once; each instance still builds its own database object on the file
        // app_database.
        synchronized (BaseRepository.class) {
            // create db object
            database = Room.databaseBuilder(context.getApplicationContext(), dbClass,"app_database")
                    .addCallback (new RoomDatabase.Callback() {
                          @Override
                          public void onCreate(SupportSQLiteDatabase db) {
                              super.onCreate(db);
                              // Passes the repository's own database field, not the
                              // SupportSQLiteDatabase that Room hands to the callback.
                              onDbCreate (database); }
                          @Override
                          public void onOpen(SupportSQLiteDatabase db) {
                              super.onOpen(db);
                              onDbOpen (database); }
                        }).allowMainThreadQueries().build();

            Logger.logInfo(TAG, "room db created: " + database.getClass());
        }
    }

    protected T getDb() {
        return database;
    }

    private void onDbCreate(final T db) {
        Logger.logWarning(TAG, "onDbCreate");
    }

    private void onDbOpen(final T db) {
        Logger.logWarning(TAG, "onDbOpen");
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    protected Executor getExecutor() {
        return executor;
    }

}
