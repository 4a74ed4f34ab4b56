/*
 * Walk result pairing a status and date string with an activity type that is set separately.
 */
package lanvivel.commons.model.entities;

import unnamed.ActivityType;

public class WalkResponse {
    private ActivityType activityType;
    String status;
    String date;
    /**
     * The constructor leaves activityType null until setActivityType is called, so getActivityType
     * can return null.
     */
    public WalkResponse(String status, String date) {
        this.status=status;
        this.date=date;
    }

    public String getStatus() {
        return status;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }
}
