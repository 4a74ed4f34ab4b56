/*
 * Data access for the watch_last_sync table, running SQL directly on a RoomDatabase. upsert binds
 * a WatchLastSync into an INSERT OR REPLACE inside a transaction. findByMacAddress runs a SELECT
 * with one parameter and maps the first row back into an object, or returns null when no row
 * matches.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

public class WatchLastSyncDaoImpl implements WatchLastSyncDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<WatchLastSync> __insertionAdapterOfWatchLastSync;

    public WatchLastSyncDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWatchLastSync = new EntityInsertionAdapter<WatchLastSync>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that conflicts with a unique key on the table replace
                // the old row instead of failing.
                return "INSERT OR REPLACE INTO `watch_last_sync`(`mac_address`,`walk_last_sync_at`,`sleep_last_sync_at`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WatchLastSync value) {
                if (value.getMacAddress() == null) {
                    // A null address is bound as SQL NULL instead of throwing.
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMacAddress());
                }
                stmt.bindLong(2, value.walkLastSyncAt);
                stmt.bindLong(3, value.sleepLastSyncAt);
            }
        };
    }

    @Override
    public void upsert(WatchLastSync watchLastSync) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfWatchLastSync.insert(watchLastSync);
            // Marking success lets endTransaction commit. If insert throws, this line is skipped
            // and endTransaction rolls the transaction back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public WatchLastSync findByMacAddress(String macAddress) {
        final String _sql = "SELECT * FROM watch_last_sync WHERE mac_address=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (macAddress == null) {
            // A NULL parameter never satisfies '=', so a null address matches no row and null is
            // returned.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, macAddress);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are located by name; a missing column throws IllegalArgumentException.
            final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
            final int _cursorIndexOfWalkLastSyncAt = _cursor.getColumnIndexOrThrow("walk_last_sync_at");
            final int _cursorIndexOfSleepLastSyncAt = _cursor.getColumnIndexOrThrow("sleep_last_sync_at");
            final WatchLastSync _result;
            // Only the first matching row is mapped; an empty result gives null.
            if (_cursor.moveToFirst()) {
                _result = new WatchLastSync();
                final String _tmpMacAddress;
                _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
                _result.setMacAddress(_tmpMacAddress);
                _result.walkLastSyncAt = _cursor.getLong(_cursorIndexOfWalkLastSyncAt);
                _result.sleepLastSyncAt = _cursor.getLong(_cursorIndexOfSleepLastSyncAt);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released back to its pool even when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
