/*
 * Maps StepsData records to and from the steps table. Inserts bind each record field to a fixed
 * column position in one prepared statement. findByMac wraps a reusable query in LiveData that
 * reruns whenever the table changes. The two count methods run a one-shot query and return a
 * single number, with 0 when no row comes back.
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

/**
 * Data access for the steps table. Every write runs in its own transaction. Every read goes
 * through a pooled RoomSQLiteQuery that has to be released.
 */
public class StepsDaoImpl implements StepsDao {
    private final RoomDatabase database;
    /**
     * Built once and reused for every insert; it owns the SQL and the field-to-column binding.
     */
    private final EntityInsertionAdapter<StepsData> insertionAdapter;

    public StepsDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<StepsData>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes a row that clashes on a primary or unique key and
                // writes the new one. Re-sending the same record therefore overwrites it instead
                // of failing.
                return "INSERT OR REPLACE INTO `steps_data_meizu`(`mTime`,`mDeviceId`,`mMac`,`mDeviceType`,`mYear`,`mMonth`,`mDay`,`mHour`,`mMinute`,`mStepCount`,`mStepType`,`mTimeSerialNumber`,`mDayOfWeek`,`mWeekOfYear`,`mInitialized`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StepsData value) {
                // Positions 1 to 15 must follow the column list order above; shifting one column
                // without the others stores values in the wrong fields.
                stmt.bindLong(1, value.getTime());
                // Null strings are bound explicitly as SQL NULL, here and for the other nullable
                // text columns.
                if (value.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDeviceId());
                }
                if (value.getMacAddress() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMacAddress());
                }
                if (value.getDeviceType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDeviceType());
                }
                stmt.bindLong(5, value.getYear());
                stmt.bindLong(6, value.getMonth());
                stmt.bindLong(7, value.getDay());
                stmt.bindLong(8, value.getHour());
                stmt.bindLong(9, value.getMinute());
                stmt.bindLong(10, value.getSteps());
                if (value.getStepType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getStepType());
                }
                stmt.bindLong(12, value.getTimeSerialNumber());
                stmt.bindLong(13, value.getDayOfWeek());
                stmt.bindLong(14, value.getWeekOfYear());
                // The boolean is stored as 1 or 0, and the reader maps any nonzero value back to
                // true.
                stmt.bindLong(15, value.isInitialized() ? 1l : 0l);
            }
        };
    }

    @Override
    public void insertAll(ArrayList<StepsData> step) {
        // setTransactionSuccessful must run before endTransaction for the insert to commit. If
        // insert throws, endTransaction runs without it and the transaction rolls back, so a list
        // is stored wholly or not at all.
        database.beginTransaction();
        try {
            insertionAdapter.insert(step);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(StepsData step) {
        // Uses the same transaction pattern as insertAll, for a single record.
        database.beginTransaction();
        try {
            insertionAdapter.insert(step);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<StepsData>> findByMac(String mac) {
        // The statement is acquired once and kept for the lifetime of the returned LiveData,
        // because compute can run many times. It is released only in finalize, unlike the one-shot
        // queries below.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM steps_data_meizu WHERE mMac=?", 1);
        // A null MAC binds NULL, and because NULL never compares equal in SQL, that query returns
        // no rows.
        if (mac == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, mac);
        }
        return new ComputableLiveData<List<StepsData>>() {

            private InvalidationTracker.Observer observer;

            // ComputableLiveData calls this on a background executor when the LiveData becomes
            // active, and again after each invalidate.
            @Override
            protected List<StepsData> compute() {
                return query();
            }

            @Override
            protected void finalize() {
                statement.release();
            }

            protected List<StepsData> query() {
                // The observer is created on the first query only. The tracker holds it weakly, so
                // this field keeps it alive for as long as the LiveData object lives.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("steps_data_meizu") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Any write to the table marks the data stale and schedules a new
                            // compute, so observers see inserts.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor cursor = database.query(statement);
                try {
                    // Column indices are resolved by name once per query; a missing column throws
                    // instead of reading the wrong field.
                    final int mTimeCol = cursor.getColumnIndexOrThrow("mTime");
                    final int mDeviceIdCol = cursor.getColumnIndexOrThrow("mDeviceId");
                    final int mMacCol = cursor.getColumnIndexOrThrow("mMac");
                    final int mDeviceTypeCol = cursor.getColumnIndexOrThrow("mDeviceType");
                    final int mYearCol = cursor.getColumnIndexOrThrow("mYear");
                    final int mMonthCol = cursor.getColumnIndexOrThrow("mMonth");
                    final int mDayCol = cursor.getColumnIndexOrThrow("mDay");
                    final int mHourCol = cursor.getColumnIndexOrThrow("mHour");
                    final int mMinuteCol = cursor.getColumnIndexOrThrow("mMinute");
                    final int mStepCountCol = cursor.getColumnIndexOrThrow("mStepCount");
                    final int mStepTypeCol = cursor.getColumnIndexOrThrow("mStepType");
                    final int mTimeSerialNumberCol = cursor.getColumnIndexOrThrow("mTimeSerialNumber");
                    final int mDayOfWeekCol = cursor.getColumnIndexOrThrow("mDayOfWeek");
                    final int mWeekOfYearCol = cursor.getColumnIndexOrThrow("mWeekOfYear");
                    final int mInitializedCol = cursor.getColumnIndexOrThrow("mInitialized");
                    // Sized to the row count up front, so the list doesn't need to grow.
                    final List<StepsData> _result = new ArrayList<StepsData>(cursor
                            .getCount());
                    while (cursor.moveToNext()) {
                        final StepsData _item;
                        final long mTime = cursor.getLong(mTimeCol);
                        final String mDeviceId = cursor.getString(mDeviceIdCol);
                        final String mMac = cursor.getString(mMacCol);
                        final String mDeviceType = cursor.getString(mDeviceTypeCol);
                        final int mYear = cursor.getInt(mYearCol);
                        final int mMonth = cursor.getInt(mMonthCol);
                        final int mDay = cursor.getInt(mDayCol);
                        final int mHour = cursor.getInt(mHourCol);
                        final int mMinute = cursor.getInt(mMinuteCol);
                        final int mStepCount = cursor.getInt(mStepCountCol);
                        final String mStepType = cursor.getString(mStepTypeCol);
                        final int mTimeSerialNumber = cursor.getInt(mTimeSerialNumberCol);
                        final int mDayOfWeek = cursor.getInt(mDayOfWeekCol);
                        final int mWeekOfYear = cursor.getInt(mWeekOfYearCol);
                        final boolean mInitialized;
                        final int _tmp;
                        _tmp = cursor.getInt(mInitializedCol);
                        mInitialized = _tmp != 0;
                        _item = new StepsData(mTime, mDeviceId, mMac, mDeviceType, mYear, mMonth, mDay, mHour, mMinute, mStepCount, mStepType, mTimeSerialNumber, mDayOfWeek, mWeekOfYear, mInitialized);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally, so the cursor is freed even if a conversion throws; the
                    // statement stays open for the next run.
                    cursor.close();
                }
            }
        }.getLiveData();
    }

    @Override
    public int getStepsForDay(int year, int month, int day) {
        // Sums step counts over every row of the given date, across all devices, since there is no
        // MAC filter. For example, rows of 120 and 80 steps on that day give 200.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT sum(mStepCount) from steps_data_meizu where mYear =? and mMonth =? and mDay =?", 3);
        statement.bindLong(1, year);
        statement.bindLong(2, month);
        statement.bindLong(3, day);
        final Cursor _cursor = database.query(statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing after close returns the statement to the shared pool. Doing it in finally
            // keeps the pool from leaking when the query throws.
            statement.release();
        }
    }

    @Override
    public int getStepCountAt(int year, int month, int day, int hour, int minute) {
        // If several rows share that minute, only the first row the cursor returns is counted;
        // with no match the result is 0.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT mStepCount from steps_data_meizu where mYear =? and mMonth =? and mDay =? and mHour =? and mMinute =?", 5);
        statement.bindLong(1, year);
        statement.bindLong(2, month);
        statement.bindLong(3, day);
        statement.bindLong(4, hour);
        statement.bindLong(5, minute);
        final Cursor _cursor = database.query(statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }
}
