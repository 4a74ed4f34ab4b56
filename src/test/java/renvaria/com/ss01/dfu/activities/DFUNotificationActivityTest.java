package renvaria.com.ss01.dfu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tap on the firmware update notification, with the update screen gone, opens DFUActivity again
 * with the notification's extras, and the notification screen itself closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DFUNotificationActivityTest {

    @Test
    public void notificationTapReopensTheUpdateScreen() {
        Intent tap = new Intent().putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", "C0:11:22:33:44:01");
        DFUNotificationActivity activity = Robolectric.buildActivity(DFUNotificationActivity.class, tap).create().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DFUActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("C0:11:22:33:44:01", started.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        assertTrue(activity.isFinishing());
    }
}
