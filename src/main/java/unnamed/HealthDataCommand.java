/*
 * Describes one request for activity or sleep data and turns it into the ASCII command bytes sent
 * for it. getPayload picks a builder by type. Each builder combines the day offset from
 * FitnessUtils.daysBetweenIgnoringTime between date and now with a 3-digit count and the hour
 * range or a sequence number. getExpectedLength gives the number of entries the reply should hold
 * for the hour range. The busy, sending, ready and timeout fields only hold state that callers set
 * and read.
 */
package unnamed;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;

public class HealthDataCommand {
    Mm02DataType type;
    int count;
    Date date;
    int startHour;
    int endHour;
    int sequenceNo;
    boolean busy;
    boolean sending;
    public boolean ready;
    /**
     * Holds the scheduled timeout for this request, so that whoever scheduled it can cancel it
     * later.
     */
    ScheduledFuture<?> timeoutTask;
    private static final String TAG = "anb";
    int interval;

    public HealthDataCommand(Mm02DataType type, int count, Date date, int startHour, int endHour){
        this.type = type;
        this.count = count;
        this.date = date;
        this.startHour = startHour;
        this.endHour = endHour;
    }

    public Mm02DataType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public Date getDate() {
        return date;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setBusy(boolean busy){
        this.busy = busy;
    }

    public void setReady(boolean ready){
        this.ready = ready;
    }

    public boolean getSending(){
        return sending;
    }

    public void setSending(boolean sending){
        this.sending = sending;
    }

    public void setInterval(int i){
        interval = i;
    }

    public ScheduledFuture<?> getTimeoutTask() {
        return timeoutTask;
    }

    public void setTimeoutTask(ScheduledFuture<?> timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    /**
     * Types without a case, such as DAILY_WALK_DATA, get the zero-filled 20-byte array. The daily
     * walk text is built by the public buildDailyWalkCommand instead.
     */
    public byte[] getPayload(){
        byte to_send[] = new byte[20];
        switch(type){
            case FIVE_MINUTE_WALK_DATA:
                to_send = buildWalkCommand();
                break;
            case FIVE_MINUTE_RUN_DATA:
                to_send = buildFiveMinRunCommand();
                break;
            case FIVE_MINUTE_JOG_DATA:
                to_send = buildFiveMinJogCommand();
                break;
            case HOURLY_WALK_DATA:
                to_send = buildHourlyWalkCommand();
                break;
            case HOURLY_RUN_DATA:
                to_send = buildHourlyRunCommand();
                break;
            case HOURLY_JOG_DATA:
                to_send = buildHourlyJogCommand();
                break;
            case MINUTE_SLEEP_DATA:
                to_send = buildSleepCommand();
                break;
        }
        return to_send;
    }

    /**
     * Example: date three days back, count 5, hours 22 to 23 gives "ATHSLP03=0052223". On a
     * ParseException, day stays null and the text contains "null" in its place.
     */
    private byte[] buildSleepCommand(){
        //ATHSLPXX=XXXSSEE
        String day = null;
        try {
            int daysBtw = FitnessUtils.daysBetweenIgnoringTime(date, new Date());
            // Locale.US keeps the digits ASCII. %02d pads to two digits but does not cut, so 100
            // or more days gives three digits.
            day = String.format(Locale.US, "%02d", daysBtw);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String c = String.format(Locale.US, "%03d", count);
        return ("ATHSLP"+day+"="+c+ String.format(Locale.US, "%02d", startHour) + String.format(Locale.US, "%02d", endHour)).getBytes();
    }

    private byte[] buildWalkCommand(){
        //ATHSTXX=XXXSSEE
        String day = null;
        try {
            int daysBtw = FitnessUtils.daysBetweenIgnoringTime(date, new Date());
            day = String.format(Locale.US, "%02d", daysBtw);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String c = String.format(Locale.US, "%03d", count);
        return ("ATHST"+day+"="+c+ String.format(Locale.US, "%02d", startHour) + String.format(Locale.US, "%02d", endHour)).getBytes();
    }

    private byte[] buildFiveMinRunCommand(){
        //ATRFSTXX=XXXSSEE
        String day = null;
        try {
            int daysBtw = FitnessUtils.daysBetweenIgnoringTime(date, new Date());
            day = String.format(Locale.US, "%02d", daysBtw);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String c = String.format(Locale.US, "%03d", count);
        return ("ATRFST"+day+"="+c+ String.format(Locale.US, "%02d", startHour) + String.format(Locale.US, "%02d", endHour)).getBytes();
    }

    private byte[] buildFiveMinJogCommand(){
        //ATJFSTXX=XXXSSEE
        String day = null;
        try {
            int daysBtw = FitnessUtils.daysBetweenIgnoringTime(date, new Date());
            day = String.format(Locale.US, "%02d", daysBtw);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String c = String.format(Locale.US, "%03d", count);
        return ("ATJFST"+day+"="+c+ String.format(Locale.US, "%02d", startHour) + String.format(Locale.US, "%02d", endHour)).getBytes();
    }

    /**
     * Unlike the other builders, this one puts '=' before the day, uses no hours, and ends with
     * "0" plus sequenceNo. Example: day 01, count 12, sequenceNo 3 gives "ATHST=0101203".
     */
    private byte[] buildHourlyWalkCommand(){
        String day = null;
        try {
            int daysBtw = FitnessUtils.daysBetweenIgnoringTime(date, new Date());
            day = String.format(Locale.US, "%02d", daysBtw);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String c = String.format(Locale.US, "%03d", count);
        String st = String.format("%02d", startHour);
        String en = String.format("%02d", endHour);
        return ("ATHST="+day+""+c+"0"+sequenceNo).getBytes();
    }

    /**
     * The day is not padded, so two days gives "ATDST=2". On a ParseException, the empty string
     * leaves just "ATDST=".
     */
    public byte[] buildDailyWalkCommand(){
        String day_str = "";
        try {
            int daysBtw = FitnessUtils.daysBetweenIgnoringTime(date, new Date());
            day_str = String.valueOf(daysBtw);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        LogUtil.log(TAG, "Command Daily Walk Data === ATDST="+day_str);
        return ("ATDST="+day_str).getBytes();
    }

    private byte[] buildHourlyRunCommand(){
        // ATRHSTXX=XXXSSEE
        String day = null;
        try {
            int daysBtw = FitnessUtils.daysBetweenIgnoringTime(date, new Date());
            day = String.format(Locale.US, "%02d", daysBtw);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String c = String.format(Locale.US, "%03d", count);
        return ("ATRHST"+day+"="+c+ String.format(Locale.US, "%02d", startHour) + String.format(Locale.US, "%02d", endHour)).getBytes();
    }

    private byte[] buildHourlyJogCommand(){
        // ATJHSTXX=XXXSSEE
        String day = null;
        try {
            int daysBtw = FitnessUtils.daysBetweenIgnoringTime(date, new Date());
            day = String.format(Locale.US, "%02d", daysBtw);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String c = String.format(Locale.US, "%03d", count);
        return ("ATJHST"+day+"="+c+ String.format(Locale.US, "%02d", startHour) + String.format(Locale.US, "%02d", endHour)).getBytes();
    }

    /**
     * Sleep expects 60 entries per hour and every other type expects 24 per hour, counting both
     * end hours. Example: hours 8 to 10 gives 3*60=180 for sleep and 3*24=72 otherwise. An end
     * before the start gives zero or a negative number.
     */
    public int getExpectedLength(){
        int length = this.type == Mm02DataType.MINUTE_SLEEP_DATA ? (this.endHour-this.startHour+1)*60 : (this.endHour-this.startHour+1)*12*2;
        return length;
    }
}
