// Stand-in for the GCM network manager (play-services-gcm, not served by any registry here): what a running task is told.
package com.google.android.gms.gcm;

public class TaskParams {
    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
