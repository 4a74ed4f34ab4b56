/*
 * Declares the step-record storage operations: single and batch inserts, a LiveData query by
 * device MAC, and two synchronous counts, for one minute slot or for a whole day.
 */
package unnamed;

import android.arch.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

public interface StepsDao {

    void insertAll(ArrayList<StepsData> stepsData);

    void insert(StepsData stepsData);

    LiveData<List<StepsData>> findByMac(String mac);

    int getStepCountAt(int year, int month, int day, int hourOfDay, int minute);

    int getStepsForDay(int year, int month, int day);
}
