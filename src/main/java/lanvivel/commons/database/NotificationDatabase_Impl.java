/*
 * Implements the abstract notification database on top of Room's open helper. createOpenHelper
 * wires a delegate that creates, drops and validates the single notification_data table and
 * forwards create and open events to registered callbacks; opening also hands the database to the
 * invalidation tracker. clearAllTables wipes that table and compacts the file, and
 * getNotificationDao lazily creates one DAO shared by all callers.
 */
package lanvivel.commons.database;

import java.util.HashMap;
import java.util.HashSet;

import unnamed.NotificationDao;
import unnamed.NotificationDaoImpl;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

public class NotificationDatabase_Impl extends NotificationDatabase {
  /**
   * Built on first use by getNotificationDao; volatile so the unlocked first read sees a fully
   * built DAO.
   */
  private volatile NotificationDao _notificationDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1; the hash given at the end of this call is compared with the one stored in
    // room_master_table when the file is opened.
    final RoomOpenHelper _openHelperDelegate = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This CREATE TABLE and the column map in validateMigration() must describe the same table. If they
        // disagree, every open throws IllegalStateException.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification_data` (`notificationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `senderUserId` TEXT, `senderUserName` TEXT, `type` TEXT, `mMessage` TEXT, `mDate` TEXT)");
        // Room's bookkeeping table keeps the schema hash in a single row, which the next statement
        // writes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must stay identical to the one passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c25b1812dcdbfafbe1ec0602c66f1c6a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; Room calls this when it falls back to a destructive
        // migration, after which createAllTables rebuilds it.
        _db.execSQL("DROP TABLE IF EXISTS `notification_data`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (NotificationDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set before user callbacks run, so a
        // callback can already use this instance.
        NotificationDatabase_Impl.this.mDatabase = _db;
        NotificationDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (NotificationDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsNotiicationData = new HashMap<String, TableInfo.Column>(6);
        // Each column is given as name, type, not-null flag and primary key position; 1 marks the
        // only key column and 0 the rest.
        _columnsNotiicationData.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 1));
        _columnsNotiicationData.put("senderUserId", new TableInfo.Column("senderUserId", "TEXT", false, 0));
        _columnsNotiicationData.put("senderUserName", new TableInfo.Column("senderUserName", "TEXT", false, 0));
        _columnsNotiicationData.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsNotiicationData.put("mMessage", new TableInfo.Column("mMessage", "TEXT", false, 0));
        _columnsNotiicationData.put("mDate", new TableInfo.Column("mDate", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotiicationData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotiicationData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotiicationData = new TableInfo("notification_data", _columnsNotiicationData, _foreignKeysNotiicationData, _indicesNotiicationData);
        final TableInfo _existingNotiicationData = TableInfo.read(_db, "notification_data");
        // A mismatch in any column, foreign key or index aborts the open instead of running
        // against a different table layout.
        if (! _infoNotiicationData.equals(_existingNotiicationData)) {
          throw new IllegalStateException("Migration didn't properly handle notification_data(lanvivel.commons.model.server.fitnessmodel.FitnessNotificationData).\n"
                  + " Expected:\n" + _infoNotiicationData + "\n"
                  + " Found:\n" + _existingNotiicationData);
        }
      }
    }, "c25b1812dcdbfafbe1ec0602c66f1c6a");
    // The delegate is installed as the helper's callback, so the create, upgrade and open events
    // of the SQLite helper reach the methods above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
        .callback(_openHelperDelegate).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfigBuilder);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Observers registered for notification_data are told when writes through this database change
    // it.
    return new InvalidationTracker(this, "notification_data");
  }

  @Override
  public void clearAllTables() {
    // Room 1.1.1's RoomDatabase declares this abstract: it empties every table and compacts the file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `notification_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends so the deletions reach the main database
      // file before it is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while a caller's outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NotificationDao getNotificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        // The second check under the lock keeps two threads from each building a DAO.
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }
}
