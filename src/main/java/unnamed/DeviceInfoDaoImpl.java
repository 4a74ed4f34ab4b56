/*
 * Reads and writes device_info rows as DeviceInfo objects for the SleepSessionDao interface,
 * despite that interface's method names. Each write runs inside beginTransaction,
 * setTransactionSuccessful and endTransaction, so an exception before the success mark rolls the
 * change back. Reads map cursor columns by name onto a fresh DeviceInfo per row. The two live
 * queries wrap ComputableLiveData, whose observer on device_info recomputes the list after any
 * write to that table. The two single-row lookups run on the caller's thread and return the first
 * matching row or null. All methods share the one RoomDatabase given to the constructor.
 */
package unnamed;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class DeviceInfoDaoImpl implements SleepSessionDao {
  private final RoomDatabase __db;

  /**
   * Binds all six columns of a DeviceInfo for insert; the parameter positions must stay in the
   * same order as the column list in its query.
   */
  private final EntityInsertionAdapter __insertionAdapterDeviceInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterDeviceInfo;

  private final SharedSQLiteStatement __preparedStmtOfSetPendingFlags;

  private final SharedSQLiteStatement __preparedStmtOfSetUploadedFlags;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSleepSessions;

  /**
   * The adapters and shared statements are built once here. Each SharedSQLiteStatement is handed
   * out by acquire and must be returned by release after use, which every write method does in its
   * finally block.
   */
  public DeviceInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterDeviceInfo = new EntityInsertionAdapter<DeviceInfo>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfo value) {
        // Absent strings are bound as SQL NULL, and booleans as 1 or 0; for example, active true
        // is stored as 1.
        if (value.getMacAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMacAddress());
        }
        stmt.bindLong(2, value.isActive() ? 1L : 0L);
        stmt.bindLong(3, value.lastActiveTimestamp);
        if (value.deviceType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceType);
        }
        if (value.deviceColor == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.deviceColor);
        }
        stmt.bindLong(6, value.isChoosenForSleep() ? 1L : 0L);
      }

      @Override
      public String createQuery() {
        // Under OR REPLACE, a new row that conflicts with an existing one on a unique constraint
        // replaces it instead of failing.
        return "INSERT OR REPLACE INTO `device_info`(`mac_address`,`is_active`,`last_active_timestamp`,`device_type`,`device_color`,`is_choosen_for_sleep`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterDeviceInfo = new EntityDeletionOrUpdateAdapter<DeviceInfo>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfo value) {
        // Only the mac address is bound, so the delete matches on mac_address alone and ignores
        // the object's other fields. A null mac gives mac_address = NULL, which SQL never treats
        // as true, so no row is deleted.
        if (value.getMacAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMacAddress());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `device_info` WHERE `mac_address` = ?";
      }
    };
    this.__preparedStmtOfSetPendingFlags = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device_info SET is_active=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetUploadedFlags = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device_info SET is_choosen_for_sleep=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllSleepSessions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM device_info";
        return _query;
      }
    };
  }

  @Override
  public void insertSleepSession(DeviceInfo session) {
    // The success mark must come after the insert: endTransaction commits only if the mark was
    // set, and rolls back if the insert threw first.
    __db.beginTransaction();
    try {
      __insertionAdapterDeviceInfo.insert(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row of the given device.
  @Override
  public void updateSleepSession(DeviceInfo session) {
    __db.beginTransaction();
    try {
      __deletionAdapterDeviceInfo.handle(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets is_active on every device row.
  @Override
  public void setPendingFlags(boolean isActive) {
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it goes back for reuse even when execute throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPendingFlags.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Stored as 1 or 0 to match the reads, which treat any nonzero value as true.
      _stmt.bindLong(_argIndex, isActive ? 1L : 0L);
      _stmt.execute();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPendingFlags.release(_stmt);
    }
  }

  // Sets is_choosen_for_sleep on every device row.
  @Override
  public void setUploadedFlags(boolean isChoosenForSleep) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetUploadedFlags.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, isChoosenForSleep ? 1L : 0L);
      _stmt.execute();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetUploadedFlags.release(_stmt);
    }
  }

  @Override
  public void deleteAllSleepSessions() {
    // The statement takes no parameters and removes every row. Live lists from this class then
    // recompute, and they come back empty.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSleepSessions.acquire();
    __db.beginTransaction();
    try {
      _stmt.execute();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllSleepSessions.release(_stmt);
    }
  }

  @Override
  public LiveData<List<DeviceInfo>> getAllSleepSessionsLive() {
    // Newest last_active_timestamp first, so the most recently active device heads the list.
    final String _sql = "SELECT * FROM device_info ORDER BY last_active_timestamp DESC";
    // The query object is reused by every recompute. It is released only in finalize, not after
    // each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<DeviceInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DeviceInfo> compute() {
        // The observer is created on the first compute only. The tracker holds it weakly, so the
        // _observer field is what keeps it alive while this ComputableLiveData exists.
        // onInvalidated calls invalidate, which schedules compute to run again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("device_info") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The query runs afresh on each compute, and the cursor is closed in finally even if
        // mapping throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name on every compute. getColumnIndexOrThrow throws
          // if the table lacks a column, so a schema change without matching reads fails here.
          final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
          final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
          final int _cursorIndexOfLastActiveTimestamp = _cursor.getColumnIndexOrThrow("last_active_timestamp");
          final int _cursorIndexOfDeviceType = _cursor.getColumnIndexOrThrow("device_type");
          final int _cursorIndexOfDeviceColor = _cursor.getColumnIndexOrThrow("device_color");
          final int _cursorIndexOfChoosenForSleep = _cursor.getColumnIndexOrThrow("is_choosen_for_sleep");
          // The list is sized to the cursor's row count, so an empty table yields an empty list,
          // not null.
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DeviceInfo _item;
            _item = new DeviceInfo();
            final String _tmpMacAddress;
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            _item.setMacAddress(_tmpMacAddress);
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            // Any nonzero integer counts as true, so a stored 2 reads as active just like 1.
            _tmpActive = _tmp != 0;
            _item.setActive(_tmpActive);
            final long _tmpLastActiveTimestamp;
            _tmpLastActiveTimestamp = _cursor.getLong(_cursorIndexOfLastActiveTimestamp);
            _item.lastActiveTimestamp =_tmpLastActiveTimestamp;
            final String _tmpDeviceType;
            _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            _item.deviceType =_tmpDeviceType;
            final String _tmpDeviceColor;
            _tmpDeviceColor = _cursor.getString(_cursorIndexOfDeviceColor);
            _item.deviceColor =_tmpDeviceColor;
            final boolean _tmpChoosenForSleep;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfChoosenForSleep);
            _tmpChoosenForSleep = _tmp_1 != 0;
            _item.setChoosenForSleep(_tmpChoosenForSleep);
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
  public LiveData<List<DeviceInfo>> getPendingSleepSessionsLive() {
    // There is no WHERE or ORDER BY here, so every row comes back in whatever order SQLite
    // produces. The rest works as in the ordered live query above.
    final String _sql = "SELECT * FROM device_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<DeviceInfo>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DeviceInfo> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("device_info") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
          final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
          final int _cursorIndexOfLastActiveTimestamp = _cursor.getColumnIndexOrThrow("last_active_timestamp");
          final int _cursorIndexOfDeviceType = _cursor.getColumnIndexOrThrow("device_type");
          final int _cursorIndexOfDeviceColor = _cursor.getColumnIndexOrThrow("device_color");
          final int _cursorIndexOfChoosenForSleep = _cursor.getColumnIndexOrThrow("is_choosen_for_sleep");
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DeviceInfo _item;
            _item = new DeviceInfo();
            final String _tmpMacAddress;
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            _item.setMacAddress(_tmpMacAddress);
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            _item.setActive(_tmpActive);
            final long _tmpLastActiveTimestamp;
            _tmpLastActiveTimestamp = _cursor.getLong(_cursorIndexOfLastActiveTimestamp);
            _item.lastActiveTimestamp =_tmpLastActiveTimestamp;
            final String _tmpDeviceType;
            _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            _item.deviceType =_tmpDeviceType;
            final String _tmpDeviceColor;
            _tmpDeviceColor = _cursor.getString(_cursorIndexOfDeviceColor);
            _item.deviceColor =_tmpDeviceColor;
            final boolean _tmpChoosenForSleep;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfChoosenForSleep);
            _tmpChoosenForSleep = _tmp_1 != 0;
            _item.setChoosenForSleep(_tmpChoosenForSleep);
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
  public DeviceInfo getLatestSleepSession() {
    // Only the first row is read through moveToFirst. If several devices carry the flag, the query
    // does not fix which one is returned. If none do, the result is null. Because this runs once,
    // the query object is released in finally right after use.
    final String _sql = "SELECT * FROM device_info WHERE is_choosen_for_sleep=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
      final int _cursorIndexOfLastActiveTimestamp = _cursor.getColumnIndexOrThrow("last_active_timestamp");
      final int _cursorIndexOfDeviceType = _cursor.getColumnIndexOrThrow("device_type");
      final int _cursorIndexOfDeviceColor = _cursor.getColumnIndexOrThrow("device_color");
      final int _cursorIndexOfChoosenForSleep = _cursor.getColumnIndexOrThrow("is_choosen_for_sleep");
      final DeviceInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new DeviceInfo();
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _result.setMacAddress(_tmpMacAddress);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _result.setActive(_tmpActive);
        final long _tmpLastActiveTimestamp;
        _tmpLastActiveTimestamp = _cursor.getLong(_cursorIndexOfLastActiveTimestamp);
        _result.lastActiveTimestamp =_tmpLastActiveTimestamp;
        final String _tmpDeviceType;
        _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        _result.deviceType =_tmpDeviceType;
        final String _tmpDeviceColor;
        _tmpDeviceColor = _cursor.getString(_cursorIndexOfDeviceColor);
        _result.deviceColor =_tmpDeviceColor;
        final boolean _tmpChoosenForSleep;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfChoosenForSleep);
        _tmpChoosenForSleep = _tmp_1 != 0;
        _result.setChoosenForSleep(_tmpChoosenForSleep);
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
  public DeviceInfo getSleepSession(String macAddress) {
    final String _sql = "SELECT * FROM device_info WHERE mac_address=?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null mac is bound as NULL, and mac_address=NULL matches no row, so this method then
    // returns null.
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
      final int _cursorIndexOfLastActiveTimestamp = _cursor.getColumnIndexOrThrow("last_active_timestamp");
      final int _cursorIndexOfDeviceType = _cursor.getColumnIndexOrThrow("device_type");
      final int _cursorIndexOfDeviceColor = _cursor.getColumnIndexOrThrow("device_color");
      final int _cursorIndexOfChoosenForSleep = _cursor.getColumnIndexOrThrow("is_choosen_for_sleep");
      final DeviceInfo _result;
      // No matching row leaves moveToFirst false, and the method returns null instead of an empty
      // DeviceInfo.
      if(_cursor.moveToFirst()) {
        _result = new DeviceInfo();
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _result.setMacAddress(_tmpMacAddress);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _result.setActive(_tmpActive);
        final long _tmpLastActiveTimestamp;
        _tmpLastActiveTimestamp = _cursor.getLong(_cursorIndexOfLastActiveTimestamp);
        _result.lastActiveTimestamp =_tmpLastActiveTimestamp;
        final String _tmpDeviceType;
        _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        _result.deviceType =_tmpDeviceType;
        final String _tmpDeviceColor;
        _tmpDeviceColor = _cursor.getString(_cursorIndexOfDeviceColor);
        _result.deviceColor =_tmpDeviceColor;
        final boolean _tmpChoosenForSleep;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfChoosenForSleep);
        _tmpChoosenForSleep = _tmp_1 != 0;
        _result.setChoosenForSleep(_tmpChoosenForSleep);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
