/*
 * Holds one day's sleep figures for one device: a date and a mac address that identify the record,
 * plus four integer counts read and written through plain accessors. The record id can be set
 * directly or built from the mac address and date. The date getter reformats the stored value
 * instead of returning it as stored.
 */
package unnamed;

public class DailySleepData {
    String date;

    String macAddress;

    String recordId;

    int deepSleep;

    int lightSleep;

    int awakeTime;

    int sleepValue;

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public int getAwakeTime() {
        return awakeTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    // The record id is the mac address followed by the date.
    public String buildRecordId() {
       // This also overwrites the recordId field, replacing any value given to setRecordId. A null
       // part is concatenated as the text null, so mac "AB" with a null date gives "ABnull".
       recordId = macAddress + date;
       return recordId;
    }

    public void setSleepValue(int sleepValue) {
        this.sleepValue = sleepValue;
    }

    @Override
    public String toString() {
        return "DailySleepData{" +
                "date='" + date + '\'' +
                ", mac_address='" + macAddress + '\'' +
                ", _id='" + recordId + '\'' +
                ", mDeepSleep=" + deepSleep +
                ", mLightSleep=" + lightSleep +
                ", mAwakeTime=" + awakeTime +
                ", value=" + sleepValue +
                '}';
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDate() {
        // The result goes through DateFormatUtils.formatDate, so it can differ from the raw string
        // that setDate stored and toString prints.
        return DateFormatUtils.formatDate(date);
    }

    public int getSleepValue() {
        return sleepValue;
    }
}
