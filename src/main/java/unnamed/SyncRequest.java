/*
 * Describes one chunk of data to fetch from the device and turns it into an ASCII command. The
 * type selects the command layout. The day field comes from FitnessUtils.daysBetweenIgnoringTime
 * applied to date and the current date. offset, startIndex and endIndex fill fixed-width digit
 * fields. The flags, retry count and scheduled task are plain state that callers set through
 * setters; this class does not act on them, except that isDone returns done. RequestHandler.handle
 * accepts these objects.
 */
package unnamed;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;

public class SyncRequest {

    private static final String TAG = "ala";
    DataType type;
    int offset;
    Date date;
    int startIndex, endIndex;

    /**
     * stopped is public, so other code can write it directly without going through setStopped.
     */
    public boolean stopped;
    boolean running;
    boolean done;
    int retryCount;
    int extra;
    ScheduledFuture<?> scheduledTask;

    public SyncRequest(DataType type, int offset, Date date, int startIndex, int endIndex) {
        this.type = type;
        this.offset = offset;
        this.date = date;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public DataType getType() {
        return type;
    }

    public int getOffset() {
        return offset;
    }

    public Date getDate() {
        return date;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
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

    /**
     * DAILY_WALK_DATA has no case, so that type returns the initial array of 20 zero bytes; its
     * command text is built by buildDailyCommand instead.
     */
    public byte[] getCommandBytes() {

        byte[] byteArray = new byte[20];


        switch (type) {
            case FIVE_MINUTE_WALK_DATA: {
                byteArray = buildStepCommand();
            }
            break;

            case FIVE_MINUTE_RUN_DATA: {
                byteArray = buildRunCommand();
            }
            break;

            case FIVE_MINUTE_JOG_DATA: {
                byteArray = buildJogCommand();
            }
            break;

            case MINUTE_SLEEP_DATA: {
                byteArray = buildSleepCommand();
            }
            break;

            case HOURLY_WALK_DATA: {
                byteArray = buildHourlyWalkCommand();
            }
            break;
            case HOURLY_RUN_DATA: {
                byteArray = buildHourlyRunCommand();
            }
            break;

            case HOURLY_JOG_DATA: {
                byteArray = buildHourlyJogCommand();
            }
            break;


        }

        return byteArray;
    }


    private byte[] buildSleepCommand() {
        String timeOf = null;
        try {
            // Locale.US keeps the digits ASCII whatever the device locale. If the date cannot be
            // parsed, timeOf stays null and the day field of the command holds the text "null".
            timeOf = String.format(Locale.US, "%02d", FitnessUtils.daysBetweenIgnoringTime(getDate(), new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Layout is prefix, two-digit day, "=", three-digit offset, then two-digit start and
        // two-digit end. Day 3, offset 12, start 0 and end 5 give "ATHSLP03=0120005". A value
        // wider than its field is printed in full and lengthens the command.
        String buildDate = "ATHSLP" + timeOf + "=" + String.format(Locale.US, "%03d", getOffset()) + String.format(Locale.US, "%02d", getStartIndex()) + String.format(Locale.US, "%02d", getEndIndex());
        return buildDate.getBytes();
    }

    private byte[] buildStepCommand() {
        String timeOf = null;
        try {
            timeOf = String.format(Locale.US, "%02d", FitnessUtils.daysBetweenIgnoringTime(getDate(), new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Same layout with the prefix ATHST, for example "ATHST03=0120005".
        String buildDate = "ATHST" + timeOf + "=" + String.format(Locale.US, "%03d", getOffset()) + String.format(Locale.US, "%02d", getStartIndex()) + String.format(Locale.US, "%02d", getEndIndex());
        return buildDate.getBytes();
    }

    private byte[] buildRunCommand() {
        String timeOf = null;
        try {
            timeOf = String.format(Locale.US, "%02d", FitnessUtils.daysBetweenIgnoringTime(getDate(), new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String buildDate = "ATRFST" + timeOf + "=" + String.format(Locale.US, "%03d", getOffset()) + String.format(Locale.US, "%02d", getStartIndex()) + String.format(Locale.US, "%02d", getEndIndex());
        return buildDate.getBytes();
    }

    private byte[] buildJogCommand() {
        String timeOf = null;
        try {
            timeOf = String.format(Locale.US, "%02d", FitnessUtils.daysBetweenIgnoringTime(getDate(), new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String buildDate = "ATJFST" + timeOf + "=" + String.format(Locale.US, "%03d", getOffset()) + String.format(Locale.US, "%02d", getStartIndex()) + String.format(Locale.US, "%02d", getEndIndex());
        return buildDate.getBytes();
    }

    private byte[] buildHourlyWalkCommand() {
        String timeOf = null;
        try {
            timeOf = String.format(Locale.US, "%02d", FitnessUtils.daysBetweenIgnoringTime(getDate(), new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String daysOffset = String.format(Locale.US, "%03d", getOffset());
        String hour = String.format("%02d", getStartIndex());
        String end = String.format("%02d", getEndIndex());

        String hrW = "ATHST";
        String day = timeOf;
        String daysOff = daysOffset;
        String h = "0";

        // Unlike the other builders, "=" comes straight after ATHST and the day follows it, then
        // the offset, a literal 0 and extra in plain decimal. Day "03", offset 12 and extra 5 give
        // "ATHST=0301205".
        String buildDate = hrW + "=" + day + daysOff + h + extra;
        return buildDate.getBytes();
    }


    /**
     * The day count is not padded here, so 3 days gives "ATDST=3" and 12 gives "ATDST=12"; if
     * parsing fails, the command is just "ATDST=".
     */
    public byte[] buildDailyCommand() {
        String interval = "";

        try {
            interval = String.valueOf(FitnessUtils.daysBetweenIgnoringTime(getDate(), new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LogUtil.log(TAG, "Command Daily Walk Data === ATDST=" + interval);
        return ("ATDST="+interval).getBytes();
    }

    private byte[] buildHourlyRunCommand() {
        String timeOf = null;
        try {
            timeOf = String.format(Locale.US, "%02d", FitnessUtils.daysBetweenIgnoringTime(getDate(), new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Hourly run and jog use the same layout as the five-minute builders, with the prefixes
        // ATRHST and ATJHST.
        String buildDate = "ATRHST" + timeOf + "=" + String.format(Locale.US, "%03d", getOffset()) + String.format(Locale.US, "%02d", getStartIndex()) + String.format(Locale.US, "%02d", getEndIndex());
        return buildDate.getBytes();
    }

    private byte[] buildHourlyJogCommand() {
        String timeOf = null;
        try {
            timeOf = String.format(Locale.US, "%02d", FitnessUtils.daysBetweenIgnoringTime(getDate(), new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String buildDate = "ATJHST" + timeOf + "=" + String.format(Locale.US, "%03d", getOffset()) + String.format(Locale.US, "%02d", getStartIndex()) + String.format(Locale.US, "%02d", getEndIndex());
        return buildDate.getBytes();
    }


    /**
     * Counts the index range inclusively and multiplies by 60 for sleep and by 24 for every other
     * type. Start 0 and end 5 give 360 for sleep and 144 otherwise. An end lower than start gives
     * zero or a negative count.
     */
    public int getCount() {
        if (getType() == DataType.MINUTE_SLEEP_DATA) {
            return (endIndex - startIndex + 1) * 60;
        }else{
            return (endIndex - startIndex + 1) * 12 * 2;
        }
    }

}
