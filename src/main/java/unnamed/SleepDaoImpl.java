/*
 * Writes sleep hours and day summaries with INSERT OR REPLACE, one transaction per call, and reads
 * them back either once on the calling thread (the first day and the per-date totals) or as
 * LiveData built by liveQuery. liveQuery runs the bound statement when the LiveData is computed
 * and again after Room's invalidation tracker reports a change to the named table. Each read
 * acquires a pooled RoomSQLiteQuery, binds its strings through bindText and turns rows into
 * objects with a CursorReader; the two shared readers find columns by name. One-shot reads release
 * their statement at once, while live reads keep it for every rerun.
 */
package unnamed;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteProgram;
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
 * Hand-written DAO for the sleep tables of SS01AppDatabase: sleepminutedata (one row per hour of
 * sleep and watch) and dailysleepdata (one summary per day and watch). Where a query takes a MAC
 * address, null reads the rows of every watch. Dates are yyyy-MM-dd, times HH:mm:ss.
 */
public class SleepDaoImpl implements SleepDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<DailySleepData> dailyInsertionAdapter;

    private final EntityInsertionAdapter<SleepMinuteData> minuteInsertionAdapter;

    public SleepDaoImpl(RoomDatabase database) {
        this.database = database;
        this.dailyInsertionAdapter = new EntityInsertionAdapter<DailySleepData>(database) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind indexes 1 to 7 used in bind below.
                return "INSERT OR REPLACE INTO `dailysleepdata`(`date`,`mac_address`,`_id`,`deep_sleep`,`light_sleep`,`awake`,`value`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DailySleepData value) {
                bindText(stmt, 1, value.getDate());
                bindText(stmt, 2, value.getMacAddress());
                // The key is the MAC followed by the date, so a day saved again replaces the
                // watch's earlier summary of that day.
                stmt.bindString(3, value.buildRecordId());
                stmt.bindLong(4, value.getDeepSleep());
                stmt.bindLong(5, value.getLightSleep());
                stmt.bindLong(6, value.getAwakeTime());
                stmt.bindLong(7, value.getSleepValue());
            }
        };
        this.minuteInsertionAdapter = new EntityInsertionAdapter<SleepMinuteData>(database) {
            @Override
            public String createQuery() {
                // Ten placeholders, bound in this column order by bind below; codevalue holds the
                // intervals as JSON.
                return "INSERT OR REPLACE INTO `sleepminutedata`(`id`,`date`,`start_time`,`end_time`,`codevalue`,`mac_address`,`ligth_sleep`,`deep_sleep`,`awake`,`intervalValue`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SleepMinuteData value) {
                // The id is the date and the start time, so with the MAC (the rest of the key) an
                // hour saved again replaces the watch's earlier record of that hour.
                stmt.bindString(1, value.getDate() + " " + value.getStartTime());
                bindText(stmt, 2, value.getDate());
                bindText(stmt, 3, value.getStartTime());
                bindText(stmt, 4, value.getEndTime());
                // Null intervals are stored as SQL NULL rather than encoded, and MINUTES_READER
                // turns NULL back into null, so a null list survives the round trip.
                bindText(stmt, 5, value.getIntervals() == null ? null : IntegerListJson.toJson(value.getIntervals()));
                // Field names differ from columns: the tag goes into mac_address, the shallow
                // minutes into ligth_sleep and the score into awake.
                bindText(stmt, 6, value.getTag());
                stmt.bindLong(7, value.getShallowMinutes());
                stmt.bindLong(8, value.getDeepMinutes());
                stmt.bindLong(9, value.getScore());
                stmt.bindLong(10, value.getIntervalValue());
            }
        };
    }

    /**
     * Android's SQLite programs reject a null in bindString, so nullable strings are routed here
     * and become SQL NULL; the ?1 IS NULL tests in the queries depend on that.
     */
    static void bindText(SupportSQLiteProgram program, int index, String value) {
        if (value == null) {
            program.bindNull(index);
        } else {
            program.bindString(index, value);
        }
    }

    @Override
    public void insertDailySleep(DailySleepData dailySleepData) {
        database.beginTransaction();
        try {
            dailyInsertionAdapter.insert(dailySleepData);
            // Reached only after insert returns; if insert throws this is skipped, and the
            // endTransaction in finally rolls the insert back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAllDailySleep(List<DailySleepData> dailySleepData) {
        database.beginTransaction();
        try {
            // The list overload inserts every summary inside this one transaction; two summaries
            // with the same MAC and date leave only the later one.
            dailyInsertionAdapter.insert(dailySleepData);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertDetails(List<SleepMinuteData> sleepMinuteData) {
        // One transaction for the whole list: a failing row stores none of them.
        database.beginTransaction();
        try {
            minuteInsertionAdapter.insert(sleepMinuteData);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * One total per day, summed over the watches read, oldest day first.
     */
    @Override
    public LiveData<List<FitnessSummaryItem>> getSleepRecords(String macAddress) {
        // ?1 appears twice but is one parameter, so acquire gets a count of 1. Example: two
        // watches storing 300 and 420 for the same date give one item for that date with 720.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT date, SUM(value) AS value FROM dailysleepdata WHERE (?1 IS NULL OR mac_address = ?1) GROUP BY date ORDER BY date", 1);
        bindText(statement, 1, macAddress);
        return liveQuery(database, statement, "dailysleepdata", new CursorReader<List<FitnessSummaryItem>>() {
            @Override
            public List<FitnessSummaryItem> read(Cursor cursor) {
                final List<FitnessSummaryItem> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(new FitnessSummaryItem(cursor.getString(0), cursor.getInt(1)));
                }
                return result;
            }
        });
    }

    /**
     * The hours of every watch whose date lies between the two dates, both included.
     */
    @Override
    public LiveData<List<SleepMinuteData>> getSleepRecordsBetween(String startDate, String endDate) {
        // No MAC is bound, so the rows of all watches come back interleaved by date and start
        // time. The zero-padded yyyy-MM-dd strings compare in calendar order.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM sleepminutedata WHERE date BETWEEN ? AND ? ORDER BY date, start_time", 2);
        bindText(statement, 1, startDate);
        bindText(statement, 2, endDate);
        return liveQuery(database, statement, "sleepminutedata", MINUTES_READER);
    }

    /**
     * The watch's hours that start between the two "yyyy-MM-dd HH:mm:ss" times, both included.
     */
    @Override
    public LiveData<List<SleepMinuteData>> getSleepDetails(String macAddress, String startDate, String endDate) {
        // Date and start time are joined with a space into the same yyyy-MM-dd HH:mm:ss text as
        // the bounds, so the string comparison orders by day and then by time. A row of day D
        // starting at 23:00:00 gives 'D 23:00:00', inside 'D 00:00:00' to 'D 23:59:59'; an hour
        // that starts before the window is left out even if it ends inside it.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM sleepminutedata WHERE (?1 IS NULL OR mac_address = ?1) AND date || ' ' || start_time BETWEEN ?2 AND ?3 ORDER BY date, start_time", 3);
        bindText(statement, 1, macAddress);
        bindText(statement, 2, startDate);
        bindText(statement, 3, endDate);
        return liveQuery(database, statement, "sleepminutedata", MINUTES_READER);
    }

    /**
     * The month's averages: the first argument is a date pattern such as "2019-03%", the second
     * the watch. Null when the watch has no summary in that month.
     */
    @Override
    public LiveData<HeartRateRecord> getSleepSummary(String monthPattern, String macAddress) {
        // GROUP BY on the first seven characters (yyyy-MM) makes a month without matching rows
        // return no row at all; without it the aggregates would return one row of NULLs, which
        // read would turn into a record with no date and zero averages.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT MIN(date), AVG(deep_sleep), AVG(awake) FROM dailysleepdata WHERE date LIKE ?1 AND (?2 IS NULL OR mac_address = ?2) GROUP BY substr(date, 1, 7)", 2);
        bindText(statement, 1, monthPattern);
        bindText(statement, 2, macAddress);
        return liveQuery(database, statement, "dailysleepdata", new CursorReader<HeartRateRecord>() {
            @Override
            public HeartRateRecord read(Cursor cursor) {
                // Only the first group is read; a pattern spanning several months yields one row
                // per month, and the later rows are ignored.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                final HeartRateRecord result = new HeartRateRecord();
                result.setDate(cursor.getString(0));
                // AVG returns a real, so the averages are read as floats: summaries of 90 and 121
                // deep minutes average to 105.5.
                result.setDeepMinutes(cursor.getFloat(1));
                result.setAwakeMinutes(cursor.getFloat(2));
                return result;
            }
        });
    }

    /**
     * The first day the watch has a sleep summary for (null when it has none): the dashboard
     * counts its sleep pages from that day to today.
     */
    @Override
    public String getLastSyncDate(String macAddress) {
        // MIN over no rows still returns one row holding NULL, so moveToFirst succeeds and
        // getString yields null; the null result comes from that value, not from an empty cursor.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT MIN(date) FROM dailysleepdata WHERE (?1 IS NULL OR mac_address = ?1)", 1);
        bindText(statement, 1, macAddress);
        final Cursor cursor = database.query(statement);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed before the statement goes back to Room's pool, both in finally
            // so an exception still frees them.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public LiveData<List<DailySleepData>> getDailySleepData(String macAddress) {
        // Ordered by date only, so summaries of different watches on the same date come in no
        // fixed order.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM dailysleepdata WHERE (?1 IS NULL OR mac_address = ?1) ORDER BY date", 1);
        bindText(statement, 1, macAddress);
        return liveQuery(database, statement, "dailysleepdata", DAILY_READER);
    }

    @Override
    public LiveData<List<DailySleepData>> getDailySleepDataBetween(String startDate, String endDate) {
        // Both bounds are inclusive and no MAC is bound, so every watch's summaries in the range
        // are returned.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM dailysleepdata WHERE date BETWEEN ? AND ? ORDER BY date", 2);
        bindText(statement, 1, startDate);
        bindText(statement, 2, endDate);
        return liveQuery(database, statement, "dailysleepdata", DAILY_READER);
    }

    // The four totals below add up the hours stored for one date (their callers pass the date).

    @Override
    public int getTotalDeepSleep(String date) {
        // No MAC is bound here, so the rows of every watch stored for the date are added together.
        return queryTotal("SELECT SUM(deep_sleep) FROM sleepminutedata WHERE date = ?", date);
    }

    @Override
    public int getTotalLightSleep(String date) {
        return queryTotal("SELECT SUM(ligth_sleep) FROM sleepminutedata WHERE date = ?", date);
    }

    @Override
    public int getTotalAwakeTime(String date) {
        return queryTotal("SELECT SUM(awake) FROM sleepminutedata WHERE date = ?", date);
    }

    /**
     * Sleep is deep plus light minutes; awake minutes are left out.
     */
    @Override
    public int getTotalSleepValue(String date) {
        // Each row adds deep plus light minutes: an hour with 20 deep, 30 light and 10 awake
        // minutes adds 50.
        return queryTotal("SELECT SUM(deep_sleep + ligth_sleep) FROM sleepminutedata WHERE date = ?", date);
    }

    private int queryTotal(String sql, String date) {
        // The statement comes from Room's shared pool and must be released; the finally below does
        // that even when the query throws.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        bindText(statement, 1, date);
        final Cursor cursor = database.query(statement);
        try {
            // SUM over no rows is NULL, which getInt reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Turns a whole cursor into the query's result. liveQuery closes the cursor as soon as read
     * returns, so a reader must copy values out and not keep the cursor.
     */
    interface CursorReader<T> {
        T read(Cursor cursor);
    }

    /**
     * Runs the query when observed, and again whenever the table changes. The statement is reused
     * by every run and released when the LiveData is collected. WatchSyncDaoImpl uses it too.
     */
    static <T> LiveData<T> liveQuery(final RoomDatabase database, final RoomSQLiteQuery statement, final String table,
                                     final CursorReader<T> reader) {
        return new ComputableLiveData<T>() {
            // Kept in a field because addWeakObserver holds only a weak reference; without this
            // strong reference the observer could be collected and the LiveData would stop
            // refreshing.
            private InvalidationTracker.Observer observer;

            @Override
            protected T compute() {
                // Registered on the first compute, which runs once the LiveData has an active
                // observer, and only once per LiveData.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer(table) {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the value stale; ComputableLiveData calls compute again on its
                            // background executor while it has active observers.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // Each run reuses the same bound statement, so the arguments bound by the caller
                // stay in force for every rerun.
                final Cursor cursor = database.query(statement);
                try {
                    return reader.read(cursor);
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }

    private static final CursorReader<List<SleepMinuteData>> MINUTES_READER = new CursorReader<List<SleepMinuteData>>() {
        @Override
        public List<SleepMinuteData> read(Cursor cursor) {
            // Columns are found by name because SELECT * returns them in the table's own order;
            // getColumnIndexOrThrow throws if one is missing. The id column is not read:
            // SleepMinuteData has no field for it, and bind rebuilds it from date and start time.
            final int date = cursor.getColumnIndexOrThrow("date");
            final int startTime = cursor.getColumnIndexOrThrow("start_time");
            final int endTime = cursor.getColumnIndexOrThrow("end_time");
            final int codeValue = cursor.getColumnIndexOrThrow("codevalue");
            final int macAddress = cursor.getColumnIndexOrThrow("mac_address");
            final int lightSleep = cursor.getColumnIndexOrThrow("ligth_sleep");
            final int deepSleep = cursor.getColumnIndexOrThrow("deep_sleep");
            final int awake = cursor.getColumnIndexOrThrow("awake");
            final int intervalValue = cursor.getColumnIndexOrThrow("intervalValue");
            final List<SleepMinuteData> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final SleepMinuteData item = new SleepMinuteData();
                item.setDate(cursor.getString(date));
                item.setStartTime(cursor.getString(startTime));
                item.setEndTime(cursor.getString(endTime));
                item.setIntervals(cursor.isNull(codeValue) ? null : IntegerListJson.fromJson(cursor.getString(codeValue)));
                // Mirrors bind: mac_address goes back into the tag, ligth_sleep into the shallow
                // minutes and awake into the score.
                item.setTag(cursor.getString(macAddress));
                item.setShallowMinutes(cursor.getInt(lightSleep));
                item.setDeepMinutes(cursor.getInt(deepSleep));
                item.setScore(cursor.getInt(awake));
                item.setIntervalValue(cursor.getInt(intervalValue));
                result.add(item);
            }
            return result;
        }
    };

    private static final CursorReader<List<DailySleepData>> DAILY_READER = new CursorReader<List<DailySleepData>>() {
        @Override
        public List<DailySleepData> read(Cursor cursor) {
            final int date = cursor.getColumnIndexOrThrow("date");
            final int macAddress = cursor.getColumnIndexOrThrow("mac_address");
            final int recordId = cursor.getColumnIndexOrThrow("_id");
            final int deepSleep = cursor.getColumnIndexOrThrow("deep_sleep");
            final int lightSleep = cursor.getColumnIndexOrThrow("light_sleep");
            final int awake = cursor.getColumnIndexOrThrow("awake");
            final int value = cursor.getColumnIndexOrThrow("value");
            final List<DailySleepData> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DailySleepData item = new DailySleepData();
                item.setDate(cursor.getString(date));
                item.setMacAddress(cursor.getString(macAddress));
                // _id is read as stored, and writes compute it with buildRecordId, so the item's
                // record id is the key the row was saved under.
                item.setRecordId(cursor.getString(recordId));
                item.setDeepSleep(cursor.getInt(deepSleep));
                item.setLightSleep(cursor.getInt(lightSleep));
                item.setAwakeTime(cursor.getInt(awake));
                item.setSleepValue(cursor.getInt(value));
                result.add(item);
            }
            return result;
        }
    };
}
