package lanvivel.commons.database;

import android.content.Context;

import unnamed.NotificationDao;
import unnamed.at;
import unnamed.au;

public abstract class NotificationDatabase extends au {

    private static NotificationDatabase instance;

    /**
     * Built from the application context, so the singleton never keeps an activity alive. The
     * context passed on later calls is ignored.
     */
    public static NotificationDatabase getInstance(final Context context)
    {
        if(instance == null)
        {
            synchronized (NotificationDatabase.class)
            {
                if (instance == null)
                {
                    instance = at.a(context.getApplicationContext(),NotificationDatabase.class,"notification_database_prepopulate.db").b().c();
                }
            }
        }
        return instance;
    }

    public abstract NotificationDao getNotificationDao();
}
