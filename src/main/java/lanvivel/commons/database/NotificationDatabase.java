/*
 * Keeps one lazily built Room database of notification records per process and exposes its DAO.
 */
package lanvivel.commons.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import unnamed.NotificationDao;

public abstract class NotificationDatabase extends RoomDatabase {

    private static volatile NotificationDatabase instance;

    public static NotificationDatabase getInstance(final Context context)
    {
        if(instance == null)
        {
            synchronized (NotificationDatabase.class)
            {
                if (instance == null)
                {
                    // Double-checked locking on the volatile field builds it once; the application
                    // context avoids holding an activity, and a schema version change without a
                    // migration drops and recreates the file, losing stored rows.
                    instance = Room.databaseBuilder(context.getApplicationContext(),NotificationDatabase.class,"notification_database_prepopulate.db").fallbackToDestructiveMigration().build();
                }
            }
        }
        return instance;
    }

    public abstract NotificationDao getNotificationDao();
}
