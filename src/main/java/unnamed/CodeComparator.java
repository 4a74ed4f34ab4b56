/*
 * Orders HeartRateRecord objects by their code text, ignoring letter case, so lists can be sorted
 * with this raw Comparator.
 */
package unnamed;

import java.util.Comparator;

public class CodeComparator implements Comparator {

    @Override
    public int compare(Object o, Object o2) {
        return compareByCode((HeartRateRecord)o, (HeartRateRecord) o2);
    }

    public int compareByCode(HeartRateRecord item, HeartRateRecord item2) {
       // Codes that differ only in case return 0 here.
       if (item.getCode().equalsIgnoreCase(item2.getCode())) {
           return 0;
       }
       return item.getCode().compareToIgnoreCase(item2.getCode());
    }
}
