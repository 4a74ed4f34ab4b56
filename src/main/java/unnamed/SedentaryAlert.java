/*
 * Mutable settings bean for a sedentary alert: an enabled flag, start and end hour and minute, an
 * interval and a threshold. PreferenceStore writes and reads it whole as JSON under
 * "sedentary_alert".
 */
package unnamed;

public class SedentaryAlert {
    boolean enabled;
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Gson maps these fields by name, so renaming one loses that value from JSON already stored;
     * ints missing from the JSON read back as 0.
     */
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;
    int interval;
    int threshold;
}
