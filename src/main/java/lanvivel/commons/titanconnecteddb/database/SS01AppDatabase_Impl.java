/*
 * Supplies the concrete Room database behind SS01AppDatabase. createOpenHelper gives Room a
 * RoomOpenHelper whose delegate creates, drops and checks the six tables and records the schema
 * identity hash, then builds the SQLite helper from the configuration's factory with that delegate
 * as its callback. createInvalidationTracker names the same six tables so change observers can
 * watch them, and clearAllTables empties them in one transaction. The four DAO accessors each
 * lazily build one implementation bound to this database, and all of them share a single lock.
 */
package lanvivel.commons.titanconnecteddb.database;

import java.util.HashMap;
import java.util.HashSet;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import unnamed.WatchLastSyncDao;
import unnamed.WatchLastSyncDaoImpl;
import unnamed.SleepSessionDao;
import unnamed.DeviceInfoDaoImpl;
import unnamed.SleepDao;
import unnamed.SleepDaoImpl;
import unnamed.WatchSyncDao;
import unnamed.WatchSyncDaoImpl;

public class SS01AppDatabase_Impl extends SS01AppDatabase {
  /**
   * Each DAO field is volatile so that a thread seeing a non-null value on the unlocked fast path
   * also sees the fully constructed object. The fields start null, and the matching accessor below
   * fills each at most once.
   */
  private volatile SleepDao sleepDaoInstance;

  private volatile SleepSessionDao walkDaoInstance;

  private volatile WatchSyncDao watchSyncDaoInstance;

