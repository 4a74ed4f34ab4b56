// Stand-in for the GCM network manager (play-services-gcm, not served by any registry here): keeps the scheduled
// tasks of this process. It waits for no clock: a task runs when its service is started with the action
// "com.google.android.gms.gcm.ACTION_TASK_READY" and the extra "tag" (see GcmTaskService).
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GcmNetworkManager {
    private static GcmNetworkManager instance;

    private final List<Task> tasks = new ArrayList<>();

    private GcmNetworkManager() {
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager();
        }
        return instance;
    }

    /** Adds the task; one of the same tag and service is replaced only when the new one says so. */
    public synchronized void schedule(Task task) {
        Task current = find(task.getTag(), task.getServiceName());
        if (current != null && !task.isUpdateCurrent()) {
            return;
        }
        tasks.remove(current);
        tasks.add(task);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        for (Task task : new ArrayList<>(tasks)) {
            if (task.getServiceName().equals(service.getName())) {
                tasks.remove(task);
            }
        }
    }

    /** The scheduled task of this tag and service, or null. */
    public synchronized Task find(String tag, String serviceName) {
        for (Task task : tasks) {
            if (task.getTag().equals(tag) && task.getServiceName().equals(serviceName)) {
                return task;
            }
        }
        return null;
    }
}
