/*
 * Checks NotificationDatabase against its prepopulated asset, and the NotificationRepository round
 * trip of inserts, reads and a delete by sender. The repository writes on AsyncTask's serial
 * executor. waitForWrites queues one more task and waits for it, which orders each read after the
 * writes before it. Reads go through RoomTestSupport.valueOf.
 */
package lanvivel.commons.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.RoomTestSupport.valueOf;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import lanvivel.commons.model.server.fitnessmodel.FitnessNotificationData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.NotificationRepository;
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
        // Opening a writable database makes Room create its tables and run its own checks before
        // validate compares the result with the asset file.
        NotificationDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        RoomTestSupport.validate(context, NotificationDatabase.class, "notification_database_prepopulate.db");
    }

    @Test
    public void cheersAreListedAndDeletedBySender() throws InterruptedException {
        // NotificationHelper stores a cheer through the repository, which writes on AsyncTask's
        // serial executor: a task queued after the writes runs once they are done.
        NotificationRepository repository = NotificationRepository.getInstance();
        // Sender u1 is inserted twice, so the delete by sender must remove both rows and take the
        // count from 3 to 1.
        repository.insert(context, cheer("u1", "Asha"));
        repository.insert(context, cheer("u2", "Ravi"));
        repository.insert(context, cheer("u1", "Asha"));
        waitForWrites();
        assertEquals(3, valueOf(repository.getAllNotifications(context)).size());

        repository.deleteBySenderUserId(context, "u1");
        waitForWrites();
        List<FitnessNotificationData> left = valueOf(repository.getAllNotifications(context));
        assertEquals(1, left.size());
        // The row left is the one from the other sender, u2.
        assertEquals("Ravi", left.get(0).getSenderUserName());
    }

    private static void waitForWrites() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this countdown runs only after every
        // write queued before it.
        AsyncTask.execute(done::countDown);
        // await returns false after 10 s, which fails the test instead of letting it hang.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static FitnessNotificationData cheer(String senderId, String senderName) {
        // Type, message and date are the same for every cheer. Only the sender fields vary.
        FitnessNotificationData data = new FitnessNotificationData();
        data.setSenderUserId(senderId);
        data.setSenderUserName(senderName);
        data.setType("CHEER");
        data.setMessage("Keep going");
        data.setDate("2019-03-05");
        return data;
    }
}
