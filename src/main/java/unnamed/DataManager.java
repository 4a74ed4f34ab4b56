/*
 * Gives app code one shared access point for sleep and step data. A lazily created singleton
 * either queries the app database directly for rows tagged with the connected watch's MAC address,
 * or hands out ViewModels from ViewModelProviders. The LiveData getters read the MAC from
 * preferences on each call. Each ViewModel's lifetime follows the activity or fragment passed in.
 */
package unnamed;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.app.meizuapp.database.MeizuAppDatabase;
import com.app.meizuapp.database.sleep.viewmodel.SleepViewModelMeizu;
import com.app.meizuapp.database.steps.viewmodel.StepsViewModelMeizu;
import com.app.meizuapp.database.synctime.viewmodel.WatchLastSyncViewModel;

import java.util.List;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;

public class DataManager {

    private static DataManager instance;

    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Closes the database only when isOpen reports true. Any LiveData from the getters below
     * depends on that database.
     */
    public void closeDatabaseIfOpen(Context context) {
        if (MeizuAppDatabase.getInstance(context).isOpen()) {
            MeizuAppDatabase.getInstance(context).close();
        }
    }

    /**
     * The MAC is read once per call, so a LiveData obtained earlier keeps following the address
     * that was connected at that time.
     */
    public LiveData<List<StepsData>> getStepsLiveData(Context context) {
        String addr = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
        return MeizuAppDatabase.getInstance(context).stepsDao().findByMac(addr);
    }

    public LiveData<List<SleepDataEntity>> getSleepDataLiveData(Context context) {
        String addr = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
        return MeizuAppDatabase.getInstance(context).sleepDao().findByMac(addr);
    }

    /**
     * Activity-scoped: every caller passing the same activity gets the same ViewModel instance.
     */
    public StepsViewModelMeizu getStepsViewModel(FragmentActivity baseActivity) {
        return ViewModelProviders.of(baseActivity).get(StepsViewModelMeizu.class);
    }

    /**
     * Fragment-scoped, so this returns a different instance from the activity overload, even
     * inside the same activity.
     */
    public StepsViewModelMeizu getStepsViewModel(Fragment fragment) {
        return ViewModelProviders.of(fragment).get(StepsViewModelMeizu.class);
    }

    public SleepViewModelMeizu getSleepViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(SleepViewModelMeizu.class);
    }

    public WatchLastSyncViewModel getWatchLastSyncViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(WatchLastSyncViewModel.class);
    }

}
