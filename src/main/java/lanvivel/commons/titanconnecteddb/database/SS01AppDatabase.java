/*
 * Declares the app's Room database: getInstance lazily builds one process-wide instance backed by
 * the file ss01database, and the four abstract accessors return the DAOs that SS01AppDatabase_Impl
 * supplies when Room instantiates it.
 */
package lanvivel.commons.titanconnecteddb.database;

import android.content.Context;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import unnamed.WatchLastSyncDao;
import unnamed.SleepSessionDao;
import unnamed.SleepDao;
import unnamed.WatchSyncDao;

/**
 * Main database description.
 */
public abstract class SS01AppDatabase extends RoomDatabase {
    private static SS01AppDatabase instance;

    public static synchronized SS01AppDatabase getInstance(Context context) {
        if (null == instance) {
            // The method is synchronized on the class, so concurrent first calls build only one
            // database; the application context keeps the cached instance from holding a
            // shorter-lived context.
            instance = Room.databaseBuilder(context.getApplicationContext(), SS01AppDatabase.class,
                    "ss01database").allowMainThreadQueries().build();
        }
        return instance;
    }

    public abstract SleepDao sleepDao();

    public abstract SleepSessionDao walkDao();

    public abstract WatchSyncDao watchSyncDao();

    public abstract WatchLastSyncDao deviceInfoDao();
}
