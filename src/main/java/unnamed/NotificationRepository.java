/*
 * Process-wide access point for notification records. Writes are handed to AsyncTask's shared
 * background executor, so database work leaves the calling thread and the method returns before
 * the write finishes; the caller gets no result or error back. getAllNotifications returns the
 * DAO's LiveData directly, and observers see each insert or delete once it has been committed.
 */
package unnamed;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.AsyncTask;

import lanvivel.commons.database.NotificationDatabase;
import lanvivel.commons.model.server.fitnessmodel.FitnessNotificationData;

import java.util.List;

public class NotificationRepository {

    private static NotificationRepository instance;

    public static NotificationRepository getInstance() {
        if (instance == null) {
            instance = new NotificationRepository();
        }
        return instance;
    }

    public void insert(final Context context, final FitnessNotificationData dataObject) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                NotificationDatabase.getInstance(context).getNotificationDao().insert(dataObject);
            }
        });
    }

    public void deleteBySenderUserId(final Context context, final String senderUserId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                NotificationDatabase.getInstance(context).getNotificationDao().deleteBySenderUserId(senderUserId);
            }
        });
    }

    public LiveData<List<FitnessNotificationData>> getAllNotifications(Context context) {
        return NotificationDatabase.getInstance(context).getNotificationDao().getAllNotifications();
    }
}
