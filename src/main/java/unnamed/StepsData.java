/*
 * Holds one step record as plain fields: the constructor stores fifteen values and the getters
 * return them unchanged. Nothing is validated, so ranges and nulls are whatever the caller passed
 * in.
 */
package unnamed;

/**
 * One Meizu step record: a row of steps_data_meizu, written and read by StepsDaoImpl. The month is
 * zero-based, as Calendar gives it.
 */
public class StepsData {

    private final long time;
    private final String deviceId;
    private final String macAddress;
    private final String deviceType;
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    /**
     * This is the only field that is not final, so setSteps can change a record's count after it
     * is built. Every other value stays fixed once the constructor has run.
     */
    private int steps;
    private final String stepType;
    private final int timeSerialNumber;
    private final int dayOfWeek;
    private final int weekOfYear;
    private final boolean initialized;

    /**
     * Takes every field in declaration order, with no checks. Several neighbouring parameters
     * share a type (five ints from year to minute, three Strings after time), so swapping two of
     * them at a call site still compiles.
     */
    public StepsData(long time, String deviceId, String macAddress, String deviceType, int year, int month,
                     int day, int hour, int minute, int steps, String stepType, int timeSerialNumber,
                     int dayOfWeek, int weekOfYear, boolean initialized) {
        this.time = time;
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.deviceType = deviceType;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.steps = steps;
        this.stepType = stepType;
        this.timeSerialNumber = timeSerialNumber;
        this.dayOfWeek = dayOfWeek;
        this.weekOfYear = weekOfYear;
        this.initialized = initialized;
    }

    public long getTime() {
        return time;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSteps() {
        return steps;
    }

    /**
     * Replaces the stored count; it does not add to it.
     */
    public void setSteps(int steps) {
        this.steps = steps;
    }

    public String getStepType() {
        return stepType;
    }

    public int getTimeSerialNumber() {
        return timeSerialNumber;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