  private volatile WatchLastSyncDao deviceInfoDaoInstance;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument 1 is the schema version. RoomOpenHelper calls createAllTables and
    // onCreate for a new file and onOpen on every open. It also compares the hash passed as its
    // last argument with the one stored in room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Rows here are keyed by the pair id and mac_address, so the same id may repeat for
        // different addresses; every other table uses a single-column key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sleepminutedata` (`id` TEXT NOT NULL, `date` TEXT, `start_time` TEXT, `end_time` TEXT, `codevalue` TEXT, `mac_address` TEXT NOT NULL, `ligth_sleep` INTEGER NOT NULL, `deep_sleep` INTEGER NOT NULL, `awake` INTEGER NOT NULL, `intervalValue` INTEGER NOT NULL, PRIMARY KEY(`id`, `mac_address`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fiveminutewalk` (`id` TEXT NOT NULL, `mDate` TEXT, `start_time` TEXT, `end_time` TEXT, `intervel_value` INTEGER NOT NULL, `codevalue` TEXT, `mac_addr` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dailywalkdata` (`mDate` TEXT NOT NULL, `mac_address` TEXT, `_id` TEXT NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `watch_last_sync` (`mac_address` TEXT NOT NULL, `walk_last_sync_at` INTEGER NOT NULL, `sleep_last_sync_at` INTEGER NOT NULL, PRIMARY KEY(`mac_address`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dailysleepdata` (`date` TEXT NOT NULL, `mac_address` TEXT, `_id` TEXT NOT NULL, `deep_sleep` INTEGER NOT NULL, `light_sleep` INTEGER NOT NULL, `awake` INTEGER NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_info` (`mac_address` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `last_active_timestamp` INTEGER NOT NULL, `device_type` TEXT, `device_color` TEXT, `is_choosen_for_sleep` INTEGER NOT NULL, PRIMARY KEY(`mac_address`))");
        // The fixed id with INSERT OR REPLACE keeps a single row here, which Room reads back on
        // open to detect a stored schema that no longer matches this class.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash written here is the same literal passed to RoomOpenHelper at the end of
        // this method. Change both together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bdfabf08bde8e9d0b2cb009f82e89fc8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // This drops the six data tables but leaves room_master_table in place. For a destructive
        // fallback migration, RoomOpenHelper calls this and then createAllTables to rebuild them
        // empty.
        _db.execSQL("DROP TABLE IF EXISTS `sleepminutedata`");
        _db.execSQL("DROP TABLE IF EXISTS `fiveminutewalk`");
        _db.execSQL("DROP TABLE IF EXISTS `dailywalkdata`");
        _db.execSQL("DROP TABLE IF EXISTS `watch_last_sync`");
        _db.execSQL("DROP TABLE IF EXISTS `dailysleepdata`");
        _db.execSQL("DROP TABLE IF EXISTS `device_info`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the database builder and is null when none were
        // added, hence the check before looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open handle is stored first, so that later work on this database, including anything
        // the callbacks below do, uses it. The invalidation tracker then sets up its change
        // tracking on the same handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // This builds the expected shape of each table and compares it with what TableInfo.read
        // finds in the file. RoomOpenHelper runs it after migrations, so a migration that leaves
        // any column name, type, nullability or key position different fails here instead of in
        // later queries.
        final HashMap<String, TableInfo.Column> _columnsSleepminutedata = new HashMap<String, TableInfo.Column>(10);
        // The Column arguments are name, SQL type, NOT NULL flag and position in the primary key,
        // where 0 means the column is not part of the key.
        _columnsSleepminutedata.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSleepminutedata.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsSleepminutedata.put("start_time", new TableInfo.Column("start_time", "TEXT", false, 0));
        _columnsSleepminutedata.put("end_time", new TableInfo.Column("end_time", "TEXT", false, 0));
        _columnsSleepminutedata.put("codevalue", new TableInfo.Column("codevalue", "TEXT", false, 0));
        // Position 2 makes mac_address the second key column, matching PRIMARY KEY(`id`,
        // `mac_address`) in createAllTables; giving it 1 or 0 would make the comparison below
        // fail.
        _columnsSleepminutedata.put("mac_address", new TableInfo.Column("mac_address", "TEXT", true, 2));
        _columnsSleepminutedata.put("ligth_sleep", new TableInfo.Column("ligth_sleep", "INTEGER", true, 0));
        _columnsSleepminutedata.put("deep_sleep", new TableInfo.Column("deep_sleep", "INTEGER", true, 0));
        _columnsSleepminutedata.put("awake", new TableInfo.Column("awake", "INTEGER", true, 0));
        _columnsSleepminutedata.put("intervalValue", new TableInfo.Column("intervalValue", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepminutedata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepminutedata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepminutedata = new TableInfo("sleepminutedata", _columnsSleepminutedata, _foreignKeysSleepminutedata, _indicesSleepminutedata);
        final TableInfo _existingSleepminutedata = TableInfo.read(_db, "sleepminutedata");
        // The check stops at the first table that differs. Its message prints the expected and
        // found shapes side by side, with the entity class named for locating the mismatch.
        if (! _infoSleepminutedata.equals(_existingSleepminutedata)) {
          throw new IllegalStateException("Migration didn't properly handle sleepminutedata(lanvivel.commons.titanconnecteddb.database.sleep.SleepMinuteData).\n"
                  + " Expected:\n" + _infoSleepminutedata + "\n"
                  + " Found:\n" + _existingSleepminutedata);
        }
        // This table names its device column mac_addr and allows it to be null. The expected names
        // are compared literally against the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFiveminutewalk = new HashMap<String, TableInfo.Column>(7);
        _columnsFiveminutewalk.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFiveminutewalk.put("mDate", new TableInfo.Column("mDate", "TEXT", false, 0));
        _columnsFiveminutewalk.put("start_time", new TableInfo.Column("start_time", "TEXT", false, 0));
        _columnsFiveminutewalk.put("end_time", new TableInfo.Column("end_time", "TEXT", false, 0));
        _columnsFiveminutewalk.put("intervel_value", new TableInfo.Column("intervel_value", "INTEGER", true, 0));
        _columnsFiveminutewalk.put("codevalue", new TableInfo.Column("codevalue", "TEXT", false, 0));
        _columnsFiveminutewalk.put("mac_addr", new TableInfo.Column("mac_addr", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFiveminutewalk = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFiveminutewalk = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFiveminutewalk = new TableInfo("fiveminutewalk", _columnsFiveminutewalk, _foreignKeysFiveminutewalk, _indicesFiveminutewalk);
        final TableInfo _existingFiveminutewalk = TableInfo.read(_db, "fiveminutewalk");
        if (! _infoFiveminutewalk.equals(_existingFiveminutewalk)) {
          throw new IllegalStateException("Migration didn't properly handle fiveminutewalk(lanvivel.commons.model.fitness.FiveMinuteWData).\n"
                  + " Expected:\n" + _infoFiveminutewalk + "\n"
                  + " Found:\n" + _existingFiveminutewalk);
        }
        // mDate is NOT NULL but has key position 0, so only _id is the key, and several rows may
        // share a date.
        final HashMap<String, TableInfo.Column> _columnsDailywalkdata = new HashMap<String, TableInfo.Column>(4);
        _columnsDailywalkdata.put("mDate", new TableInfo.Column("mDate", "TEXT", true, 0));
        _columnsDailywalkdata.put("mac_address", new TableInfo.Column("mac_address", "TEXT", false, 0));
        _columnsDailywalkdata.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
        _columnsDailywalkdata.put("value", new TableInfo.Column("value", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailywalkdata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailywalkdata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailywalkdata = new TableInfo("dailywalkdata", _columnsDailywalkdata, _foreignKeysDailywalkdata, _indicesDailywalkdata);
        final TableInfo _existingDailywalkdata = TableInfo.read(_db, "dailywalkdata");
        if (! _infoDailywalkdata.equals(_existingDailywalkdata)) {
          throw new IllegalStateException("Migration didn't properly handle dailywalkdata(lanvivel.commons.model.fitness.DailyWalkData).\n"
                  + " Expected:\n" + _infoDailywalkdata + "\n"
                  + " Found:\n" + _existingDailywalkdata);
        }
        // Keyed by mac_address alone, this table holds at most one row per device address, and
        // both sync times are required integers.
        final HashMap<String, TableInfo.Column> _columnsWatchLastSync = new HashMap<String, TableInfo.Column>(3);
        _columnsWatchLastSync.put("mac_address", new TableInfo.Column("mac_address", "TEXT", true, 1));
        _columnsWatchLastSync.put("walk_last_sync_at", new TableInfo.Column("walk_last_sync_at", "INTEGER", true, 0));
        _columnsWatchLastSync.put("sleep_last_sync_at", new TableInfo.Column("sleep_last_sync_at", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWatchLastSync = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWatchLastSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWatchLastSync = new TableInfo("watch_last_sync", _columnsWatchLastSync, _foreignKeysWatchLastSync, _indicesWatchLastSync);
        final TableInfo _existingWatchLastSync = TableInfo.read(_db, "watch_last_sync");
        if (! _infoWatchLastSync.equals(_existingWatchLastSync)) {
          throw new IllegalStateException("Migration didn't properly handle watch_last_sync(lanvivel.commons.titanconnecteddb.database.WatchLastSyncTime).\n"
                  + " Expected:\n" + _infoWatchLastSync + "\n"
                  + " Found:\n" + _existingWatchLastSync);
        }
        // date is required, but only _id forms the key, so two rows with the same date are allowed
        // when their _id values differ.
        final HashMap<String, TableInfo.Column> _columnsDailysleepdata = new HashMap<String, TableInfo.Column>(7);
        _columnsDailysleepdata.put("date", new TableInfo.Column("date", "TEXT", true, 0));
        _columnsDailysleepdata.put("mac_address", new TableInfo.Column("mac_address", "TEXT", false, 0));
        _columnsDailysleepdata.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
        _columnsDailysleepdata.put("deep_sleep", new TableInfo.Column("deep_sleep", "INTEGER", true, 0));
        _columnsDailysleepdata.put("light_sleep", new TableInfo.Column("light_sleep", "INTEGER", true, 0));
        _columnsDailysleepdata.put("awake", new TableInfo.Column("awake", "INTEGER", true, 0));
        _columnsDailysleepdata.put("value", new TableInfo.Column("value", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailysleepdata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailysleepdata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailysleepdata = new TableInfo("dailysleepdata", _columnsDailysleepdata, _foreignKeysDailysleepdata, _indicesDailysleepdata);
        final TableInfo _existingDailysleepdata = TableInfo.read(_db, "dailysleepdata");
        if (! _infoDailysleepdata.equals(_existingDailysleepdata)) {
          throw new IllegalStateException("Migration didn't properly handle dailysleepdata(lanvivel.commons.titanconnecteddb.database.sleep.DailySleepData).\n"
                  + " Expected:\n" + _infoDailysleepdata + "\n"
                  + " Found:\n" + _existingDailysleepdata);
        }
        // The flag columns are NOT NULL integers here, while device_type and device_color may be
        // null. Rows are keyed by mac_address alone.
        final HashMap<String, TableInfo.Column> _columnsDeviceInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsDeviceInfo.put("mac_address", new TableInfo.Column("mac_address", "TEXT", true, 1));
        _columnsDeviceInfo.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0));
        _columnsDeviceInfo.put("last_active_timestamp", new TableInfo.Column("last_active_timestamp", "INTEGER", true, 0));
        _columnsDeviceInfo.put("device_type", new TableInfo.Column("device_type", "TEXT", false, 0));
        _columnsDeviceInfo.put("device_color", new TableInfo.Column("device_color", "TEXT", false, 0));
        _columnsDeviceInfo.put("is_choosen_for_sleep", new TableInfo.Column("is_choosen_for_sleep", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceInfo = new TableInfo("device_info", _columnsDeviceInfo, _foreignKeysDeviceInfo, _indicesDeviceInfo);
        final TableInfo _existingDeviceInfo = TableInfo.read(_db, "device_info");
        if (! _infoDeviceInfo.equals(_existingDeviceInfo)) {
          throw new IllegalStateException("Migration didn't properly handle device_info(lanvivel.commons.titanconnecteddb.database.deviceinfo.EntityDeviceInfo).\n"
                  + " Expected:\n" + _infoDeviceInfo + "\n"
                  + " Found:\n" + _existingDeviceInfo);
        }
      }
    }, "bdfabf08bde8e9d0b2cb009f82e89fc8");
    // This passes the RoomOpenHelper as the SQLite callback, so its create, open and upgrade hooks
    // run when the factory's helper opens the file named in the configuration.
    final SupportSQLiteOpenHelper.Configuration _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _db = configuration.sqliteOpenHelperFactory.create(_builder);
    return _db;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // These are the tables whose writes the tracker watches. A table left out of this list could
    // not be observed, so the names must match the tables created above.
    return new InvalidationTracker(this, "sleepminutedata","fiveminutewalk","dailywalkdata","watch_last_sync","dailysleepdata","device_info");
  }

  @Override
  public void clearAllTables() {
    // Room 1.1.1's RoomDatabase declares this abstract: it empties every table and compacts the file.
    super.assertNotMainThread();
    // The writable handle is fetched once so that the deletes and the checkpoint and VACUUM in
    // finally all run on the same database.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls the batch back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sleepminutedata`");
      _db.execSQL("DELETE FROM `fiveminutewalk`");
      _db.execSQL("DELETE FROM `dailywalkdata`");
      _db.execSQL("DELETE FROM `watch_last_sync`");
      _db.execSQL("DELETE FROM `dailysleepdata`");
      _db.execSQL("DELETE FROM `device_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally even after a failed delete. The full checkpoint copies the
      // write-ahead log into the main file, and the cursor is closed at once because only the side
      // effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when no outer transaction held
      // by the caller is still open. It then rebuilds the file to give back the pages the deletes
      // freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SleepDao sleepDao() {
    // This is double-checked locking: the unlocked read returns quickly once the field is set, and
    // the second check under the lock stops two racing first callers from creating two instances.
    // Each of the four accessors follows this pattern.
    if (sleepDaoInstance != null) {
      return sleepDaoInstance;
    }
    synchronized(this) {
      if(sleepDaoInstance == null) {
        sleepDaoInstance = new SleepDaoImpl(this);
      }
      return sleepDaoInstance;
    }
  }

  @Override
  public SleepSessionDao walkDao() {
    if (walkDaoInstance != null) {
      return walkDaoInstance;
    }
    synchronized(this) {
      if(walkDaoInstance == null) {
        walkDaoInstance = new DeviceInfoDaoImpl(this);
      }
      return walkDaoInstance;
    }
  }

  @Override
  public WatchSyncDao watchSyncDao() {
    if (watchSyncDaoInstance != null) {
      return watchSyncDaoInstance;
    }
    synchronized(this) {
      if(watchSyncDaoInstance == null) {
        watchSyncDaoInstance = new WatchSyncDaoImpl(this);
      }
      return watchSyncDaoInstance;
    }
  }

  @Override
  public WatchLastSyncDao deviceInfoDao() {
    if (deviceInfoDaoInstance != null) {
      return deviceInfoDaoInstance;
    }
    synchronized(this) {
      // The lock is this database object, which all four accessors share, so the first creations
      // of different DAOs are serialized against each other.
      if(deviceInfoDaoInstance == null) {
        deviceInfoDaoInstance = new WatchLastSyncDaoImpl(this);
      }
      return deviceInfoDaoInstance;
    }
  }
}
