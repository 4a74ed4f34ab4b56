/*
 * Reads and resets per-watch sync markers and hands out data view models for the fitness screens,
 * through a lazily created singleton with no state of its own. Each model-dependent method first
 * reads the selected DeviceModel from AppPreferences. It then fetches the BLE MAC address from
 * that model's own preference store (PreferenceStore for SS01, PreferencesManager for MM01,
 * Mm02Preferences for MM02) and passes it to FitnessRepository, so results follow whatever address
 * that store holds at call time. The view-model and LiveData getters only delegate to DataManager
 * or ViewModelProviders, and the two delete methods remove databases by file name.
 */
package unnamed;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import lanvivel.commons.titanconnecteddb.database.sleep.viewmodel.SleepViewModel;
import lanvivel.commons.titanconnecteddb.database.walk.viewmodel.WalkViewModel;

import com.app.meizuapp.database.sleep.viewmodel.SleepViewModelMeizu;
import com.app.meizuapp.database.steps.viewmodel.StepsViewModelMeizu;
import com.app.meizuapp.database.synctime.viewmodel.WatchLastSyncViewModel;

import java.util.List;
import android.arch.lifecycle.ViewModelProviders;

public class WatchDataHelper {

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static WatchDataHelper instance;

    public static WatchDataHelper getInstance() {
        if (instance == null) {
            instance = new WatchDataHelper();
        }
        return instance;
    }

    /**
     * Returns the walkLastSyncAt value from the sync record for the selected watch, not a step
     * total. It returns 0 when no record exists for that address or when the model is MEIZU. Each
     * branch queries the repository twice, once for the null test and once for the read.
     */
    public long getStepCount(Context context) {
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {
            return FitnessRepository.getWatchLastSync(context, PreferenceStore.getInstance(context).getBleMacAddress()) != null ?
                    FitnessRepository.getWatchLastSync(context, PreferenceStore.getInstance(context).getBleMacAddress()).getWalkLastSyncAt() : 0L;
        } else if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.MM01) {
            return FitnessRepository.getWatchLastSync(context, PreferencesManager.getInstance(context).getBleMacAddress()) != null ?
                    FitnessRepository.getWatchLastSync(context, PreferencesManager.getInstance(context).getBleMacAddress()).getWalkLastSyncAt() : 0L;
        }else if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.MM02) {
            return FitnessRepository.getWatchLastSync(context, Mm02Preferences.getInstance(context).getBleMacAddress()) != null ?
                    FitnessRepository.getWatchLastSync(context, Mm02Preferences.getInstance(context).getBleMacAddress()).getWalkLastSyncAt() : 0L;
        } else {
            return 0L;
        }
    }

    /**
     * Records a WALK entry through FitnessRepository for the selected model's address; MEIZU
     * records nothing.
     */
    public void resetWalkData(Context context) {
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {
            FitnessRepository.recordActivity(context, ActivityType.WALK, PreferenceStore.getInstance(context).getBleMacAddress());
        } else if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.MM01) {
            FitnessRepository.recordActivity(context, ActivityType.WALK, PreferencesManager.getInstance(context).getBleMacAddress());
        } else if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.MM02) {
            FitnessRepository.recordActivity(context, ActivityType.WALK, Mm02Preferences.getInstance(context).getBleMacAddress());

        }
    }

    public StepsViewModelMeizu getStepsViewModel(FragmentActivity context) {
        return DataManager.getInstance().getStepsViewModel(context);
    }

    public SleepViewModelMeizu getSleepMeizuViewModel(FragmentActivity context) {
        return DataManager.getInstance().getSleepViewModel(context);
    }

    public LiveData<List<StepsData>> getWalkHistory(Context context) {
        return DataManager.getInstance().getStepsLiveData(context);
    }

    public LiveData<List<SleepDataEntity>> getSleepHistory(Context context) {
        return DataManager.getInstance().getSleepDataLiveData(context);
    }


    /**
     * Only SS01 has a sleep sync marker here: it returns that record's sleepLastSyncAt, or 0 when
     * none exists. Every other model gets -1, so callers can tell an unsupported model from an
     * SS01 watch that has never synced.
     */
    public long getSleepTime(Context context) {
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {
            return FitnessRepository.getWatchLastSync(context, PreferenceStore.getInstance(context).getBleMacAddress()) != null ?
                    FitnessRepository.getWatchLastSync(context, PreferenceStore.getInstance(context).getBleMacAddress()).getSleepLastSyncAt() : 0;
        } else {
            return -1;
        }
    }

    /**
     * Like resetWalkData but records SLEEP, and only for SS01.
     */
    public void resetSleepData(Context context) {
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {
            FitnessRepository.recordActivity(context, ActivityType.SLEEP, PreferenceStore.getInstance(context).getBleMacAddress());
        }

    }

    public WatchLastSyncViewModel getWatchSyncViewModel(FragmentActivity context){
        return DataManager.getInstance().getWatchLastSyncViewModel(context);
    }

    /**
     * Closes DataManager's database if it is open and asks FitnessRepository to compact before
     * meizu_database.db is deleted; the ss01database file is left in place, unlike in
     * deleteDatabases.
     */
    public void clearAllData(Context context) {
        DataManager.getInstance().closeDatabaseIfOpen(context);
        FitnessRepository.compactDatabase(context);
        context.deleteDatabase("meizu_database.db");
    }

    /**
     * Deletes both database files; if the first call throws, the exception is printed and the
     * second file is not deleted.
     */
    public void deleteDatabases(Context context){
        try {
            context.deleteDatabase("meizu_database.db");
            context.deleteDatabase("ss01database");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * ViewModelProviders scopes the view model to the activity, so repeated calls with the same
     * activity return the same instance.
     */
    public WalkViewModel getWalkViewModel(FragmentActivity context){
        return ViewModelProviders.of(context).get(WalkViewModel.class);
    }

    public SleepViewModel getSleepViewModel(FragmentActivity context){
        return ViewModelProviders.of(context).get(SleepViewModel.class);
    }


}
