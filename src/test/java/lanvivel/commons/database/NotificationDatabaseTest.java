package lanvivel.commons.database;

import static org.junit.Assert.assertEquals;
import static unnamed.RoomTestSupport.inBackground;
import static unnamed.RoomTestSupport.valueOf;

import android.app.Application;
import android.content.Context;

import lanvivel.commons.model.server.fitnessmodel.FitnessNotificationData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.NotificationDao;
import unnamed.RoomTestSupport;

/**
 * The buddies' cheers kept in notification_database_prepopulate.db.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationDatabaseTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void opensCreatesItsTablesAndPassesItsValidation() {
        NotificationDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        RoomTestSupport.validate(context, NotificationDatabase.class, "notification_database_prepopulate.db");
    }

    @Test
    public void cheersAreListedAndDeletedBySender() {
        NotificationDao dao = NotificationDatabase.getInstance(context).getNotificationDao();
        // The app writes on a background thread: this database refuses the main one.
        inBackground(() -> {
            dao.insert(cheer("u1", "Asha"));
            dao.insert(cheer("u2", "Ravi"));
            dao.insert(cheer("u1", "Asha"));
        });
        assertEquals(3, valueOf(dao.getAllNotifications()).size());

        inBackground(() -> dao.deleteBySenderUserId("u1"));
        List<FitnessNotificationData> left = valueOf(dao.getAllNotifications());
        assertEquals(1, left.size());
        assertEquals("Ravi", left.get(0).getSenderUserName());
    }

    private static FitnessNotificationData cheer(String senderId, String senderName) {
        FitnessNotificationData data = new FitnessNotificationData();
        data.setSenderUserId(senderId);
        data.setSenderUserName(senderName);
        data.setType("CHEER");
        data.setMessage("Keep going");
        data.setDate("2019-03-05");
        return data;
    }
}
