/*
 * Stores DeviceInfo records in the SQLite table device_info_table through Room, flattening each
 * record's two Contact objects and its Verification into plain columns and rebuilding them on
 * read. The constructor builds the insert, delete and update binders and a shared delete-all
 * statement over one RoomDatabase, and every method goes through that database. Insert, delete,
 * update and delete-all each run in their own transaction, which commits only if the statement
 * finishes without throwing. Three queries return LiveData that reruns whenever the table changes.
 * Three lookups query once on the calling thread and return the first matching row or null.
 */
package com.fenberia.callforwarder.model;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.fenberia.callforwarder.model.CallModels.Contact;
import com.fenberia.callforwarder.model.CallModels.DateConverters;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;
import com.fenberia.callforwarder.model.CallModels.Verification;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements DeviceInfoDao on one RoomDatabase, keeping column order and names in step between the
 * SQL strings, the bind methods and the cursor reads; a column added to one must be added to all
 * of them.
 */
@SuppressWarnings("unchecked")
public class DeviceInfoDaoImpl implements DeviceInfoDao {
  /**
   * Database used by every statement, transaction and invalidation observer here; supplied once by
   * the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Binds a DeviceInfo into the INSERT OR REPLACE statement; the compiled statement is reused
   * across calls to insertDeviceInfo.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDeviceInfo;

  /**
   * Binds only dbId into the DELETE statement, so the other fields of the record passed in are
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDeviceInfo;

  /**
   * Binds all ten columns plus dbId again as the WHERE key of the UPDATE statement.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDeviceInfo;

  /**
   * Parameterless DELETE of every row, acquired and released around each deleteAllDeviceInfo call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DeviceInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) writes a dbId of 0 as NULL, so a record whose dbId is 0 is inserted without an
    // explicit key; any other dbId is written as given, and OR REPLACE makes a row that conflicts
    // on a unique column be replaced instead of failing.
    this.__insertionAdapterOfDeviceInfo = new EntityInsertionAdapter<DeviceInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `device_info_table`(`dbId`,`details`,`status`,`device_id`,`call_from_name`,`call_from_number`,`call_to_name`,`call_to_number`,`verificationpin`,`verificationtime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfo value) {
        // Parameter positions follow the column list: 1 dbId, 2 details from label, 3 status from
        // getMode, 4 device_id from getDeviceId, 5 and 6 the callFrom pair, 7 and 8 the callTo
        // pair, 9 and 10 the verification code and time.
        stmt.bindLong(1, value.dbId);
        if (value.label == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.label);
        }
        stmt.bindLong(3, (long) value.getMode());
        stmt.bindLong(4, (long) value.getDeviceId());
        // A null callFrom is stored as two NULL columns. Reads turn two NULLs back into a null
        // Contact, so a Contact whose name and number are both null is stored the same way and
        // comes back as null.
        final Contact _tmpCallFrom = value.callFrom;
        if (_tmpCallFrom != null) {
          if (_tmpCallFrom.name == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpCallFrom.name);
          }
          if (_tmpCallFrom.number == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpCallFrom.number);
          }
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
        // callTo follows the same rule as callFrom, on columns 7 and 8.
        final Contact _tmpCallTo = value.callTo;
        if (_tmpCallTo != null) {
          if (_tmpCallTo.name == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpCallTo.name);
          }
          if (_tmpCallTo.number == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpCallTo.number);
          }
        } else {
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
        // A null verification stores NULL in both columns 9 and 10. A non-null one stores its code
        // and its createdAt timestamp separately, so either column can be NULL on its own.
        final Verification _tmpVerification = value.verification;
        if (_tmpVerification != null) {
          if (_tmpVerification.code == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpVerification.code);
          }
          final Long _tmp;
          // DateConverters.toTimestamp turns createdAt into a Long; when it yields null, column 10
          // gets NULL rather than a number.
          _tmp = DateConverters.toTimestamp(_tmpVerification.createdAt);
          if (_tmp == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindLong(10, _tmp);
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
      }
    };
    // Deletes by key alone. A record whose dbId matches no row deletes nothing and raises no
    // error.
    this.__deletionAdapterOfDeviceInfo = new EntityDeletionOrUpdateAdapter<DeviceInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `device_info_table` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfo value) {
        stmt.bindLong(1, value.dbId);
      }
    };
    // Rewrites every column of the row whose dbId equals parameter 11. OR ABORT makes a constraint
    // violation throw out of handle, which skips setTransactionSuccessful in updateDeviceInfo, so
    // the transaction rolls back.
    this.__updateAdapterOfDeviceInfo = new EntityDeletionOrUpdateAdapter<DeviceInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `device_info_table` SET `dbId` = ?,`details` = ?,`status` = ?,`device_id` = ?,`call_from_name` = ?,`call_from_number` = ?,`call_to_name` = ?,`call_to_number` = ?,`verificationpin` = ?,`verificationtime` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfo value) {
        // Positions 1 to 10 are bound exactly as in the insertion adapter, so the same null rules
        // apply to the nested objects.
        stmt.bindLong(1, value.dbId);
        if (value.label == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.label);
        }
        stmt.bindLong(3, (long) value.getMode());
        stmt.bindLong(4, (long) value.getDeviceId());
        final Contact _tmpCallFrom = value.callFrom;
        if (_tmpCallFrom != null) {
          if (_tmpCallFrom.name == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpCallFrom.name);
          }
          if (_tmpCallFrom.number == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpCallFrom.number);
          }
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
        final Contact _tmpCallTo = value.callTo;
        if (_tmpCallTo != null) {
          if (_tmpCallTo.name == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpCallTo.name);
          }
          if (_tmpCallTo.number == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpCallTo.number);
          }
        } else {
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
        final Verification _tmpVerification = value.verification;
        if (_tmpVerification != null) {
          if (_tmpVerification.code == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpVerification.code);
          }
          final Long _tmp;
          _tmp = DateConverters.toTimestamp(_tmpVerification.createdAt);
          if (_tmp == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindLong(10, _tmp);
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
        // The WHERE key is the same dbId bound at position 1, so an update never changes a row's
        // key. A record whose dbId has no row updates nothing.
        stmt.bindLong(11, value.dbId);
      }
    };
    // Held as a SharedSQLiteStatement so deleteAllDeviceInfo reuses one compiled statement instead
    // of preparing it on every call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM device_info_table";
        return _query;
      }
    };
  }

  @Override
  public long insertDeviceInfo(final DeviceInfo record) {
    // Each write method follows the same pattern: begin, run the statement, mark success, and end
    // in finally. Reaching setTransactionSuccessful is what makes endTransaction commit; an
    // exception skips it and the change is rolled back.
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the row id SQLite reports for the inserted row, including a
      // newly chosen key when dbId was 0.
      long _result = __insertionAdapterOfDeviceInfo.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDeviceInfo(final DeviceInfo record) {
    __db.beginTransaction();
    try {
      // handle binds the record's dbId and runs the DELETE inside the transaction opened above.
      __deletionAdapterOfDeviceInfo.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDeviceInfo(final DeviceInfo info) {
    __db.beginTransaction();
    try {
      // handle binds all columns and runs the UPDATE; the count of changed rows is not passed back
      // to the caller.
      __updateAdapterOfDeviceInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllDeviceInfo() {
    // The statement is acquired before the transaction opens and released in finally after it
    // ends, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is discarded; on an empty
      // table it simply removes none.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<DeviceInfo>> getLocalDeviceList() {
    // The filter values are fixed in the SQL, so the statement has no parameters and is acquired
    // with an argument count of 0.
    final String _sql = "SELECT * FROM device_info_table WHERE device_id=1 OR device_id=2";
    // This statement is acquired once per call and reused by every recompute of the returned
    // LiveData. It is released only by finalize, never in compute.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<DeviceInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DeviceInfo> compute() {
        // The observer is created on the first compute, not at construction. Any change to
        // device_info_table then calls invalidate, which runs compute again and sends the new list
        // to observers.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("device_info_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // Registered as a weak observer, so the tracker does not keep this LiveData alive once
          // nothing else refers to it.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name on each compute. getColumnIndexOrThrow throws
          // IllegalArgumentException if a column is missing from the result.
          final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("details");
          final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
          final int _cursorIndexOfCallFromName = _cursor.getColumnIndexOrThrow("call_from_name");
          final int _cursorIndexOfCallFromNumber = _cursor.getColumnIndexOrThrow("call_from_number");
          final int _cursorIndexOfCallToName = _cursor.getColumnIndexOrThrow("call_to_name");
          final int _cursorIndexOfCallToNumber = _cursor.getColumnIndexOrThrow("call_to_number");
          final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("verificationpin");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("verificationtime");
          // The list is sized to the row count. A query with no matching rows yields an empty
          // list, never null.
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Contact _tmpCallFrom;
            // A Contact is built whenever at least one of its two columns is non-NULL. For
            // example, a NULL name with number "123" gives a Contact whose name is null and whose
            // number is "123".
            if ((_cursor.isNull(_cursorIndexOfCallFromName) && _cursor.isNull(_cursorIndexOfCallFromNumber))) {
              _tmpCallFrom = null;
            } else {
              _tmpCallFrom = new Contact();
              _tmpCallFrom.name = _cursor.getString(_cursorIndexOfCallFromName);
              _tmpCallFrom.number = _cursor.getString(_cursorIndexOfCallFromNumber);
            }
            final Contact _tmpCallTo;
            if ((_cursor.isNull(_cursorIndexOfCallToName) && _cursor.isNull(_cursorIndexOfCallToNumber))) {
              _tmpCallTo = null;
            } else {
              _tmpCallTo = new Contact();
              _tmpCallTo.name = _cursor.getString(_cursorIndexOfCallToName);
              _tmpCallTo.number = _cursor.getString(_cursorIndexOfCallToNumber);
            }
            final Verification _tmpVerification;
            // Verification is null only when both the pin and the time columns are NULL. A stored
            // pin with a NULL time gives a Verification whose createdAt is whatever
            // DateConverters.toDate returns for null.
            if (((_cursor.isNull(_cursorIndexOfCode)) && _cursor.isNull(_cursorIndexOfCreatedAt))) {
              _tmpVerification = null;
            } else {
              _tmpVerification = new Verification();
              _tmpVerification.code = _cursor.getString(_cursorIndexOfCode);
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
              }
              _tmpVerification.createdAt = DateConverters.toDate(_tmp);
            }
            final DeviceInfo _item = new DeviceInfo();
            _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
            _item.label = _cursor.getString(_cursorIndexOfLabel);
            // status and device_id are read with getShort and passed to the setters, while the
            // binders write them with bindLong.
            _item.setMode(_cursor.getShort(_cursorIndexOfMode));
            _item.setDeviceId(_cursor.getShort(_cursorIndexOfDeviceId));
            _item.callFrom = _tmpCallFrom;
            _item.callTo = _tmpCallTo;
            _item.verification = _tmpVerification;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays open because the next recompute
          // reuses it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared statement to Room's pool once this LiveData is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<DeviceInfo>> getGrantedDeviceList() {
    // Same live query and row mapping as getLocalDeviceList, but it keeps rows whose device_id is
    // 4 or 8.
    final String _sql = "SELECT * FROM device_info_table WHERE device_id=4 OR device_id=8";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<DeviceInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DeviceInfo> compute() {
        // Registration is lazy and weak, as in getLocalDeviceList; each table change reruns this
        // compute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("device_info_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("details");
          final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
          final int _cursorIndexOfCallFromName = _cursor.getColumnIndexOrThrow("call_from_name");
          final int _cursorIndexOfCallFromNumber = _cursor.getColumnIndexOrThrow("call_from_number");
          final int _cursorIndexOfCallToName = _cursor.getColumnIndexOrThrow("call_to_name");
          final int _cursorIndexOfCallToNumber = _cursor.getColumnIndexOrThrow("call_to_number");
          final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("verificationpin");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("verificationtime");
          // An empty result gives an empty list, so observers can iterate without a null check.
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Contact _tmpCallFrom;
            if ((_cursor.isNull(_cursorIndexOfCallFromName) && _cursor.isNull(_cursorIndexOfCallFromNumber))) {
              _tmpCallFrom = null;
            } else {
              _tmpCallFrom = new Contact();
              _tmpCallFrom.name = _cursor.getString(_cursorIndexOfCallFromName);
              _tmpCallFrom.number = _cursor.getString(_cursorIndexOfCallFromNumber);
            }
            final Contact _tmpCallTo;
            if ((_cursor.isNull(_cursorIndexOfCallToName) && _cursor.isNull(_cursorIndexOfCallToNumber))) {
              _tmpCallTo = null;
            } else {
              _tmpCallTo = new Contact();
              _tmpCallTo.name = _cursor.getString(_cursorIndexOfCallToName);
              _tmpCallTo.number = _cursor.getString(_cursorIndexOfCallToNumber);
            }
            final Verification _tmpVerification;
            if (((_cursor.isNull(_cursorIndexOfCode)) && _cursor.isNull(_cursorIndexOfCreatedAt))) {
              _tmpVerification = null;
            } else {
              _tmpVerification = new Verification();
              _tmpVerification.code = _cursor.getString(_cursorIndexOfCode);
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
              }
              _tmpVerification.createdAt = DateConverters.toDate(_tmp);
            }
            final DeviceInfo _item = new DeviceInfo();
            _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
            _item.label = _cursor.getString(_cursorIndexOfLabel);
            _item.setMode(_cursor.getShort(_cursorIndexOfMode));
            _item.setDeviceId(_cursor.getShort(_cursorIndexOfDeviceId));
            _item.callFrom = _tmpCallFrom;
            _item.callTo = _tmpCallTo;
            _item.verification = _tmpVerification;
            // Rows are added in cursor order; with no ORDER BY in the SQL, that order is whatever
            // SQLite returns.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<DeviceInfo> getLocalDeviceInfo() {
    // LIMIT 1 with no ORDER BY: if several rows have device_id 1, SQL does not say which one is
    // returned.
    final String _sql = "SELECT * FROM device_info_table WHERE device_id=1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<DeviceInfo>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected DeviceInfo compute() {
        // Uses the same lazy weak observer as the list queries, so any change to the table,
        // including rows with other device_id values, reruns this query.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("device_info_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
          final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("details");
          final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
          final int _cursorIndexOfCallFromName = _cursor.getColumnIndexOrThrow("call_from_name");
          final int _cursorIndexOfCallFromNumber = _cursor.getColumnIndexOrThrow("call_from_number");
          final int _cursorIndexOfCallToName = _cursor.getColumnIndexOrThrow("call_to_name");
          final int _cursorIndexOfCallToNumber = _cursor.getColumnIndexOrThrow("call_to_number");
          final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("verificationpin");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("verificationtime");
          final DeviceInfo _result;
          // moveToFirst is false when no row matches, so the LiveData then holds null and
          // observers must handle a null value.
          if(_cursor.moveToFirst()) {
            final Contact _tmpCallFrom;
            if ((_cursor.isNull(_cursorIndexOfCallFromName) && _cursor.isNull(_cursorIndexOfCallFromNumber))) {
              _tmpCallFrom = null;
            } else {
              _tmpCallFrom = new Contact();
              _tmpCallFrom.name = _cursor.getString(_cursorIndexOfCallFromName);
              _tmpCallFrom.number = _cursor.getString(_cursorIndexOfCallFromNumber);
            }
            final Contact _tmpCallTo;
            if ((_cursor.isNull(_cursorIndexOfCallToName) && _cursor.isNull(_cursorIndexOfCallToNumber))) {
              _tmpCallTo = null;
            } else {
              _tmpCallTo = new Contact();
              _tmpCallTo.name = _cursor.getString(_cursorIndexOfCallToName);
              _tmpCallTo.number = _cursor.getString(_cursorIndexOfCallToNumber);
            }
            final Verification _tmpVerification;
            if (((_cursor.isNull(_cursorIndexOfCode)) && _cursor.isNull(_cursorIndexOfCreatedAt))) {
              _tmpVerification = null;
            } else {
              _tmpVerification = new Verification();
              _tmpVerification.code = _cursor.getString(_cursorIndexOfCode);
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
              }
              _tmpVerification.createdAt = DateConverters.toDate(_tmp);
            }
            // The single row is mapped field by field exactly like each element of the list
            // queries.
            _result = new DeviceInfo();
            _result.dbId = _cursor.getLong(_cursorIndexOfDbId);
            _result.label = _cursor.getString(_cursorIndexOfLabel);
            _result.setMode(_cursor.getShort(_cursorIndexOfMode));
            _result.setDeviceId(_cursor.getShort(_cursorIndexOfDeviceId));
            _result.callFrom = _tmpCallFrom;
            _result.callTo = _tmpCallTo;
            _result.verification = _tmpVerification;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the statement that was acquired once when getLocalDeviceInfo was called.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public DeviceInfo getDeviceInfoLike(final String number) {
    // The argument is used as a LIKE pattern, so % and _ inside number act as wildcards and a
    // partial match needs them added by the caller. A plain number with neither character matches
    // whole values only, apart from LIKE's case folding.
    final String _sql = "SELECT * FROM device_info_table WHERE call_from_number LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null number binds NULL; LIKE with a NULL pattern is never true, so no row matches and the
    // method returns null.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    // Runs synchronously on the calling thread, with no LiveData and no invalidation observer.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("details");
      final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfCallFromName = _cursor.getColumnIndexOrThrow("call_from_name");
      final int _cursorIndexOfCallFromNumber = _cursor.getColumnIndexOrThrow("call_from_number");
      final int _cursorIndexOfCallToName = _cursor.getColumnIndexOrThrow("call_to_name");
      final int _cursorIndexOfCallToNumber = _cursor.getColumnIndexOrThrow("call_to_number");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("verificationpin");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("verificationtime");
      final DeviceInfo _result;
      // The first row is mapped into a DeviceInfo; with no match the result is null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final Contact _tmpCallFrom;
        if ((_cursor.isNull(_cursorIndexOfCallFromName) && _cursor.isNull(_cursorIndexOfCallFromNumber))) {
          _tmpCallFrom = null;
        } else {
          _tmpCallFrom = new Contact();
          _tmpCallFrom.name = _cursor.getString(_cursorIndexOfCallFromName);
          _tmpCallFrom.number = _cursor.getString(_cursorIndexOfCallFromNumber);
        }
        final Contact _tmpCallTo;
        if ((_cursor.isNull(_cursorIndexOfCallToName) && _cursor.isNull(_cursorIndexOfCallToNumber))) {
          _tmpCallTo = null;
        } else {
          _tmpCallTo = new Contact();
          _tmpCallTo.name = _cursor.getString(_cursorIndexOfCallToName);
          _tmpCallTo.number = _cursor.getString(_cursorIndexOfCallToNumber);
        }
        final Verification _tmpVerification;
        if (((_cursor.isNull(_cursorIndexOfCode)) && _cursor.isNull(_cursorIndexOfCreatedAt))) {
          _tmpVerification = null;
        } else {
          _tmpVerification = new Verification();
          _tmpVerification.code = _cursor.getString(_cursorIndexOfCode);
          final Long _tmp;
          if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
          }
          _tmpVerification.createdAt = DateConverters.toDate(_tmp);
        }
        _result = new DeviceInfo();
        _result.dbId = _cursor.getLong(_cursorIndexOfDbId);
        _result.label = _cursor.getString(_cursorIndexOfLabel);
        _result.setMode(_cursor.getShort(_cursorIndexOfMode));
        _result.setDeviceId(_cursor.getShort(_cursorIndexOfDeviceId));
        _result.callFrom = _tmpCallFrom;
        _result.callTo = _tmpCallTo;
        _result.verification = _tmpVerification;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is used once, so it is released right after the cursor closes, in finally,
      // whether or not mapping threw.
      _statement.release();
    }
  }

  @Override
  public DeviceInfo getDeviceInfoEquals(final String number) {
    // Exact string equality on call_from_number, unlike getDeviceInfoLike. For example, "123" does
    // not match a stored "+123".
    final String _sql = "SELECT * FROM device_info_table WHERE call_from_number = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes the comparison NULL for every row, so a null number finds nothing, even
    // rows whose call_from_number is NULL.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("details");
      final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfCallFromName = _cursor.getColumnIndexOrThrow("call_from_name");
      final int _cursorIndexOfCallFromNumber = _cursor.getColumnIndexOrThrow("call_from_number");
      final int _cursorIndexOfCallToName = _cursor.getColumnIndexOrThrow("call_to_name");
      final int _cursorIndexOfCallToNumber = _cursor.getColumnIndexOrThrow("call_to_number");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("verificationpin");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("verificationtime");
      final DeviceInfo _result;
      // The mapping is the same as in the other lookups, so the nested objects follow the same
      // null rules.
      if(_cursor.moveToFirst()) {
        final Contact _tmpCallFrom;
        if ((_cursor.isNull(_cursorIndexOfCallFromName) && _cursor.isNull(_cursorIndexOfCallFromNumber))) {
          _tmpCallFrom = null;
        } else {
          _tmpCallFrom = new Contact();
          _tmpCallFrom.name = _cursor.getString(_cursorIndexOfCallFromName);
          _tmpCallFrom.number = _cursor.getString(_cursorIndexOfCallFromNumber);
        }
        final Contact _tmpCallTo;
        if ((_cursor.isNull(_cursorIndexOfCallToName) && _cursor.isNull(_cursorIndexOfCallToNumber))) {
          _tmpCallTo = null;
        } else {
          _tmpCallTo = new Contact();
          _tmpCallTo.name = _cursor.getString(_cursorIndexOfCallToName);
          _tmpCallTo.number = _cursor.getString(_cursorIndexOfCallToNumber);
        }
        final Verification _tmpVerification;
        if (((_cursor.isNull(_cursorIndexOfCode)) && _cursor.isNull(_cursorIndexOfCreatedAt))) {
          _tmpVerification = null;
        } else {
          _tmpVerification = new Verification();
          _tmpVerification.code = _cursor.getString(_cursorIndexOfCode);
          final Long _tmp;
          if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
          }
          _tmpVerification.createdAt = DateConverters.toDate(_tmp);
        }
        _result = new DeviceInfo();
        _result.dbId = _cursor.getLong(_cursorIndexOfDbId);
        _result.label = _cursor.getString(_cursorIndexOfLabel);
        _result.setMode(_cursor.getShort(_cursorIndexOfMode));
        _result.setDeviceId(_cursor.getShort(_cursorIndexOfDeviceId));
        _result.callFrom = _tmpCallFrom;
        _result.callTo = _tmpCallTo;
        _result.verification = _tmpVerification;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceInfo getDeviceInfoById(final long id) {
    // Looks up one row by its key. An id with no row, such as 0 for a record that was never
    // inserted, returns null.
    final String _sql = "select * from device_info_table where dbId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // id is a primitive long, so there is no null case to bind.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("details");
      final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfCallFromName = _cursor.getColumnIndexOrThrow("call_from_name");
      final int _cursorIndexOfCallFromNumber = _cursor.getColumnIndexOrThrow("call_from_number");
      final int _cursorIndexOfCallToName = _cursor.getColumnIndexOrThrow("call_to_name");
      final int _cursorIndexOfCallToNumber = _cursor.getColumnIndexOrThrow("call_to_number");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("verificationpin");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("verificationtime");
      final DeviceInfo _result;
      // With at most one row per key, LIMIT 1 and moveToFirst together yield that row or null.
      if(_cursor.moveToFirst()) {
        final Contact _tmpCallFrom;
        if ((_cursor.isNull(_cursorIndexOfCallFromName) && _cursor.isNull(_cursorIndexOfCallFromNumber))) {
          _tmpCallFrom = null;
        } else {
          _tmpCallFrom = new Contact();
          _tmpCallFrom.name = _cursor.getString(_cursorIndexOfCallFromName);
          _tmpCallFrom.number = _cursor.getString(_cursorIndexOfCallFromNumber);
        }
        final Contact _tmpCallTo;
        if ((_cursor.isNull(_cursorIndexOfCallToName) && _cursor.isNull(_cursorIndexOfCallToNumber))) {
          _tmpCallTo = null;
        } else {
          _tmpCallTo = new Contact();
          _tmpCallTo.name = _cursor.getString(_cursorIndexOfCallToName);
          _tmpCallTo.number = _cursor.getString(_cursorIndexOfCallToNumber);
        }
        final Verification _tmpVerification;
        if (((_cursor.isNull(_cursorIndexOfCode)) && _cursor.isNull(_cursorIndexOfCreatedAt))) {
          _tmpVerification = null;
        } else {
          _tmpVerification = new Verification();
          _tmpVerification.code = _cursor.getString(_cursorIndexOfCode);
          final Long _tmp;
          if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
          }
          _tmpVerification.createdAt = DateConverters.toDate(_tmp);
        }
        _result = new DeviceInfo();
        _result.dbId = _cursor.getLong(_cursorIndexOfDbId);
        _result.label = _cursor.getString(_cursorIndexOfLabel);
        _result.setMode(_cursor.getShort(_cursorIndexOfMode));
        _result.setDeviceId(_cursor.getShort(_cursorIndexOfDeviceId));
        _result.callFrom = _tmpCallFrom;
        _result.callTo = _tmpCallTo;
        _result.verification = _tmpVerification;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after closing the cursor, matching the other one-shot lookups, so the pooled
      // statement is returned even when mapping throws.
      _statement.release();
    }
  }
}
