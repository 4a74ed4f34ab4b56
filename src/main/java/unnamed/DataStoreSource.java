package unnamed;

import android.content.Context;

import java.util.ArrayList;

import net.veltalio.lib.model.SleepInfo;
import net.veltalio.lib.model.StepInfo;
import net.veltalio.lib.util.IDataStore;

/**
 * The Meizu watch library's data store: it collects the step and sleep records a sync reads from
 * the watch (through MDataStoreProxy) until the dashboard takes and clears them.
 */
public class DataStoreSource implements IDataStore {

    private static final ArrayList<StepInfo> stepInfos = new ArrayList<>();
    private static final ArrayList<SleepInfo> sleepInfos = new ArrayList<>();

    private final Context context;

    public DataStoreSource(Context context) {
        this.context = context;
    }

    @Override
    public void insertStepInfo(StepInfo stepInfo) {
        synchronized (stepInfos) {
            stepInfos.add(stepInfo);
        }
    }

    @Override
    public void insertSleepInfo(SleepInfo sleepInfo) {
        synchronized (sleepInfos) {
            sleepInfos.add(sleepInfo);
        }
    }

    /** A copy of the step records collected so far. */
    public static ArrayList<StepInfo> getStepInfos() {
        synchronized (stepInfos) {
            return new ArrayList<>(stepInfos);
        }
    }

    /** A copy of the sleep records collected so far. */
    public static ArrayList<SleepInfo> getSleepInfos() {
        synchronized (sleepInfos) {
            return new ArrayList<>(sleepInfos);
        }
    }

    public static void clearData() {
        synchronized (stepInfos) {
            stepInfos.clear();
        }
        synchronized (sleepInfos) {
            sleepInfos.clear();
        }
    }
}
