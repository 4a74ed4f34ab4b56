/*
 * Supplies the concrete Room database behind MeizuAppDatabase: it creates, validates and clears
 * three tables (step samples, sleep records, last sync time per watch) and hands out their DAOs.
 * createOpenHelper wires a schema-version-1 delegate into the configured SQLite helper, so table
 * creation, drop, open and migration checks all run from its callbacks. The DDL, the validation
 * shapes, the invalidation tracker and clearAllTables each name the same three tables and must
 * stay in step. Each DAO is created on first request and shared afterwards.
 */
package com.app.meizuapp.database;

import java.util.HashMap;
import java.util.HashSet;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import unnamed.SleepDataDao;
import unnamed.SleepDataDaoImpl;
import unnamed.StepsDao;
import unnamed.StepsDaoImpl;
import unnamed.MeizuWatchLastSyncDao;
import unnamed.MeizuWatchLastSyncDaoImpl;

public class MeizuAppDatabase_Impl extends MeizuAppDatabase {
    /**
     * Caches for the lazily built DAOs; volatile so a DAO assigned under the lock is seen fully
     * built by threads that read it without locking.
     */
    private volatile StepsDao stepsDao;

    private volatile SleepDataDao sleepDao;

    private volatile MeizuWatchLastSyncDao watchLastSyncDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 is the schema version. The hash string passed after the delegate is checked
        // against the one stored in room_master_table when an existing file opens, and opening a
        // file at another version runs Room's migrations and then validateMigration.
        final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // mTime is the sole primary key, so the table holds at most one step row per mTime
                // value. The backticks quote the names as identifiers.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `steps_data_meizu` (`mTime` INTEGER NOT NULL, `mDeviceId` TEXT, `mMac` TEXT, `mDeviceType` TEXT, `mYear` INTEGER NOT NULL, `mMonth` INTEGER NOT NULL, `mDay` INTEGER NOT NULL, `mHour` INTEGER NOT NULL, `mMinute` INTEGER NOT NULL, `mStepCount` INTEGER NOT NULL, `mStepType` TEXT, `mTimeSerialNumber` INTEGER NOT NULL, `mDayOfWeek` INTEGER NOT NULL, `mWeekOfYear` INTEGER NOT NULL, `mInitialized` INTEGER NOT NULL, PRIMARY KEY(`mTime`))");
                // mId is AUTOINCREMENT, so each sleep row gets a fresh id and several rows may
                // share one mTimeMillis.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `sleep_data_meizu` (`mId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mTimeMillis` INTEGER NOT NULL, `mDeviceId` TEXT, `mDeviceType` TEXT, `mSleepTotalMinutes` INTEGER NOT NULL, `mSleepDeepMinutes` INTEGER NOT NULL, `mSleepShallowMinutes` INTEGER NOT NULL, `mAwakeMinutes` INTEGER NOT NULL, `mSleepType` TEXT, `mInitialized` INTEGER NOT NULL, `mDay` INTEGER NOT NULL, `mMonth` INTEGER NOT NULL, `mYear` INTEGER NOT NULL, `mHour` INTEGER NOT NULL, `mMinute` INTEGER NOT NULL, `mMac` TEXT)");
                // Keyed by mac_address, so there is at most one last-sync row per watch address.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `watch_last_sync` (`mac_address` TEXT NOT NULL, `last_sync_at` INTEGER NOT NULL, PRIMARY KEY(`mac_address`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This literal is the same one passed to RoomOpenHelper after these callbacks.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"46944f2c1b28c618a064ff49ab83ccb0\")");
            }

            // Drops only the three data tables, and room_master_table with its hash row is left in
            // place.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `steps_data_meizu`");
                _db.execSQL("DROP TABLE IF EXISTS `sleep_data_meizu`");
                _db.execSQL("DROP TABLE IF EXISTS `watch_last_sync`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks may be null. Otherwise each entry is called in list order.
                if (MeizuAppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = MeizuAppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        MeizuAppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set first so it is already assigned when the tracker init and the callbacks run.
                MeizuAppDatabase_Impl.this.mDatabase = _db;
                // Prepares the invalidation tracker on the opened connection, so change tracking
                // for the three tables is ready before any user callback runs.
                MeizuAppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (MeizuAppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = MeizuAppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        MeizuAppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Builds the expected shape of each table and compares it with TableInfo.read's result for that
            // table. The first mismatch throws IllegalStateException with both shapes, and later
            // tables are not checked.
            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes name, SQL type, not-null flag and primary key position: 1
                // marks the only key column and 0 means not in the key. The capacity matches the
                // 15 columns created above.
                final HashMap<String, TableInfo.Column> _stepsColumns = new HashMap<String, TableInfo.Column>(15);
                _stepsColumns.put("mTime", new TableInfo.Column("mTime", "INTEGER", true, 1));
                _stepsColumns.put("mDeviceId", new TableInfo.Column("mDeviceId", "TEXT", false, 0));
                _stepsColumns.put("mMac", new TableInfo.Column("mMac", "TEXT", false, 0));
                _stepsColumns.put("mDeviceType", new TableInfo.Column("mDeviceType", "TEXT", false, 0));
                _stepsColumns.put("mYear", new TableInfo.Column("mYear", "INTEGER", true, 0));
                _stepsColumns.put("mMonth", new TableInfo.Column("mMonth", "INTEGER", true, 0));
                _stepsColumns.put("mDay", new TableInfo.Column("mDay", "INTEGER", true, 0));
                _stepsColumns.put("mHour", new TableInfo.Column("mHour", "INTEGER", true, 0));
                _stepsColumns.put("mMinute", new TableInfo.Column("mMinute", "INTEGER", true, 0));
                _stepsColumns.put("mStepCount", new TableInfo.Column("mStepCount", "INTEGER", true, 0));
                _stepsColumns.put("mStepType", new TableInfo.Column("mStepType", "TEXT", false, 0));
                _stepsColumns.put("mTimeSerialNumber", new TableInfo.Column("mTimeSerialNumber", "INTEGER", true, 0));
                _stepsColumns.put("mDayOfWeek", new TableInfo.Column("mDayOfWeek", "INTEGER", true, 0));
                _stepsColumns.put("mWeekOfYear", new TableInfo.Column("mWeekOfYear", "INTEGER", true, 0));
                _stepsColumns.put("mInitialized", new TableInfo.Column("mInitialized", "INTEGER", true, 0));
                // The expected shape declares no foreign keys and no indices for this table.
                final HashSet<TableInfo.ForeignKey> _stepsForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _stepsIndices = new HashSet<TableInfo.Index>(0);
                final TableInfo _stepsInfo = new TableInfo("steps_data_meizu", _stepsColumns, _stepsForeignKeys, _stepsIndices);
                final TableInfo _existingSteps = TableInfo.read(_db, "steps_data_meizu");
                // A column whose name, type, nullness or key position differs from the map above
                // makes the two shapes unequal.
                if (!_stepsInfo.equals(_existingSteps)) {
                    throw new IllegalStateException("Migration didn't properly handle steps_data_meizu(com.app.meizuapp.database.steps.StepsDataEntitiyMeizu).\n"
                            + " Expected:\n" + _stepsInfo + "\n"
                            + " Found:\n" + _existingSteps);
                }
                // Same pattern for the sleep table, with 16 columns and mId as key column 1. The
                // nullable TEXT columns map to notNull false, matching the DDL.
                final HashMap<String, TableInfo.Column> _sleepColumns = new HashMap<String, TableInfo.Column>(16);
                _sleepColumns.put("mId", new TableInfo.Column("mId", "INTEGER", true, 1));
                _sleepColumns.put("mTimeMillis", new TableInfo.Column("mTimeMillis", "INTEGER", true, 0));
                _sleepColumns.put("mDeviceId", new TableInfo.Column("mDeviceId", "TEXT", false, 0));
                _sleepColumns.put("mDeviceType", new TableInfo.Column("mDeviceType", "TEXT", false, 0));
                _sleepColumns.put("mSleepTotalMinutes", new TableInfo.Column("mSleepTotalMinutes", "INTEGER", true, 0));
                _sleepColumns.put("mSleepDeepMinutes", new TableInfo.Column("mSleepDeepMinutes", "INTEGER", true, 0));
                _sleepColumns.put("mSleepShallowMinutes", new TableInfo.Column("mSleepShallowMinutes", "INTEGER", true, 0));
                _sleepColumns.put("mAwakeMinutes", new TableInfo.Column("mAwakeMinutes", "INTEGER", true, 0));
                _sleepColumns.put("mSleepType", new TableInfo.Column("mSleepType", "TEXT", false, 0));
                _sleepColumns.put("mInitialized", new TableInfo.Column("mInitialized", "INTEGER", true, 0));
                _sleepColumns.put("mDay", new TableInfo.Column("mDay", "INTEGER", true, 0));
                _sleepColumns.put("mMonth", new TableInfo.Column("mMonth", "INTEGER", true, 0));
                _sleepColumns.put("mYear", new TableInfo.Column("mYear", "INTEGER", true, 0));
                _sleepColumns.put("mHour", new TableInfo.Column("mHour", "INTEGER", true, 0));
                _sleepColumns.put("mMinute", new TableInfo.Column("mMinute", "INTEGER", true, 0));
                _sleepColumns.put("mMac", new TableInfo.Column("mMac", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _sleepForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _sleepIndices = new HashSet<TableInfo.Index>(0);
                final TableInfo _sleepInfo = new TableInfo("sleep_data_meizu", _sleepColumns, _sleepForeignKeys, _sleepIndices);
                final TableInfo _existingSleep = TableInfo.read(_db, "sleep_data_meizu");
                if (!_sleepInfo.equals(_existingSleep)) {
                    throw new IllegalStateException("Migration didn't properly handle sleep_data_meizu(com.app.meizuapp.database.sleep.SleepDataEntitiyMeizu).\n"
                            + " Expected:\n" + _sleepInfo + "\n"
                            + " Found:\n" + _existingSleep);
                }
                // Two columns, with mac_address as the key. Both are NOT NULL in the DDL, so both
                // are notNull true here.
                final HashMap<String, TableInfo.Column> _watchLastSyncColumns = new HashMap<String, TableInfo.Column>(2);
                _watchLastSyncColumns.put("mac_address", new TableInfo.Column("mac_address", "TEXT", true, 1));
                _watchLastSyncColumns.put("last_sync_at", new TableInfo.Column("last_sync_at", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _watchLastSyncForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _watchLastSyncIndices = new HashSet<TableInfo.Index>(0);
                final TableInfo _watchLastSyncInfo = new TableInfo("watch_last_sync", _watchLastSyncColumns, _watchLastSyncForeignKeys, _watchLastSyncIndices);
                final TableInfo _existingWatchLastSync = TableInfo.read(_db, "watch_last_sync");
                if (!_watchLastSyncInfo.equals(_existingWatchLastSync)) {
                    throw new IllegalStateException("Migration didn't properly handle watch_last_sync(com.app.meizuapp.database.synctime.WatchLastSyncTimeEntityMeizu).\n"
                            + " Expected:\n" + _watchLastSyncInfo + "\n"
                            + " Found:\n" + _existingWatchLastSync);
                }
            }
        }, "46944f2c1b28c618a064ff49ab83ccb0");
        // Registers the RoomOpenHelper as the SQLite callback, so the delegate methods above run
        // when the file is created, opened or upgraded. The factory from the configuration builds
        // the actual helper under config.name.
        final SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(openHelper)
                .build();
        return config.sqliteOpenHelperFactory.create(builder);
    }

    /**
     * The tracker watches these tables so that observers of queries over them are told when rows
     * change.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Lists the same three tables that createAllTables() creates. Any table added there needs its name added
        // here too.
        return new InvalidationTracker(this, "steps_data_meizu", "sleep_data_meizu",
                "watch_last_sync");
    }

    @Override
    public void clearAllTables() {
        // Room 1.1.1's RoomDatabase declares this abstract: it empties every table and compacts the file.
        super.assertNotMainThread();
        // Takes the writable connection before the transaction, because the same connection is
        // checkpointed and vacuumed afterwards.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three DELETEs share one transaction, so a failure in any of them leaves all
            // tables as they were.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `steps_data_meizu`");
            _db.execSQL("DELETE FROM `sleep_data_meizu`");
            _db.execSQL("DELETE FROM `watch_last_sync`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally so the transaction is closed whether or not the
            // deletes succeed. Without setTransactionSuccessful it rolls back.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open, for example when clearAllTables is called inside
            // runInTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation: the unlocked read serves the common case, and the locked
     * second check makes two first callers share one StepsDaoImpl bound to this database.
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

    /**
     * Same lazy, locked, one-time creation as stepsDao(), here for the sleep DAO.
     */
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

    /**
     * Same pattern again. All three accessors lock on this, so they also wait on each other while
     * a DAO is being created.
     */
    @Override
    public MeizuWatchLastSyncDao watchLastSyncDao() {
        if (watchLastSyncDao != null) {
            return watchLastSyncDao;
        } else {
            synchronized(this) {
                if (watchLastSyncDao == null) {
                    watchLastSyncDao = new MeizuWatchLastSyncDaoImpl(this);
                }
                return watchLastSyncDao;
            }
        }
    }
}
