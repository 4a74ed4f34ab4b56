/*
 * Orders HeartRateRecord objects by parsing each code as a yyyy-MM-dd date and comparing the
 * resulting dates.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class CodeDateComparator implements Comparator {


    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public int compare(Object o, Object o2) {
        return compareByDate((HeartRateRecord)o, (HeartRateRecord) o2);
    }

    public int compareByDate(HeartRateRecord item, HeartRateRecord item2) {
        try {
            // If either code fails to parse, the stack trace is printed and -1 is returned,
            // placing the first argument first.
            return (dateFormat.parse(item.getCode())).compareTo(dateFormat.parse(item2.getCode()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
