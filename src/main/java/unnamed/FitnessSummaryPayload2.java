package unnamed;

/**
 * The best walking day: its step count and its date as day of month, month (0 = January) and
 * year.
 */
public class FitnessSummaryPayload2 {

    private final int value;
    private final int day;
    private final int month;
    private final int year;

    public FitnessSummaryPayload2(int value, int day, int month, int year) {
        this.value = value;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public int getValue() {
        return value;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
