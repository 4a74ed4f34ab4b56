/*
 * Orders FitnessDataModel items by their yyyy-MM-dd date, placing items whose date fails to parse
 * before every parseable one.
 */
package unnamed;

import lanvivel.commons.model.fitness.FitnessDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class FitnessDateComparator implements Comparator {
  
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public int compare(Object o, Object o2) {
        return compareByDate((FitnessDataModel) o, (FitnessDataModel) o2);
    }

    public int compareByDate(FitnessDataModel item, FitnessDataModel item2) {
        Date date = parseOrNull(item.getDate());
        Date date2 = parseOrNull(item2.getDate());
        if (date == null || date2 == null) {
            // Two unparseable dates count as equal; with only one, that item sorts first, so (bad,
            // good) gives -1 and (good, bad) gives 1.
            return date == null ? (date2 == null ? 0 : -1) : 1;
        }
        return date.compareTo(date2);
    }

    private Date parseOrNull(String value) {
        try {
            return dateFormat.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
