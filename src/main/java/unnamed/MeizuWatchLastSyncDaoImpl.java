/*
 * Stores and watches one last-sync row per watch mac address in the watch_last_sync table of a
 * Room database. insert hands a row to a shared insertion adapter inside a transaction.
 * getLastSync binds the mac address into a pooled query and wraps it in a ComputableLiveData,
 * which runs the query on first use and again whenever the invalidation tracker reports a write to
 * watch_last_sync. The adapter's SQL and its bind method must agree on column order, while the
 * read side finds its columns by name.
 */
package unnamed;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.Set;

public class MeizuWatchLastSyncDaoImpl implements MeizuWatchLastSyncDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<MeizuWatchLastSync> insertionAdapter;

    public MeizuWatchLastSyncDaoImpl(final RoomDatabase database) {
        this.database = database;
        // The adapter is built once per DAO: createQuery supplies the SQL, and bind fills its
        // placeholders for each row inserted.
        this.insertionAdapter = new EntityInsertionAdapter<MeizuWatchLastSync>(database) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, writing a mac that clashes with a unique or primary key
                // replaces the stored timestamp instead of throwing.
                return "INSERT OR REPLACE INTO `watch_last_sync`(`mac_address`,`last_sync_at`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MeizuWatchLastSync value) {
                // A null mac address is bound as SQL NULL rather than passed to bindString.
                if (value.getMacAddress() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMacAddress());
                }
                // The bind order must match createQuery(): mac address first, then the sync time.
                stmt.bindLong(2, value.getLastSyncAt());
            }
        };
    }

    @Override
    public void insert(MeizuWatchLastSync watchLastSync) {
        // Even a single-row write uses a transaction. A throw skips setTransactionSuccessful, so
        // endTransaction rolls back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(watchLastSync);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<MeizuWatchLastSync> getLastSync(String macAddress) {
        // The statement is taken from Room's pool with one argument slot. It stays bound for as
        // long as the returned LiveData exists, and every recompute reuses it.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_last_sync WHERE mac_address=?", 1);
        // In SQL, mac_address=NULL matches no row, so a null mac address always yields a null
        // result.
        if (macAddress == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, macAddress);
        }
        return new ComputableLiveData<MeizuWatchLastSync>() {

            private InvalidationTracker.Observer observer;

            @Override
            protected MeizuWatchLastSync compute() {
                return query();
            }

            // The pooled statement goes back to the pool only when this LiveData object is garbage
            // collected, not when its observers leave.
            @Override
            protected void finalize() {
                statement.release();
            }

            protected MeizuWatchLastSync query() {
                // The observer is registered once, on the first computation. After that, each
                // write to watch_last_sync triggers a recompute.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("watch_last_sync") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // invalidate marks the value stale and schedules compute again, so
                            // observers receive the row as it stands after each write.
                            invalidate();
                        }
                    };
                    // The tracker holds the observer only weakly, so the observer field is what
                    // keeps it alive for as long as this LiveData lives.
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                MeizuWatchLastSync _result = null;
                final Cursor _cursor = database.query(statement);
                try {
                    // getColumnIndexOrThrow throws if the query result lacks a column, for example
                    // after a column rename.
                    final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
                    final int _cursorIndexOfLastSyncAt = _cursor.getColumnIndexOrThrow("last_sync_at");
                    // Only the first matching row is read; any further rows are ignored.
                    if (_cursor.moveToFirst()) {
                        final String _tmpMacAddress;
                        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
                        final long _tmpLastSyncAt;
                        _tmpLastSyncAt = _cursor.getLong(_cursorIndexOfLastSyncAt);
                        _result = new MeizuWatchLastSync(_tmpMacAddress, _tmpLastSyncAt);
                    } else {
                        // When no row matches, null is delivered to observers.
                        _result = null;
                    }
                } finally {
                    // The cursor is closed even when reading a column throws.
                    _cursor.close();
                }
                return _result;
            }
        }.getLiveData();
    }
}
