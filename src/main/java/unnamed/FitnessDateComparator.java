package unnamed;

import lanvivel.commons.model.fitness.FitnessDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class FitnessDateComparator implements Comparator {
  
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public int compare(Object o, Object o2) {
        return compareByDate((FitnessDataModel) o, (FitnessDataModel) o2);
    }

    public int compareByDate(FitnessDataModel item, FitnessDataModel item2) {
        try {
            return (dateFormat.parse(item.getDate())).compareTo(dateFormat.parse(item2.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
