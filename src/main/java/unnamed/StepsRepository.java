/*
 * Gives callers steps data for the connected watch. The constructor reads the stored MAC once and
 * fixes the LiveData list to it. Count lookups go straight to the DAO on the caller's thread, and
 * inserts are handed to InsertStepsTask.
 */
package unnamed;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.app.meizuapp.database.MeizuAppDatabase;

import java.util.ArrayList;
import java.util.List;

public class StepsRepository {
    private StepsDao dao;
    private LiveData<List<StepsData>> steps;

    public StepsRepository(Application application) {
        MeizuAppDatabase database = MeizuAppDatabase.getInstance(application);
        dao = database.stepsDao();
        // The MAC is read only here, so switching devices later needs a new repository before the
        // list changes.
        String macAddress = PreferenceUtils.getValue(application, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
        steps = dao.findByMac(macAddress);
    }

    public LiveData<List<StepsData>> getSteps() {
        return steps;
    }

    public int getStepCount(int year, int month, int day) {
        return dao.getStepsForDay(year, month, day);
    }

    public int getStepCountAtMinute(int year, int month, int day, int hour, int minute) {
        return dao.getStepCountAt(year, month, day, hour, minute);
    }

    public void insertStep(StepsData data) {
        new InsertStepsTask(dao).execute(data);
    }

    public void insertSteps(ArrayList<StepsData> data) {
        new InsertStepsTask(dao).execute(data);
    }
}
