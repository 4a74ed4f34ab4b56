package unnamed;

import java.util.ArrayList;

/**
 * One hour of a night's sleep: a row of sleepminutedata, written and read by SleepDaoImpl. The
 * tag is the watch's MAC address, the score the awake minutes, and the intervals the per-minute
 * (or per-bucket) sleep states, stored as JSON in codevalue.
 */
public class SleepMinuteData {

    private String date;
    private String startTime;
    private String endTime;
    private ArrayList<Integer> intervals = new ArrayList<>();
    private String tag;
    private int shallowMinutes;
    private int deepMinutes;
    private int score;
    private int intervalValue;

    public SleepMinuteData() {
    }

    /**
     * Keeps a copy of the intervals: the sync threads fill one buffer per hour and clear it for the
     * next hour once the record is made.
     */
    public SleepMinuteData(String date, String startTime, String endTime, ArrayList<Integer> intervals) {
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.intervals = new ArrayList<>(intervals);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public ArrayList<Integer> getIntervals() {
        return intervals;
    }

    public void setIntervals(ArrayList<Integer> intervals) {
        this.intervals = intervals;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getShallowMinutes() {
        return shallowMinutes;
    }

    public void setShallowMinutes(int shallowMinutes) {
        this.shallowMinutes = shallowMinutes;
    }

    public int getDeepMinutes() {
        return deepMinutes;
    }

    public void setDeepMinutes(int deepMinutes) {
        this.deepMinutes = deepMinutes;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getIntervalValue() {
        return intervalValue;
    }

    public void setIntervalValue(int intervalValue) {
        this.intervalValue = intervalValue;
    }
}
