package lanvivel.commons.database;

import java.util.HashMap;
import java.util.HashSet;

import unnamed.NotificationDao;
import unnamed.NotificationDaoImpl;
import unnamed.af;
import unnamed.ag;
import unnamed.ap;
import unnamed.as;
import unnamed.aw;
import unnamed.ba;

public class NotificationDatabase_Impl extends NotificationDatabase {
  /**
   * volatile lets the unsynchronized first read in getNotificationDao see a fully built DAO.
   */
  private volatile NotificationDao _notificationDao;

  @Override
  public ag b(ap config) {
    final aw _openHelperDelegate = new aw(config, new aw.a(1) {
      @Override
      public void b(af _db) {
        // This CREATE TABLE and the column map in e() must describe the same table. If they
        // disagree, every open throws IllegalStateException.
        _db.c("CREATE TABLE IF NOT EXISTS `notification_data` (`notificationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `senderUserId` TEXT, `senderUserName` TEXT, `type` TEXT, `mMessage` TEXT, `mDate` TEXT)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must stay identical to the one passed to aw below.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c25b1812dcdbfafbe1ec0602c66f1c6a\")");
      }

      @Override
      public void a(af _db) {
        // Drops only notification_data, leaving the master table in place.
        _db.c("DROP TABLE IF EXISTS `notification_data`");
      }

      @Override
      public void d(af _db) {
        if (NotificationDatabase_Impl.this.b_3 != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.b_3.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.b_3.get(_i).a(_db);
          }
        }
      }

      @Override
      public void c(af _db) {
        NotificationDatabase_Impl.this.a_3 = _db;
        NotificationDatabase_Impl.this.a(_db);
        if (NotificationDatabase_Impl.this.b_3 != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.b_3.size(); _i < _size; _i++) {
            NotificationDatabase_Impl.this.b_3.get(_i).b(_db);
          }
        }
      }

      @Override
      public void e(af _db) {
        // Mirrors the CREATE TABLE: notificationId is the INTEGER primary key, and the five TEXT
        // columns may be null.
        final HashMap<String, ba.a> _columnsNotiicationData = new HashMap<String, ba.a>(6);
        _columnsNotiicationData.put("notificationId", new ba.a("notificationId", "INTEGER", true, 1));
        _columnsNotiicationData.put("senderUserId", new ba.a("senderUserId", "TEXT", false, 0));
        _columnsNotiicationData.put("senderUserName", new ba.a("senderUserName", "TEXT", false, 0));
        _columnsNotiicationData.put("type", new ba.a("type", "TEXT", false, 0));
        _columnsNotiicationData.put("mMessage", new ba.a("mMessage", "TEXT", false, 0));
        _columnsNotiicationData.put("mDate", new ba.a("mDate", "TEXT", false, 0));
        final HashSet<ba.b> _foreignKeysNotiicationData = new HashSet<ba.b>(0);
        final HashSet<ba.d> _indicesNotiicationData = new HashSet<ba.d>(0);
        final ba _infoNotiicationData = new ba("notification_data", _columnsNotiicationData, _foreignKeysNotiicationData, _indicesNotiicationData);
        final ba _existingNotiicationData = ba.a(_db, "notification_data");
        // Compares the expected table with the one actually on disk and refuses to continue if
        // they differ.
        if (! _infoNotiicationData.equals(_existingNotiicationData)) {
          throw new IllegalStateException("Migration didn't properly handle notification_data(lanvivel.commons.model.server.fitnessmodel.FitnessNotificationData).\n"
                  + " Expected:\n" + _infoNotiicationData + "\n"
                  + " Found:\n" + _existingNotiicationData);
        }
      }
    }, "c25b1812dcdbfafbe1ec0602c66f1c6a");
    final ag.b _sqliteConfigBuilder = ag.b.a(config.b).a(config.c)
        .a(_openHelperDelegate).a();
    final ag _helper = config.a.a(_sqliteConfigBuilder);
    return _helper;
  }

  @Override
  public as c() {
    return new as(this, "notification_data");
  }

  @Override
  public NotificationDao getNotificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      // Rechecked under the lock, so only the first caller creates a NotificationDaoImpl.
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }
}
