/*
 * Declares the storage operations for sleep records: single and batch inserts, and a LiveData
 * query by device MAC address.
 */
package unnamed;

import android.arch.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

public interface SleepDataDao {

    void insertAll(ArrayList<SleepDataEntity> sleepTimeEntitiyMeizuArrayList);

    void insert(SleepDataEntity sleepDataEntity);

    LiveData<List<SleepDataEntity>> findByMac(String mac);

}
