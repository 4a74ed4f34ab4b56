package unnamed;

/**
 * One day's sleep total (yyyy-MM-dd and minutes), as SleepDao.getSleepRecords reads it from
 * dailysleepdata.
 */
public class FitnessSummaryItem {

    private final String date;
    private final int value;

    public FitnessSummaryItem(String date, int value) {
        this.date = date;
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public int getValue() {
        return value;
    }
}
