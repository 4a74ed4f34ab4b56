/*
 * Implements the sleep DAO by hand with Room's runtime classes. Inserts go through one
 * EntityInsertionAdapter inside a transaction. findByMac wraps a bound SELECT in a
 * ComputableLiveData that re-runs the query whenever Room's InvalidationTracker reports a change
 * to the sleep table. Rows written through insert or insertAll therefore reach existing findByMac
 * observers without further calls. The INSERT column list, the bind indexes and the cursor column
 * names must stay in step with each other and with the table schema.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SleepDataDaoImpl implements SleepDataDao {
    private final RoomDatabase database;

    /**
     * Holds the prepared INSERT, which both insert methods reuse.
     */
    private final EntityInsertionAdapter<SleepDataEntity> insertionAdapter;

    public SleepDataDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new
				EntityInsertionAdapter<SleepDataEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a rowId of 0, the value of an entity never read back, into
                // NULL so SQLite assigns a new id. Any other rowId matches an existing key, and
                // INSERT OR REPLACE overwrites that row.
                return "INSERT OR REPLACE INTO `sleep_data_meizu`(`mId`,`mTimeMillis`,`mDeviceId`,`mDeviceType`,`mSleepTotalMinutes`,`mSleepDeepMinutes`,`mSleepShallowMinutes`,`mAwakeMinutes`,`mSleepType`,`mInitialized`,`mDay`,`mMonth`,`mYear`,`mHour`,`mMinute`,`mMac`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SleepDataEntity value) {
                // Bind indexes 1 to 16 follow the column list in createQuery; adding a column
                // means renumbering every index after it.
                stmt.bindLong(1, value.rowId);
                stmt.bindLong(2, value.getTimeMillis());
                // Nullable strings go through bindNull because bindString does not accept null.
                if (value.deviceId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.deviceId);
                }
                if (value.deviceType == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.deviceType);
                }
                stmt.bindLong(5, value.sleepTotalMinutes);
                stmt.bindLong(6, value.sleepDeepMinutes);
                stmt.bindLong(7, value.sleepShallowMinutes);
                stmt.bindLong(8, value.awakeMinutes);
                if (value.sleepType == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.sleepType);
                }
                // SQLite has no boolean type, so initialized is stored as 1 or 0, and the read
                // path turns it back with != 0.
                stmt.bindLong(10, value.initialized ? 1 : 0);
                stmt.bindLong(11, value.day);
                stmt.bindLong(12, value.month);
                stmt.bindLong(13, value.year);
                stmt.bindLong(14, value.hour);
                stmt.bindLong(15, value.minute);
                if (value.mac == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.mac);
                }
            }
        };
    }

    @Override
    public void insertAll(ArrayList<SleepDataEntity> sleepData) {
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(sleepData);
            database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insert(SleepDataEntity sleepDataEntity) {
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(sleepDataEntity);
            database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<SleepDataEntity>> findByMac(String mac) {
        // Acquired once and reused by every recompute of the LiveData below; it goes back to
        // Room's pool only in finalize.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM sleep_data_meizu WHERE mMac=?",
				1);
        int _argIndex = 1;
        // A null mac is bound as SQL NULL, and mMac=NULL matches no row in SQL, so the list comes
        // back empty.
        if (mac == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, mac);
        }
        // ComputableLiveData runs compute off the main thread when the LiveData first becomes
        // active and again after each invalidate().
        return new ComputableLiveData<List<SleepDataEntity>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<SleepDataEntity> compute() {
                // Created on the first compute only, so later recomputes do not register it again.
                // The field keeps it reachable because addWeakObserver holds only a weak
                // reference; without the field it could be collected and updates would stop.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("sleep_data_meizu") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Any write to the sleep table marks the data stale and triggers a
                            // fresh compute.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The query runs on every compute, so the list reflects the table at that moment.
                // The finally block closes the cursor even if a column lookup throws.
                final Cursor _cursor = database.query(statement);
                try {
                    // getColumnIndexOrThrow throws when a column is absent, so a schema change not
                    // mirrored here fails on the first query.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("mId");
                    final int _cursorIndexOfTimeMillis = _cursor.getColumnIndexOrThrow("mTimeMillis");
                    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("mDeviceId");
                    final int _cursorIndexOfDeviceType = _cursor.getColumnIndexOrThrow("mDeviceType");
                    final int _cursorIndexOfSleepTotalMinutes = _cursor
							.getColumnIndexOrThrow("mSleepTotalMinutes");
                    final int _cursorIndexOfSleepDeepMinutes = _cursor
							.getColumnIndexOrThrow("mSleepDeepMinutes");
                    final int _cursorIndexOfSleepShallowMinutes = _cursor
							.getColumnIndexOrThrow("mSleepShallowMinutes");
                    final int _cursorIndexOfAwakeMinutes = _cursor.getColumnIndexOrThrow("mAwakeMinutes");
                    final int _cursorIndexOfSleepType = _cursor.getColumnIndexOrThrow("mSleepType");
                    final int _cursorIndexOfInitialized = _cursor.getColumnIndexOrThrow("mInitialized");
                    final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("mDay");
                    final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("mMonth");
                    final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("mYear");
                    final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("mHour");
                    final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("mMinute");
                    final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mMac");
                    // getCount presizes the list to the number of matched rows.
                    final List<SleepDataEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SleepDataEntity _item;
                        final long _tmpTimeMillis;
                        _tmpTimeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
                        final String _tmpDeviceId;
                        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                        final String _tmpDeviceType;
                        _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
                        final int _tmpSleepTotalMinutes;
                        _tmpSleepTotalMinutes = _cursor.getInt(_cursorIndexOfSleepTotalMinutes);
                        final int _tmpSleepDeepMinutes;
                        _tmpSleepDeepMinutes = _cursor.getInt(_cursorIndexOfSleepDeepMinutes);
                        final int _tmpSleepShallowMinutes;
                        _tmpSleepShallowMinutes = _cursor.getInt(_cursorIndexOfSleepShallowMinutes);
                        final int _tmpAwakeMinutes;
                        _tmpAwakeMinutes = _cursor.getInt(_cursorIndexOfAwakeMinutes);
                        final String _tmpSleepType;
                        _tmpSleepType = _cursor.getString(_cursorIndexOfSleepType);
                        final boolean _tmpInitialized;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfInitialized);
                        _tmpInitialized = _tmp != 0;
                        final int _tmpDay;
                        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
                        final int _tmpMonth;
                        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        final int _tmpYear;
                        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
                        final int _tmpHour;
                        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
                        final int _tmpMinute;
                        _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
                        final String _tmpMac;
                        _tmpMac = _cursor.getString(_cursorIndexOfMac);
                        // The constructor takes month, year, day in that order, unlike the day,
                        // month, year column order, so the arguments are passed month first.
                        // Swapping them would silently mix up dates.
                        _item = new SleepDataEntity(_tmpTimeMillis, _tmpDeviceId, _tmpDeviceType,
                                _tmpSleepTotalMinutes, _tmpSleepDeepMinutes, _tmpSleepShallowMinutes,
                                _tmpAwakeMinutes, _tmpSleepType, _tmpInitialized, _tmpMonth, _tmpYear, _tmpDay,
								_tmpHour, _tmpMinute, _tmpMac);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        // rowId is not a constructor parameter, so it is set afterwards; this
                        // keeps the id that a later insert of this object would replace.
                        _item.rowId = _tmpId;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the shared query to Room's pool once this wrapper is garbage collected.
                statement.release();
            }
        }.getLiveData();
    }
}
