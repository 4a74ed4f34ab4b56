// Stand-in for the GCM network manager (play-services-gcm, not served by any registry here): a task for a
// GcmTaskService, known by its tag.
package com.google.android.gms.gcm;

public abstract class Task {
    private final String tag;
    private final String serviceName;
    private final boolean updateCurrent;

    protected Task(String tag, Class<? extends GcmTaskService> service, boolean updateCurrent) {
        if (tag == null || service == null) {
            throw new IllegalArgumentException("a task needs a tag and a service");
        }
        this.tag = tag;
        this.serviceName = service.getName();
        this.updateCurrent = updateCurrent;
    }

    public String getTag() {
        return tag;
    }

    public String getServiceName() {
        return serviceName;
    }

    /** Whether this task replaces a scheduled one of the same tag and service. */
    public boolean isUpdateCurrent() {
        return updateCurrent;
    }
}
