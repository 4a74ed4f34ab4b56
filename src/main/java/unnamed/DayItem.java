/*
 * Holds one weekday's display label and whether it is selected.
 */
package unnamed;

public class DayItem {
    public boolean selected;
    public String label;
}
