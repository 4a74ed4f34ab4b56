/*
 * Checks what happens when the periodic fitness-sync task reaches FitnessSyncScheduler. Once the
 * sign-up flag is set, the scheduler starts FitnessSyncService with action_fitness_sync. Without
 * the flag, it starts no service and the task is gone from GcmNetworkManager.
 */
package com.renvaria.android.titanconnected.fitnesssync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;

/** The periodic fitness sync that the dashboard schedules starts the sync service when its task runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitnessSyncSchedulerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void scheduleAndRunSync() {
        // 21600000 ms is six hours. setUpdateCurrent replaces any task already scheduled under
        // this tag.
        GcmNetworkManager.getInstance(app).schedule(new PeriodicTask.Builder().setPeriod(21600000L)
                .setUpdateCurrent(true).setService(FitnessSyncScheduler.class).setTag("tag_fitness_sync").build());
        // This is the intent delivered when the task is due, and its tag extra must match the
        // scheduled tag.
        Intent taskReady = new Intent("com.google.android.gms.gcm.ACTION_TASK_READY")
                .setClass(app, FitnessSyncScheduler.class).putExtra("tag", "tag_fitness_sync");
        // Starts the scheduler with that intent, using flags 0 and start id 1, so it handles the
        // task at once.
        Robolectric.buildService(FitnessSyncScheduler.class, taskReady).create().startCommand(0, 1);
    }

    @Test
    public void theScheduledTaskStartsTheFitnessSyncOnceSignedUp() {
        PreferenceUtils.saveValue(app, CloveCommonPreferenceKey.IS_SIGNUP_DONE, true);

        scheduleAndRunSync();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FitnessSyncService.class.getName(), started.getComponent().getClassName());
        assertEquals("action_fitness_sync", started.getAction());
    }

    @Test
    public void beforeSignUpTheTaskIsCancelledAndNoSyncStarts() {
        // No sign-up flag is saved here, unlike the test above.
        scheduleAndRunSync();

        assertNull(shadowOf(app).getNextStartedService());
        // A null result from find means the scheduler removed the task.
        assertNull(GcmNetworkManager.getInstance(app).find("tag_fitness_sync", FitnessSyncScheduler.class.getName()));
    }
}
