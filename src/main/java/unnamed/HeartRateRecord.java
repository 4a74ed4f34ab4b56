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
}
