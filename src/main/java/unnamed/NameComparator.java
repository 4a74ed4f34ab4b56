/*
 * Orders SleepDay objects by comparing their date strings as text, ignoring case; zero-padded
 * year-first dates sort chronologically this way.
 */
package unnamed;

import java.util.Comparator;

public class NameComparator implements Comparator {


    @Override
    public int compare(Object o, Object o2) {
        return compareByName((SleepDay)o, (SleepDay) o2);
    }

    public int compareByName(SleepDay item, SleepDay item2) {
        if (item.getDate().equalsIgnoreCase(item2.getDate())) {
            return 0;
        }
        return item.getDate().compareToIgnoreCase(item2.getDate());
    }
}
