/*
 * Describes one request for a span of stored activity data and turns it into the ASCII command
 * that asks the device for it. A caller builds a request from a type, an item index, a start date
 * and an hour range. toCommandBytes then picks the builder for that type, and each builder formats
 * the day offset between startDate and now, the index and usually the hours into one string.
 * getExpectedLength says how many entries the reply should hold. The remaining fields carry the
 * request's progress flags, retry count and pending timer, and callers set them through the
 * setters.
 */
package unnamed;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;

public class ActivityDataRequest {
    /**
     * This log tag is used by every builder; the hourly walk builder instead appends it to a label
     * in the tag argument.
     */
    private static final String TAG = "cqr";

    public ActivityDataType type;
    public Date startDate;
    public boolean dirty;
    boolean synced;
    boolean active;
    /**
     * The task is stored and returned as given; this class never schedules or cancels it.
     */
    ScheduledFuture<?> scheduledTask;
    int retryCount;
    /**
     * Every builder except the daily one sends this as three zero-padded digits, so values 0 to
     * 999 keep the command width fixed and larger values widen it.
     */
    int index;
    /**
     * These are hours of the day and each is sent as two digits; getExpectedLength lets endHour be
     * below startHour to wrap past midnight.
     */
    int startHour;
    int endHour;
    /**
     * Only the hourly walk builder sends this, as "0" followed by the number, so 3 becomes "03"
     * but 12 becomes "012".
     */
    int modeCode;

    public ActivityDataRequest(ActivityDataType type, int index, Date date, int startHour, int endHour) {
        this.type = type;
        this.index = index;
        this.startDate = date;
        this.startHour = startHour;
        this.endHour = endHour;
    }

