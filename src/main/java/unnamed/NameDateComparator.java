/*
 * Orders SleepDay objects by parsing each date as yyyy-MM-dd; a parse failure on either side
 * prints the stack trace and returns -1.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class NameDateComparator implements Comparator {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    @Override
    public int compare(Object o, Object o2) {
        return compareByDate((SleepDay)o, (SleepDay) o2);
    }

    public int compareByDate(SleepDay item, SleepDay item2) {
        try {
            return (dateFormat.parse(item.getDate())).compareTo(dateFormat.parse(item2.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
