package unnamed;

import java.util.List;

/**
 * One night of sleep for the dashboard's charts: its date (yyyy-MM-dd) and its minute segments
 * (the SleepMinuteData rows the sleep DAO returns for that night).
 * Two days are equal when their dates are, so a reloaded day replaces the one in the list.
 */
public class SleepDay {

    private String date;
    private List<SleepMinuteData> segments;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<SleepMinuteData> getSegments() {
        return segments;
    }

    public void setSegments(List<SleepMinuteData> segments) {
        this.segments = segments;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SleepDay && String.valueOf(date).equals(String.valueOf(((SleepDay) o).date));
    }

    @Override
    public int hashCode() {
        return String.valueOf(date).hashCode();
    }
}
