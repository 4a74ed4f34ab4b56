package unnamed;

/**
 * One month's sleep summary: the average deep and awake minutes of its days, dated by its first
 * day (yyyy-MM-dd). SleepDao.getSleepSummary reads it; the monthly sleep chart also builds it.
 */
public class HeartRateRecord {

    private String date;
    private float deepMinutes;
    private float awakeMinutes;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The date is the record's key for the comparators.
     */
    public String getCode() {
        return date;
    }

    public float getDeepMinutes() {
        return deepMinutes;
    }

    public void setDeepMinutes(float deepMinutes) {
        this.deepMinutes = deepMinutes;
    }

    public float getAwakeMinutes() {
        return awakeMinutes;
    }

    public void setAwakeMinutes(float awakeMinutes) {
        this.awakeMinutes = awakeMinutes;
    }

    // The monthly chart's details, as whole hours and the minutes left over: first the average
    // deep sleep, then the second bar value (kept as awake minutes), then the awake time, which a
    // month record does not keep.

    public String getDeepHoursText() {
        return String.valueOf((int) deepMinutes / 60);
    }

    public String getDeepMinutesText() {
        return String.valueOf((int) deepMinutes % 60);
    }

    public String getRemHoursText() {
        return String.valueOf((int) awakeMinutes / 60);
    }

    public String getAwakeHoursText() {
        return String.valueOf((int) awakeMinutes % 60);
    }

    public String getScoreText() {
        return "0";
    }

    public String getGoalText() {
        return "0";
    }
}
