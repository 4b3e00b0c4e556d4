/*
 * Opens AppDatabase through a RoomOpenHelper whose delegate creates, drops and verifies
 * device_info_table and records the schema hash. When the file opens, onOpen stores the database
 * and starts the invalidation tracker, so Room LiveData queries on device_info_table re-run after
 * writes. clearAllTables works on the opened database, and deviceInfoDao lazily builds one shared
 * DeviceInfoDaoImpl.
 */
package com.fenberia.callforwarder.model;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Hand-written in the shape Room 1.1.1's annotation processor generates for AppDatabase. The
 * table holds exactly the columns DeviceInfoDaoImpl reads and writes.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked read in deviceInfoDao never sees a half-built DAO.
   */
  private volatile DeviceInfoDao _deviceInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the two strings after the delegate are the expected and legacy identity
    // hashes, and the hash stored in room_master_table must match one of them or opening throws.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Names, types and NOT NULL flags must stay in step with the map in validateMigration, or
        // opening fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_info_table` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `details` TEXT, `status` INTEGER NOT NULL, `device_id` INTEGER NOT NULL, `call_from_name` TEXT, `call_from_number` TEXT, `call_to_name` TEXT, `call_to_number` TEXT, `verificationpin` TEXT, `verificationtime` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5c1f0b7e2d9a4e6f8b3c1a7d9e2f4b60\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called before createAllTables when the schema is rebuilt instead of migrated.
        _db.execSQL("DROP TABLE IF EXISTS `device_info_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the Room builder; it is null when none were.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up before user callbacks run, so their writes
        // already count as table changes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column takes name, affinity, not-null flag and primary-key position: dbId is the sole
        // key column at position 1, and ten entries fill the map's initial capacity.
        final HashMap<String, TableInfo.Column> _columnsDeviceInfoTable = new HashMap<String, TableInfo.Column>(10);
        _columnsDeviceInfoTable.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
        _columnsDeviceInfoTable.put("details", new TableInfo.Column("details", "TEXT", false, 0));
        _columnsDeviceInfoTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsDeviceInfoTable.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 0));
        _columnsDeviceInfoTable.put("call_from_name", new TableInfo.Column("call_from_name", "TEXT", false, 0));
        _columnsDeviceInfoTable.put("call_from_number", new TableInfo.Column("call_from_number", "TEXT", false, 0));
        _columnsDeviceInfoTable.put("call_to_name", new TableInfo.Column("call_to_name", "TEXT", false, 0));
        _columnsDeviceInfoTable.put("call_to_number", new TableInfo.Column("call_to_number", "TEXT", false, 0));
        _columnsDeviceInfoTable.put("verificationpin", new TableInfo.Column("verificationpin", "TEXT", false, 0));
        _columnsDeviceInfoTable.put("verificationtime", new TableInfo.Column("verificationtime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceInfoTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceInfoTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceInfoTable = new TableInfo("device_info_table", _columnsDeviceInfoTable, _foreignKeysDeviceInfoTable, _indicesDeviceInfoTable);
        final TableInfo _existingDeviceInfoTable = TableInfo.read(_db, "device_info_table");
        // A table left different by a migration, say without verificationtime, stops the open with
        // both shapes shown.
        if (! _infoDeviceInfoTable.equals(_existingDeviceInfoTable)) {
          throw new IllegalStateException("Migration didn't properly handle device_info_table(com.fenberia.callforwarder.model.CallModels.DeviceInfo).\n"
                  + " Expected:\n" + _infoDeviceInfoTable + "\n"
                  + " Found:\n" + _existingDeviceInfoTable);
        }
      }
    }, "5c1f0b7e2d9a4e6f8b3c1a7d9e2f4b60", "a3e9d1c47b2f6e8d0c5b9a1f3e7d2c48");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "device_info_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `device_info_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoint and VACUUM run after the transaction ends so freed pages leave the file; VACUUM
      // is skipped inside an outer transaction, where SQLite rejects it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DeviceInfoDao deviceInfoDao() {
    // After the first call the DAO is returned without locking; the lock prevents two instances.
    if (_deviceInfoDao != null) {
      return _deviceInfoDao;
    } else {
      synchronized(this) {
        if(_deviceInfoDao == null) {
          _deviceInfoDao = new DeviceInfoDaoImpl(this);
        }
        return _deviceInfoDao;
      }
    }
  }
}