    public ActivityDataType getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public Date getStartDate() {
        return startDate;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    /**
     * DAILY_WALK_DATA has no case here, so that type returns the initial twenty zero bytes;
     * getDailyWalkBytes builds an ATDST command separately.
     */
    public byte[] toCommandBytes() {
        byte[] commandBytes = new byte[20];
        switch (type) {
            case FIVE_MINUTE_WALK_DATA:
                commandBytes = buildFiveMinuteWalkCommand();
                break;
            case FIVE_MINUTE_RUN_DATA:
                commandBytes = buildFiveMinuteRunCommand();
                break;
            case FIVE_MINUTE_JOG_DATA:
                commandBytes = buildFiveMinuteJogCommand();
                break;
            case HOURLY_WALK_DATA:
                commandBytes = buildHourlyWalkCommand();
                break;
            case HOURLY_RUN_DATA:
                commandBytes = buildHourlyRunCommand();
                break;
            case HOURLY_JOG_DATA:
                commandBytes = buildHourlyJogCommand();
                break;
            case MINUTE_SLEEP_DATA:
                commandBytes = buildSleepCommand();
                break;
        }
        return commandBytes;
    }

    /**
     * Builds ATHSLP, the two-digit day offset, "=", the three-digit index, then the start and end
     * hours. For example, offset 1, index 5 and hours 22 to 6 give ATHSLP01=0052206 before noon
     * and ATHSLP02=0052206 from noon on.
     */
    private byte[] buildSleepCommand() {
        String dayOffStr = null;
        try {
            // A ParseException is only printed, and dayOffStr then keeps its null value for the
            // steps below.
            int dayOff = FitnessUtils.daysBetweenIgnoringTime(startDate, new Date());
            dayOffStr = String.format(Locale.US, "%02d", dayOff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String itemCounts = String.format(Locale.US, "%03d", index);
        String startTime = String.format(Locale.US, "%02d", startHour);
        String endTime = String.format(Locale.US, "%02d", endHour);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // From noon onward the offset is raised by one and capped at 6, so 2 becomes 3 while 6
        // stays 6.
        if (hour >= 12) {
            int dayOff = Integer.parseInt(dayOffStr);
            dayOff = dayOff + 1;
            if (dayOff > 6) {
                dayOff = 6;
            }
            dayOffStr = String.format(Locale.US, "%02d", dayOff);
        }
        String snapShot = "ATHSLP" + dayOffStr + "=" + itemCounts + startTime + endTime;
        LogUtil.log(TAG, "Command Sleep === " + snapShot);
        return snapShot.getBytes();
    }

    /**
     * Same layout as the sleep command but with the ATHST prefix and no noon adjustment: offset 0,
     * index 12 and hours 8 to 9 give ATHST00=0120809.
     */
    private byte[] buildFiveMinuteWalkCommand() {
        String dayOffStr = null;
        try {
            int dayOff = FitnessUtils.daysBetweenIgnoringTime(startDate, new Date());
            dayOffStr = String.format(Locale.US, "%02d", dayOff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String itemCount = String.format(Locale.US, "%03d", index);
        String startTime = String.format(Locale.US, "%02d", startHour);
        String endTime = String.format(Locale.US, "%02d", endHour);
        String snapShot = "ATHST" + dayOffStr + "=" + itemCount + startTime + endTime;
        LogUtil.log(TAG, "Command Walk Five Minutes ===" + snapShot);
        return snapShot.getBytes();
    }

    /**
     * Same layout as the five-minute walk command, with the ATRFST prefix.
     */
    private byte[] buildFiveMinuteRunCommand() {
        String dayOffStr = null;
        try {
            int dayOff = FitnessUtils.daysBetweenIgnoringTime(startDate, new Date());
            dayOffStr = String.format(Locale.US, "%02d", dayOff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dataLength = String.format(Locale.US, "%03d", index);
        String startTime = String.format(Locale.US, "%02d", startHour);
        String endTime = String.format(Locale.US, "%02d", endHour);
        String snapShot = "ATRFST"+dayOffStr + "=" + dataLength + startTime + endTime;
        LogUtil.log(TAG, snapShot);
        return snapShot.getBytes();
    }

    /**
     * Same layout as the five-minute walk command, with the ATJFST prefix.
     */
    private byte[] buildFiveMinuteJogCommand() {
        String dayOffStr = null;
        try {
            int dayOff = FitnessUtils.daysBetweenIgnoringTime(startDate, new Date());
            dayOffStr = String.format(Locale.US, "%02d", dayOff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dataLength = String.format(Locale.US, "%03d", index);
        String startTime = String.format(Locale.US, "%02d", startHour);
        String endTime = String.format(Locale.US, "%02d", endHour);
        String snapShot = "ATJFST" + dayOffStr + "=" + dataLength + startTime + endTime;
        LogUtil.log(TAG, snapShot);
        return snapShot.getBytes();
    }

    /**
     * Unlike the other builders, "=" comes right after ATHST and no hours are sent: offset 1,
     * index 24 and mode 2 give ATHST=0102402.
     */
    private byte[] buildHourlyWalkCommand() {
        String dayOffStr = null;
        try {
            int dayOff = FitnessUtils.daysBetweenIgnoringTime(startDate, new Date());
            dayOffStr = String.format(Locale.US, "%02d", dayOff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String itemCounts = String.format(Locale.US, "%03d", index);
        String startTime = String.format("%02d", startHour);
        String endTime = String.format("%02d", endHour);
        String modeCodeStr = "0" + modeCode;
        String snapshot = "ATHST=" + dayOffStr + itemCounts + modeCodeStr;
        // Here the label is joined to the tag argument and the command is passed as the message.
        LogUtil.log("Command Walk Hourly === "+TAG,  snapshot);
        return snapshot.getBytes();
    }

    /**
     * The offset is not padded, so 3 gives ATDST=3 and 12 gives ATDST=12. If the day count fails,
     * dayOffStr stays empty and the text is just ATDST=.
     */
    public byte[] getDailyWalkBytes() {
        String dayOffStr = "";
        try {
            int dayOff = FitnessUtils.daysBetweenIgnoringTime(startDate, new Date());
            dayOffStr = String.valueOf(dayOff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        LogUtil.log(TAG, "Command Daily Walk Data === " + "ATDST=" + dayOffStr);
        return ("ATDST=" + dayOffStr).getBytes();
    }

    /**
     * Same layout as the five-minute walk command, with the ATRHST prefix.
     */
    private byte[] buildHourlyRunCommand() {
        String dayOffStr = null;
        try {
            int dayOff = FitnessUtils.daysBetweenIgnoringTime(startDate, new Date());
            dayOffStr = String.format(Locale.US, "%02d", dayOff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dataLength = String.format(Locale.US, "%03d", index);
        String startTime = String.format(Locale.US, "%02d", startHour);
        String endTime = String.format(Locale.US, "%02d", endHour);
        String snapShot = "ATRHST" + dayOffStr + "=" + dataLength + startTime + endTime;
        LogUtil.log(TAG, snapShot);
        return snapShot.getBytes();
    }

    /**
     * Same layout as the five-minute walk command, with the ATJHST prefix.
     */
    private byte[] buildHourlyJogCommand() {
        String dayOffStr = null;
        try {
            int dayOff = FitnessUtils.daysBetweenIgnoringTime(startDate, new Date());
            dayOffStr = String.format(Locale.US, "%02d", dayOff);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dataLength = String.format(Locale.US, "%03d", index);
        String startTime = String.format(Locale.US, "%02d", startHour);
        String endTime = String.format(Locale.US, "%02d", endHour);
        String snapShot = "ATJHST" + dayOffStr + "=" + dataLength + startTime + endTime;
        LogUtil.log(TAG, snapShot);
        return snapShot.getBytes();
    }

    /**
     * Hours are inclusive and may run past midnight (12 to 11 is a sleep day's 24 hours). Sleep
     * expects 60 per hour, so hours 0 to 1 give 120. Other types expect 24 per hour, so hours 0 to
     * 1 give 48.
     */
    public int getExpectedLength() {
        // Wrap example: start 22 and end 1 give (1 - 22 + 24) % 24 + 1 = 4 hours, so 96 entries,
        // or 240 for sleep. Equal start and end hours count as one hour.
        if (type == ActivityDataType.MINUTE_SLEEP_DATA)
            return ((endHour - startHour + 24) % 24 + 1) * 60;
        else
            return ((endHour - startHour + 24) % 24 + 1) * 12 * 2;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public ScheduledFuture<?> getScheduledTask() {
        return scheduledTask;
    }

    public void setScheduledTask(ScheduledFuture<?> scheduledTask) {
        this.scheduledTask = scheduledTask;
    }
}
