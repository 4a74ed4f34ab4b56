/*
 * Holds one sleep record for a device: total, deep, shallow and awake minutes, a sleep type, a
 * timestamp with separate date and time parts, and the watch's MAC. The sleep DAO writes each
 * field to the matching column and fills rowId after construction when it reads rows back.
 */
package unnamed;

public class SleepDataEntity {

    /**
     * Stays 0 for a new object; the DAO's insert turns 0 into a freshly assigned id.
     */
    long rowId;

    long timeMillis;

    public String deviceId;

    public String deviceType;

    public int sleepTotalMinutes;

    public int sleepDeepMinutes;

    public int sleepShallowMinutes;

    public int awakeMinutes;

    public String sleepType;

    /**
     * Stored in the database as 1 or 0.
     */
    public boolean initialized;

    /**
     * Taken as supplied by the caller; no range is checked here.
     */
    public int month;

    public int year;

    public int day;

    public int hour;

    public int minute;

    public String mac;

    public String getMac() {
        return mac;
    }

    /**
     * The parameter order is month, year, day, not day, month, year, so positional callers must
     * follow it.
     */
    public SleepDataEntity(long timeMillis, String deviceId, String deviceType,
			int sleepTotalMinutes,
                           int sleepDeepMinutes, int sleepShallowMinutes, int awakeMinutes,
			String sleepType,
                           boolean initialized, int month, int year, int day, int hour, int minute,
			String mac) {
        this.timeMillis = timeMillis;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.sleepTotalMinutes = sleepTotalMinutes;
        this.sleepDeepMinutes = sleepDeepMinutes;
        this.sleepShallowMinutes = sleepShallowMinutes;
        this.awakeMinutes = awakeMinutes;
        this.sleepType = sleepType;
        this.initialized = initialized;
        this.month = month;
        this.year = year;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.mac = mac;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public String getSleepType() {
        return sleepType;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        // Prints every field except rowId and mac.
        return "SleepDataEntitiyMeizu{" +
                "mTimeMillis=" + timeMillis +
                ", mDeviceId='" + deviceId + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mSleepTotalMinutes=" + sleepTotalMinutes +
                ", mSleepDeepMinutes=" + sleepDeepMinutes +
                ", mSleepShallowMinutes=" + sleepShallowMinutes +
                ", mAwakeMinutes=" + awakeMinutes +
                ", mSleepType='" + sleepType + '\'' +
                ", mInitialized=" + initialized +
                ", mDay=" + day +
                ", mMonth=" + month +
                ", mYear=" + year +
                ", mHour=" + hour +
                ", mMinute=" + minute +
                '}';
    }
}
