/*
 * Stores and reads the walk data of paired watches through Room: hour records of five-minute step
 * counts go in fiveminutewalk, and daily totals go in dailywalkdata. The two inserts go through
 * insertion adapters whose statements replace a stored row with the same key, and each call runs
 * in its own transaction. Queries bind a date and a MAC address. A MAC bound as NULL matches every
 * watch, so per-day sums add all watches together. countSynced, findFiveMinute and
 * getFirstWalkDate read at once and release their pooled statement; the others hand the statement
 * and a cursor reader to SleepDaoImpl.liveQuery and return its LiveData.
 */
package unnamed;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;
import lanvivel.commons.model.server.fitnessmodel.PersonalBest;

import java.util.ArrayList;
import java.util.List;

import static unnamed.SleepDaoImpl.bindText;
import static unnamed.SleepDaoImpl.liveQuery;

/**
 * Hand-written DAO for the walk tables, in the style of SleepDaoImpl.
 */
public class WatchSyncDaoImpl implements WatchSyncDao {
    /**
     * Every statement here runs on this database, and the transactions of both inserts are opened
     * and closed on it.
     */
    private final RoomDatabase database;

    /**
     * Writes hour records to fiveminutewalk, building its statement from createQuery and filling
     * it per item through bind.
     */
    private final EntityInsertionAdapter<FiveMinuteWData> fiveMinuteInsertionAdapter;

    /**
     * Writes daily totals to dailywalkdata the same way, one row per call.
     */
    private final EntityInsertionAdapter<DailyWalkData> dailyInsertionAdapter;

