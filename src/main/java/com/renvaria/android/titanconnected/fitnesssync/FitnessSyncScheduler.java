/*
 * Runs scheduled GcmNetworkManager tasks that start fitness sync. Each run first checks
 * IS_SIGNUP_DONE. Without sign-up it cancels every task scheduled for this service and returns 2
 * (RESULT_FAILURE). Otherwise a task tagged tag_fitness_sync starts FitnessSyncService with
 * action_fitness_sync, and the run returns 0 (RESULT_SUCCESS).
 */
package com.renvaria.android.titanconnected.fitnesssync;

import android.content.Intent;
import android.os.Build;

import com.google.android.gms.gcm.GcmTaskService;

import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import com.google.android.gms.gcm.TaskParams;
import com.google.android.gms.gcm.GcmNetworkManager;

public class FitnessSyncScheduler extends GcmTaskService {

    private static String TAG = "FitnessSyncScheduler";

    @Override
    public int onRunTask(TaskParams taskParams) {

        // Reads false when no value has been stored, so a fresh install takes the cancel path.
        boolean isSignUpDone = (boolean) PreferenceUtils.getValue(this, CloveCommonPreferenceKey.IS_SIGNUP_DONE, false);

        if(!isSignUpDone)
        {
            // Sign-up not done: cancel all tasks scheduled for this service
            try {
                if (GcmNetworkManager.getInstance(this) != null) {

                    GcmNetworkManager.getInstance(this).cancelAllTasks(FitnessSyncScheduler.class);
                }
            } catch (Exception e) {
                // A failure to cancel is only printed, and the run still returns failure.
                e.printStackTrace();
            }
            return 2;
        }

        // Start the fitness sync for the matching task tag
        if (taskParams.getTag().equalsIgnoreCase("tag_fitness_sync"))
        {
            Intent intent1  = new Intent(this ,FitnessSyncService.class);
            intent1.setAction("action_fitness_sync");

            // From API 26 (O) the sync service is started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent1);
            }
            else {
                startService(intent1);
            }

        }

        return 0;
    }

}
