/*
 * Holds a daily step count with its device MAC address, date, pace, calories and meters.
 * FitnessDataModel converts to and from this type.
 */
package lanvivel.commons.model.fitness;

import unnamed.DateFormatUtils;

public class DailyWalkData {
    String _id, mac_address, mDate, pace, calories, meters;
    int value;

    /**
     * Joins the raw MAC and the raw date with no separator, not the formatted getDate value, so
     * MAC "M" and date "D" give "MD".
     */
    public String buildId() {
        _id = mac_address + mDate;
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }


    public String getMacAddress() {
        return mac_address;
    }

    public void setMacAddress(String macAddress) {
        this.mac_address = macAddress;
    }

    public String getDate() {
        return DateFormatUtils.formatDate(mDate);
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getPace() {
        return pace;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public void setMeters(String meters) {
        this.meters = meters;
    }
}