    public WatchSyncDaoImpl(RoomDatabase database) {
        this.database = database;
        this.fiveMinuteInsertionAdapter = new EntityInsertionAdapter<FiveMinuteWData>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a row that clashes with a stored row on a unique key
                // delete the old row and take its place, so storing a record again never fails on
                // the key. The column order here fixes bind positions 1 to 7 below.
                return "INSERT OR REPLACE INTO `fiveminutewalk`(`id`,`mDate`,`start_time`,`end_time`,`intervel_value`,`codevalue`,`mac_addr`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FiveMinuteWData value) {
                // The id is "MAC date start", so an hour synced again replaces the watch's
                // earlier record of that hour.
                stmt.bindString(1, value.buildId());
                bindText(stmt, 2, value.getDate());
                bindText(stmt, 3, value.getStartTime());
                bindText(stmt, 4, value.getEndTime());
                stmt.bindLong(5, value.getIntervelValue());
                // The list of counts is stored as one JSON text column. A null list stays NULL
                // instead of becoming text, and FIVE_MINUTE_READER turns it back the same way.
                bindText(stmt, 6, value.getCodevalue() == null ? null : IntegerListJson.toJson(value.getCodevalue()));
                bindText(stmt, 7, value.getMacAddress());
            }
        };
        this.dailyInsertionAdapter = new EntityInsertionAdapter<DailyWalkData>(database) {
            @Override
            public String createQuery() {
                // The same replace rule applies; positions 1 to 4 follow this column list, so the
                // id is bound third.
                return "INSERT OR REPLACE INTO `dailywalkdata`(`mDate`,`mac_address`,`_id`,`value`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DailyWalkData value) {
                bindText(stmt, 1, value.getDate());
                bindText(stmt, 2, value.getMacAddress());
                // MAC followed by the date: one total per day and watch.
                stmt.bindString(3, value.buildId());
                stmt.bindLong(4, value.getValue());
            }
        };
    }

    @Override
    public void insertFiveMinuteData(List<FiveMinuteWData> fiveMinuteData) {
        // The whole list goes in one transaction. An exception from any item skips
        // setTransactionSuccessful, and endTransaction then rolls back every row of the call, so a
        // sync's list is stored whole or not at all.
        database.beginTransaction();
        try {
            fiveMinuteInsertionAdapter.insert(fiveMinuteData);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertDailyWalk(DailyWalkData dailyWalkData) {
        database.beginTransaction();
        try {
            dailyInsertionAdapter.insert(dailyWalkData);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int countSynced(String date, String macAddress) {
        // The numbered ?1 and ?2 let the MAC be used twice. When it is bound as NULL, "?2 IS NULL"
        // holds for every row, so the sum covers all watches for the date: 40 and 25 from one
        // watch plus 100 from another give 165.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT SUM(intervel_value) FROM fiveminutewalk WHERE mDate = ?1 AND (?2 IS NULL OR mac_addr = ?2)", 2);
        bindText(statement, 1, date);
        bindText(statement, 2, macAddress);
        final Cursor cursor = database.query(statement);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // Close the cursor, then release the statement, which returns it to Room's shared pool
            // for reuse; it must not be used after this, even when reading threw.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public FiveMinuteWData findFiveMinute(String id) {
        // The first matching row is returned, or null when no stored hour has this id.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM fiveminutewalk WHERE id = ?", 1);
        bindText(statement, 1, id);
        final Cursor cursor = database.query(statement);
        try {
            final List<FiveMinuteWData> rows = FIVE_MINUTE_READER.read(cursor);
            return rows.isEmpty() ? null : rows.get(0);
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public LiveData<List<FiveMinuteWData>> getFiveMinuteData(String date, String macAddress) {
        // Rows are ordered by start_time as text, which is time order only while every start time
        // is written in one fixed-width form.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM fiveminutewalk WHERE mDate = ?1 AND (?2 IS NULL OR mac_addr = ?2) ORDER BY start_time", 2);
        bindText(statement, 1, date);
        bindText(statement, 2, macAddress);
        return liveQuery(database, statement, "fiveminutewalk", FIVE_MINUTE_READER);
    }

    @Override
    public LiveData<List<DailyWalkData>> getDailyWalkData(String macAddress) {
        // GROUP BY mDate folds the rows of all matching watches for a day into one row whose value
        // is their SUM. The alias keeps the column named value, which DAILY_READER looks up by
        // name.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT mDate, mac_address, _id, SUM(value) AS value FROM dailywalkdata WHERE (?1 IS NULL OR mac_address = ?1) GROUP BY mDate ORDER BY mDate", 1);
        bindText(statement, 1, macAddress);
        return liveQuery(database, statement, "dailywalkdata", DAILY_READER);
    }

    /**
     * The days from that date on, the date included.
     */
    @Override
    public LiveData<List<DailyWalkData>> getDailyWalkDataSince(String date, String macAddress) {
        // mDate >= ?1 compares text, and that matches date order because yyyy-MM-dd pads each
        // field. Since "2019-03-05" >= "2019-03-05" holds, the given day is included.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT mDate, mac_address, _id, SUM(value) AS value FROM dailywalkdata WHERE mDate >= ?1 AND (?2 IS NULL OR mac_address = ?2) GROUP BY mDate ORDER BY mDate", 2);
        bindText(statement, 1, date);
        bindText(statement, 2, macAddress);
        return liveQuery(database, statement, "dailywalkdata", DAILY_READER);
    }

    /**
     * One total per month, labelled yyyy-MM, oldest first.
     */
    @Override
    public LiveData<List<UnitValue>> getMonthlySteps(String macAddress) {
        // substr(mDate, 1, 7) cuts "2019-03-05" to "2019-03", so all days of a month fall in one
        // group. Sorting these labels as text is chronological for the same padding reason.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT substr(mDate, 1, 7) AS month, SUM(value) FROM dailywalkdata WHERE (?1 IS NULL OR mac_address = ?1) GROUP BY month ORDER BY month", 1);
        bindText(statement, 1, macAddress);
        return liveQuery(database, statement, "dailywalkdata", new SleepDaoImpl.CursorReader<List<UnitValue>>() {
            @Override
            public List<UnitValue> read(Cursor cursor) {
                final List<UnitValue> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Columns are read by position: 0 is the month label and 1 the unaliased sum.
                    result.add(new UnitValue(cursor.getString(0), cursor.getInt(1)));
                }
                return result;
            }
        });
    }

    /**
     * The day with the most steps (the earliest of equal days), or null before any day is stored.
     */
    @Override
    public LiveData<PersonalBest> getBestDay(String macAddress) {
        // Sums each day, sorts by total descending and then by date ascending, and keeps the first
        // row. With 8000 steps on both 2019-03-05 and 2019-03-06, the earlier 2019-03-05 wins.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT mDate, SUM(value) AS total FROM dailywalkdata WHERE (?1 IS NULL OR mac_address = ?1) GROUP BY mDate ORDER BY total DESC, mDate LIMIT 1", 1);
        bindText(statement, 1, macAddress);
        return liveQuery(database, statement, "dailywalkdata", new SleepDaoImpl.CursorReader<PersonalBest>() {
            @Override
            public PersonalBest read(Cursor cursor) {
                // With no day stored there is no group and so no row, which maps to null.
                return cursor.moveToFirst() ? new PersonalBest(cursor.getString(0), cursor.getInt(1)) : null;
            }
        });
    }

    /**
     * The day's steps, or null when the day has none stored.
     */
    @Override
    public LiveData<Integer> getStepsOn(String date, String macAddress) {
        // Without GROUP BY this aggregate yields one row, and SUM over no matching rows is NULL.
        // The reader turns that NULL into a null Integer rather than 0, so a day with no rows
        // differs from a day stored with 0 steps.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT SUM(value) FROM dailywalkdata WHERE mDate = ?1 AND (?2 IS NULL OR mac_address = ?2)", 2);
        bindText(statement, 1, date);
        bindText(statement, 2, macAddress);
        return liveQuery(database, statement, "dailywalkdata", new SleepDaoImpl.CursorReader<Integer>() {
            @Override
            public Integer read(Cursor cursor) {
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
            }
        });
    }

    @Override
    public String getFirstWalkDate(String macAddress) {
        // MIN over yyyy-MM-dd text picks the earliest date; with no matching rows, MIN gives NULL.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT MIN(mDate) FROM dailywalkdata WHERE (?1 IS NULL OR mac_address = ?1)", 1);
        bindText(statement, 1, macAddress);
        final Cursor cursor = database.query(statement);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Turns each row of a SELECT * on fiveminutewalk into a FiveMinuteWData. It steps with
     * moveToNext from the cursor's current position, so it expects a cursor not yet moved.
     * getColumnIndexOrThrow throws if the query lacks any of the seven columns.
     */
    private static final SleepDaoImpl.CursorReader<List<FiveMinuteWData>> FIVE_MINUTE_READER = new SleepDaoImpl.CursorReader<List<FiveMinuteWData>>() {
        @Override
        public List<FiveMinuteWData> read(Cursor cursor) {
            // The indexes are found once, before the loop, and reused for every row.
            final int id = cursor.getColumnIndexOrThrow("id");
            final int date = cursor.getColumnIndexOrThrow("mDate");
            final int startTime = cursor.getColumnIndexOrThrow("start_time");
            final int endTime = cursor.getColumnIndexOrThrow("end_time");
            final int intervalValue = cursor.getColumnIndexOrThrow("intervel_value");
            final int codeValue = cursor.getColumnIndexOrThrow("codevalue");
            final int macAddress = cursor.getColumnIndexOrThrow("mac_addr");
            final List<FiveMinuteWData> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final FiveMinuteWData item = new FiveMinuteWData();
                item.setId(cursor.getString(id));
                item.setDate(cursor.getString(date));
                item.setStartTime(cursor.getString(startTime));
                item.setEndTime(cursor.getString(endTime));
                item.setIntervelValue(cursor.getInt(intervalValue));
                item.setCodevalue(cursor.isNull(codeValue) ? null : IntegerListJson.fromJson(cursor.getString(codeValue)));
                item.setMacAddress(cursor.getString(macAddress));
                result.add(item);
            }
            return result;
        }
    };

    /**
     * Reads the rows of the daily queries by column name, so it depends on the SUM being aliased
     * as value. Unlike FIVE_MINUTE_READER, it looks the indexes up again for every row.
     */
    private static final SleepDaoImpl.CursorReader<List<DailyWalkData>> DAILY_READER = new SleepDaoImpl.CursorReader<List<DailyWalkData>>() {
        @Override
        public List<DailyWalkData> read(Cursor cursor) {
            final List<DailyWalkData> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DailyWalkData item = new DailyWalkData();
                item.setDate(cursor.getString(cursor.getColumnIndexOrThrow("mDate")));
                item.setMacAddress(cursor.getString(cursor.getColumnIndexOrThrow("mac_address")));
                item.setId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                item.setValue(cursor.getInt(cursor.getColumnIndexOrThrow("value")));
                result.add(item);
            }
            return result;
        }
    };
}
