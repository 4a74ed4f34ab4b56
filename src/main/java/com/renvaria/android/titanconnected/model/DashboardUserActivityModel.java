/*
 * Describes one dashboard activity card: a count and unit as text, an activity type, an image
 * resource id and a card mode. The five-argument constructor marks the card as having data. The
 * two-argument one sets only the type and availability, so count and unit stay null and the ids
 * stay zero.
 */
package com.renvaria.android.titanconnected.model;

public class DashboardUserActivityModel {
    String count;

    String unit;
    String activityType;
    int imageResourceId;
    int cardMode;

    public boolean isDataAvailable() {
        return isDataAvailable;
    }

    public void setDataAvailable(boolean dataAvailable) {
        isDataAvailable = dataAvailable;
    }

    /**
     * Starts false when the no-argument constructor is used.
     */
    boolean isDataAvailable;

    public DashboardUserActivityModel(String count, String unit, int imageResourceId, int cardMode, String activityType) {
        this.count = count;
        this.unit = unit;
        this.activityType = activityType;
        this.imageResourceId = imageResourceId;
        this.cardMode = cardMode;
        isDataAvailable = true;

    }

    public DashboardUserActivityModel() {

    }

    public DashboardUserActivityModel(String activityType, boolean isDataAvailable) {
        this.activityType = activityType;
        this.isDataAvailable = isDataAvailable;
    }


    public String getCount() {
        return count;
    }

    public String getUnit() {
        return unit;
    }

    public String getActivityType() {
        return activityType;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }
}
