package com.app.meizuapp.database;

import java.util.HashMap;
import java.util.HashSet;

import unnamed.af;
import unnamed.ag;
import unnamed.ap;
import unnamed.as;
import unnamed.aw;
import unnamed.ba;
import unnamed.SleepDataDao;
import unnamed.SleepDataDaoImpl;
import unnamed.StepsDao;
import unnamed.StepsDaoImpl;
import unnamed.WatchLastSyncDao2;
import unnamed.WatchLastSyncDaoImpl2;

/**
 * Declares the three tables, checks that the stored tables match them when opened, and hands out
 * one DAO of each kind per database object.
 */
public class MeizuAppDatabase_Impl extends MeizuAppDatabase {
    /**
     * These are volatile so a DAO getter that skips the lock still sees a DAO assigned by another
     * thread.
     */
    private volatile StepsDao stepsDao;

    private volatile SleepDataDao sleepDao;

    private volatile WatchLastSyncDao2 watchLastSyncDao;

    @Override
    public ag b(ap config) {
        final aw openHelper = new aw(config, new aw.a(1) {
            @Override
            public void b(af _db) {
                // mTime is the only primary key, so two step rows with the same mTime cannot both
                // be stored.
                _db.c("CREATE TABLE IF NOT EXISTS `steps_data_meizu` (`mTime` INTEGER NOT NULL, `mDeviceId` TEXT, `mMac` TEXT, `mDeviceType` TEXT, `mYear` INTEGER NOT NULL, `mMonth` INTEGER NOT NULL, `mDay` INTEGER NOT NULL, `mHour` INTEGER NOT NULL, `mMinute` INTEGER NOT NULL, `mStepCount` INTEGER NOT NULL, `mStepType` TEXT, `mTimeSerialNumber` INTEGER NOT NULL, `mDayOfWeek` INTEGER NOT NULL, `mWeekOfYear` INTEGER NOT NULL, `mInitialized` INTEGER NOT NULL, PRIMARY KEY(`mTime`))");
                // mId is autoincremented, so sleep rows with equal mTimeMillis or dates can
                // coexist.
                _db.c("CREATE TABLE IF NOT EXISTS `sleep_data_meizu` (`mId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mTimeMillis` INTEGER NOT NULL, `mDeviceId` TEXT, `mDeviceType` TEXT, `mSleepTotalMinutes` INTEGER NOT NULL, `mSleepDeepMinutes` INTEGER NOT NULL, `mSleepShallowMinutes` INTEGER NOT NULL, `mAwakeMinutes` INTEGER NOT NULL, `mSleepType` TEXT, `mInitialized` INTEGER NOT NULL, `mDay` INTEGER NOT NULL, `mMonth` INTEGER NOT NULL, `mYear` INTEGER NOT NULL, `mHour` INTEGER NOT NULL, `mMinute` INTEGER NOT NULL, `mMac` TEXT)");
                // Keyed by mac_address, so each address holds at most one last_sync_at value.
                _db.c("CREATE TABLE IF NOT EXISTS `watch_last_sync` (`mac_address` TEXT NOT NULL, `last_sync_at` INTEGER NOT NULL, PRIMARY KEY(`mac_address`))");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This literal is the same one passed to aw after these callbacks.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"46944f2c1b28c618a064ff49ab83ccb0\")");
            }

            @Override
            public void a(af _db) {
                // Drops the three data tables and every row in them. room_master_table is not
                // dropped here.
                _db.c("DROP TABLE IF EXISTS `steps_data_meizu`");
                _db.c("DROP TABLE IF EXISTS `sleep_data_meizu`");
                _db.c("DROP TABLE IF EXISTS `watch_last_sync`");
            }

            @Override
            public void d(af _db) {
                // b_3 may be null. Otherwise each entry is called in list order.
                if (MeizuAppDatabase_Impl.this.b_3 != null) {
                    for (int _i = 0, _size = MeizuAppDatabase_Impl.this.b_3.size(); _i < _size; _i++) {
                        MeizuAppDatabase_Impl.this.b_3.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void c(af _db) {
                // a_3 is set first so it is already assigned when a(_db) and the b_3 entries run.
                MeizuAppDatabase_Impl.this.a_3 = _db;
                MeizuAppDatabase_Impl.this.a(_db);
                if (MeizuAppDatabase_Impl.this.b_3 != null) {
                    for (int _i = 0, _size = MeizuAppDatabase_Impl.this.b_3.size(); _i < _size; _i++) {
                        MeizuAppDatabase_Impl.this.b_3.get(_i).b(_db);
                    }
                }
            }

            // Builds the expected shape of each table and compares it with ba.a's result for that
            // table. The first mismatch throws IllegalStateException with both shapes, and later
            // tables are not checked.
            @Override
            public void e(af _db) {
                // Capacity 15 equals the column count. Each entry must mirror the CREATE statement
                // for steps_data_meizu: the name, the type, true exactly where the column is NOT
                // NULL, and 1 only on mTime, its PRIMARY KEY.
                final HashMap<String, ba.a> _stepsColumns = new HashMap<String, ba.a>(15);
                _stepsColumns.put("mTime", new ba.a("mTime", "INTEGER", true, 1));
                _stepsColumns.put("mDeviceId", new ba.a("mDeviceId", "TEXT", false, 0));
                _stepsColumns.put("mMac", new ba.a("mMac", "TEXT", false, 0));
                _stepsColumns.put("mDeviceType", new ba.a("mDeviceType", "TEXT", false, 0));
                _stepsColumns.put("mYear", new ba.a("mYear", "INTEGER", true, 0));
                _stepsColumns.put("mMonth", new ba.a("mMonth", "INTEGER", true, 0));
                _stepsColumns.put("mDay", new ba.a("mDay", "INTEGER", true, 0));
                _stepsColumns.put("mHour", new ba.a("mHour", "INTEGER", true, 0));
                _stepsColumns.put("mMinute", new ba.a("mMinute", "INTEGER", true, 0));
                _stepsColumns.put("mStepCount", new ba.a("mStepCount", "INTEGER", true, 0));
                _stepsColumns.put("mStepType", new ba.a("mStepType", "TEXT", false, 0));
                _stepsColumns.put("mTimeSerialNumber", new ba.a("mTimeSerialNumber", "INTEGER", true, 0));
                _stepsColumns.put("mDayOfWeek", new ba.a("mDayOfWeek", "INTEGER", true, 0));
                _stepsColumns.put("mWeekOfYear", new ba.a("mWeekOfYear", "INTEGER", true, 0));
                _stepsColumns.put("mInitialized", new ba.a("mInitialized", "INTEGER", true, 0));
                // Both sets are empty because the CREATE statement declares no foreign keys or
                // indices. Adding either there without adding it here fails the check.
                final HashSet<ba.b> _stepsForeignKeys = new HashSet<ba.b>(0);
                final HashSet<ba.d> _stepsIndices = new HashSet<ba.d>(0);
                final ba _stepsInfo = new ba("steps_data_meizu", _stepsColumns, _stepsForeignKeys, _stepsIndices);
                final ba _existingSteps = ba.a(_db, "steps_data_meizu");
                if (!_stepsInfo.equals(_existingSteps)) {
                    throw new IllegalStateException("Migration didn't properly handle steps_data_meizu(com.app.meizuapp.database.steps.StepsDataEntitiyMeizu).\n"
                            + " Expected:\n" + _stepsInfo + "\n"
                            + " Found:\n" + _existingSteps);
                }
                // Capacity 16 equals the column count. mId is the only entry with 1, matching its
                // PRIMARY KEY.
                final HashMap<String, ba.a> _sleepColumns = new HashMap<String, ba.a>(16);
                _sleepColumns.put("mId", new ba.a("mId", "INTEGER", true, 1));
                _sleepColumns.put("mTimeMillis", new ba.a("mTimeMillis", "INTEGER", true, 0));
                _sleepColumns.put("mDeviceId", new ba.a("mDeviceId", "TEXT", false, 0));
                _sleepColumns.put("mDeviceType", new ba.a("mDeviceType", "TEXT", false, 0));
                _sleepColumns.put("mSleepTotalMinutes", new ba.a("mSleepTotalMinutes", "INTEGER", true, 0));
                _sleepColumns.put("mSleepDeepMinutes", new ba.a("mSleepDeepMinutes", "INTEGER", true, 0));
                _sleepColumns.put("mSleepShallowMinutes", new ba.a("mSleepShallowMinutes", "INTEGER", true, 0));
                _sleepColumns.put("mAwakeMinutes", new ba.a("mAwakeMinutes", "INTEGER", true, 0));
                _sleepColumns.put("mSleepType", new ba.a("mSleepType", "TEXT", false, 0));
                _sleepColumns.put("mInitialized", new ba.a("mInitialized", "INTEGER", true, 0));
                _sleepColumns.put("mDay", new ba.a("mDay", "INTEGER", true, 0));
                _sleepColumns.put("mMonth", new ba.a("mMonth", "INTEGER", true, 0));
                _sleepColumns.put("mYear", new ba.a("mYear", "INTEGER", true, 0));
                _sleepColumns.put("mHour", new ba.a("mHour", "INTEGER", true, 0));
                _sleepColumns.put("mMinute", new ba.a("mMinute", "INTEGER", true, 0));
                _sleepColumns.put("mMac", new ba.a("mMac", "TEXT", false, 0));
                final HashSet<ba.b> _sleepForeignKeys = new HashSet<ba.b>(0);
                final HashSet<ba.d> _sleepIndices = new HashSet<ba.d>(0);
                final ba _sleepInfo = new ba("sleep_data_meizu", _sleepColumns, _sleepForeignKeys, _sleepIndices);
                final ba _existingSleep = ba.a(_db, "sleep_data_meizu");
                if (!_sleepInfo.equals(_existingSleep)) {
                    throw new IllegalStateException("Migration didn't properly handle sleep_data_meizu(com.app.meizuapp.database.sleep.SleepDataEntitiyMeizu).\n"
                            + " Expected:\n" + _sleepInfo + "\n"
                            + " Found:\n" + _existingSleep);
                }
                final HashMap<String, ba.a> _watchLastSyncColumns = new HashMap<String, ba.a>(2);
                // mac_address is TEXT NOT NULL and the key (1). last_sync_at is the only other
                // column.
                _watchLastSyncColumns.put("mac_address", new ba.a("mac_address", "TEXT", true, 1));
                _watchLastSyncColumns.put("last_sync_at", new ba.a("last_sync_at", "INTEGER", true, 0));
                final HashSet<ba.b> _watchLastSyncForeignKeys = new HashSet<ba.b>(0);
                final HashSet<ba.d> _watchLastSyncIndices = new HashSet<ba.d>(0);
                final ba _watchLastSyncInfo = new ba("watch_last_sync", _watchLastSyncColumns, _watchLastSyncForeignKeys, _watchLastSyncIndices);
                final ba _existingWatchLastSync = ba.a(_db, "watch_last_sync");
                if (!_watchLastSyncInfo.equals(_existingWatchLastSync)) {
                    throw new IllegalStateException("Migration didn't properly handle watch_last_sync(com.app.meizuapp.database.synctime.WatchLastSyncTimeEntityMeizu).\n"
                            + " Expected:\n" + _watchLastSyncInfo + "\n"
                            + " Found:\n" + _existingWatchLastSync);
                }
            }
        }, "46944f2c1b28c618a064ff49ab83ccb0");
        final ag.b builder = ag.b.a(config.b)
                .a(config.c)
                .a(openHelper)
                .a();
        return config.a.a(builder);
    }

    @Override
    public as c() {
        // Lists the same three tables that b() creates. Any table added there needs its name added
        // here too.
        return new as(this, "steps_data_meizu", "sleep_data_meizu",
                "watch_last_sync");
    }

    /**
     * Created on first call and reused afterwards. The null test is repeated inside the lock so
     * racing callers get the same object.
     */
    @Override
    public StepsDao stepsDao() {
        if (stepsDao != null) {
            return stepsDao;
        } else {
            synchronized(this) {
                if (stepsDao == null) {
                    stepsDao = new StepsDaoImpl(this);
                }
                return stepsDao;
            }
        }
    }

    @Override
    public SleepDataDao sleepDao() {
        if (sleepDao != null) {
            return sleepDao;
        } else {
            synchronized(this) {
                if (sleepDao == null) {
                    sleepDao = new SleepDataDaoImpl(this);
                }
                return sleepDao;
            }
        }
    }

    @Override
    public WatchLastSyncDao2 watchLastSyncDao() {
        if (watchLastSyncDao != null) {
            return watchLastSyncDao;
        } else {
            synchronized(this) {
                if (watchLastSyncDao == null) {
                    watchLastSyncDao = new WatchLastSyncDaoImpl2(this);
                }
                return watchLastSyncDao;
            }
        }
    }
}
