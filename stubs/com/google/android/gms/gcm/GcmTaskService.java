// Stand-in for the GCM network manager (play-services-gcm, not served by any registry here): a service whose
// scheduled tasks run when it is started with the action ACTION_TASK_READY and the task's "tag" extra. onRunTask
// runs on the main thread, in onStartCommand; a tag that is not scheduled for this service runs nothing.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";

    /** Returns 0 for success, 1 to be run again, 2 for failure. */
    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TASK_READY.equals(intent.getAction())) {
            String tag = intent.getStringExtra("tag");
            if (tag != null && GcmNetworkManager.getInstance(this).find(tag, getClass().getName()) != null) {
                onRunTask(new TaskParams(tag));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
