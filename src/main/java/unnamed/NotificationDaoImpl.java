/*
 * Implements NotificationDao over the notification_data table of the given RoomDatabase. Each
 * write runs inside a transaction that commits only if setTransactionSuccessful is reached, so an
 * exception rolls the change back. The read returns LiveData that re-runs its query whenever the
 * invalidation tracker reports a change to notification_data, so inserts and deletes made through
 * this class refresh observers. Prepared statements are created once per instance, borrowed with
 * acquire and handed back with release.
 */
package unnamed;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import lanvivel.commons.model.server.fitnessmodel.FitnessNotificationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NotificationDaoImpl implements NotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFitnessNotificationData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySenderUserId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByNotificationId;

  public NotificationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // One insertion adapter is reused for every insert; it binds the six columns in the order the
    // SQL lists them.
    this.__insertionAdapterOfFitnessNotificationData = new EntityInsertionAdapter<FitnessNotificationData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets an insert whose key already exists overwrite that row. nullif(?, 0)
        // binds NULL in place of an id of 0; for a rowid primary key, NULL makes SQLite assign a
        // fresh id. So id 0 adds a new row, while id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `notification_data`(`notificationId`,`senderUserId`,`senderUserName`,`type`,`mMessage`,`mDate`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FitnessNotificationData value) {
        stmt.bindLong(1, value.getNotificationId());
        // Each nullable string is bound explicitly as SQL NULL, because bindString does not accept
        // a null value.
        if (value.getSenderUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSenderUserId());
        }
        if (value.getSenderUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSenderUserName());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMessage());
        }
        if (value.getDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDate());
        }
      }
    };
    // Shared statements are compiled once and reused: acquire hands out the cached statement when
    // it is free, and release returns it.
    this.__preparedStmtOfDeleteBySenderUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification_data WHERE senderUserId =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByNotificationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification_data WHERE notificationId =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FitnessNotificationData dataObject) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // change back.
    this.__db.beginTransaction();
    try {
      __insertionAdapterOfFitnessNotificationData.insert(dataObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBySenderUserId(final String senderId) {
    // The statement is acquired before the transaction and released in finally, so it is returned
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySenderUserId.acquire();
    this.__db.beginTransaction();
    try {
      // Binding NULL makes the WHERE clause compare senderUserId = NULL, which SQL never treats as
      // true, so a null senderId deletes nothing.
      if (senderId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, senderId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySenderUserId.release(_stmt);
    }
  }

  @Override
  public LiveData<List<FitnessNotificationData>> getAllNotifications() {
    final String _sql = "SELECT * FROM notification_data";
    // The 0 is the number of bind arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<FitnessNotificationData>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FitnessNotificationData> compute() {
        // The observer is created and registered once per LiveData, on the first compute rather
        // than at construction.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("notification_data") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // invalidate schedules another compute, which reloads the whole table and publishes
              // the new list.
              invalidate();
            }
          };
          // Weak registration lets the tracker drop the observer once this LiveData is no longer
          // referenced.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
          final int _cursorIndexOfSenderUserId = _cursor.getColumnIndexOrThrow("senderUserId");
          final int _cursorIndexOfSenderUserName = _cursor.getColumnIndexOrThrow("senderUserName");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("mMessage");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("mDate");
          // The list is presized to the row count; an empty table yields an empty list, not null.
          final List<FitnessNotificationData> _result = new ArrayList<FitnessNotificationData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FitnessNotificationData _item;
            _item = new FitnessNotificationData();
            final int _tmpNotificationId;
            _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
            _item.setNotificationId(_tmpNotificationId);
            final String _tmpSenderUserId;
            // getString returns null for an SQL NULL, so null fields come back as null.
            _tmpSenderUserId = _cursor.getString(_cursorIndexOfSenderUserId);
            _item.setSenderUserId(_tmpSenderUserId);
            final String _tmpSenderUserName;
            _tmpSenderUserName = _cursor.getString(_cursorIndexOfSenderUserName);
            _item.setSenderUserName(_tmpSenderUserName);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is released even if mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query object is released only when this computing object is finalized,
        // because every compute reuses the same statement.
        _statement.release();
      }
    }.getLiveData();
  }
}
