/*
 * Wraps the sleep DAO for ViewModel-style callers. The constructor resolves the connected watch's
 * MAC once and keeps the resulting LiveData. Inserts are handed to a background AsyncTask.
 */
package unnamed;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.app.meizuapp.database.MeizuAppDatabase;

import java.util.ArrayList;
import java.util.List;

public class SleepDataRepository {

    private SleepDataDao dao;
    private LiveData<List<SleepDataEntity>> sleepData;

    public SleepDataRepository(Application application) {
        MeizuAppDatabase appDB = MeizuAppDatabase.getInstance(application);
        dao = appDB.sleepDao();
        String addr = PreferenceUtils.getValue(application, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
		// Fixed at construction, so this repository keeps reporting the MAC that was connected
		// when it was created.
		sleepData = dao.findByMac(addr);
    }

    public LiveData<List<SleepDataEntity>> getSleepData() {
        return sleepData;
    }

    public void insertSleepData(ArrayList<SleepDataEntity> sleepData) {
        // Returns at once. Observers of getSleepData see the rows after the background insert
        // finishes and the table invalidation triggers a recompute.
        new SleepDataInsertTask(dao).execute(sleepData);
    }

}
