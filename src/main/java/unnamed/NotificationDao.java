/*
 * Contract for notification records: observe all of them as LiveData, insert one, and delete every
 * record from one sender.
 */
package unnamed;

import android.arch.lifecycle.LiveData;

import lanvivel.commons.model.server.fitnessmodel.FitnessNotificationData;

import java.util.List;

public interface NotificationDao {

    LiveData<List<FitnessNotificationData>> getAllNotifications();

    void insert(FitnessNotificationData dataObject);

    void deleteBySenderUserId(String senderId);
}
