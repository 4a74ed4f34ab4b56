/*
 * Drives a watch sync from a fragment and handles the watch's event-bus replies on the main
 * thread. startSync asks the watch for its sports data. When the finish response arrives, the
 * stored FragmentArgs callback is notified. Real-time step counts are merged into the step
 * database at most once every ten seconds. Other progress responses and SyncDataEvent totals are
 * only logged.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.meizuapp.database.steps.viewmodel.StepsViewModelMeizu;

import java.util.Calendar;

import net.veltalio.baselib.base.BaseFragment;
import net.veltalio.baselib.util.MEvent;
import net.veltalio.baselib.util.MLog;
import net.veltalio.baselib.util.MToast;
import net.veltalio.lib.event.BleConnStateChangedEvent;
import net.veltalio.lib.event.BleConnWatchCtrlEvent;
import net.veltalio.lib.event.BleReqResultEvent;
import net.veltalio.lib.event.SecCertResultEvent;
import net.veltalio.lib.event.SyncDataEvent;
import net.veltalio.lib.model.WatchBaseInfo;
import net.veltalio.lib.util.CmdSenderProxy;

/**
 * Reused singleton. getInstance must run before a sync finishes, because onMeizuDeviceSyncComplete is
 * called through the static fragmentArgs.
 */
public class SyncFragment extends BaseFragment {
    private static final String TAG = "yk";
    /**
     * Static and replaced on every getInstance call, so only the most recent caller receives the
     * completion callback.
     */
    private static FragmentArgs fragmentArgs;
    private static SyncFragment instance;
    /**
     * Set in onAttach. saveRealTimeSteps depends on it, so real-time steps must only arrive while
     * the fragment is attached.
     */
    private Context context;

    public SyncFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);

        MEvent.post(new BleConnWatchCtrlEvent());
    }

    /**
     * Time of the last accepted real-time reading. Starting at 0 lets the first reading through.
     */
    private long lastSaveTime = 0;

    @Override
    public View mzOnCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_sync, container, false);
    }

    public void startSync() {
        CmdSenderProxy.syncSportsData();
    }

    @Override
    public void mzOnViewCreated(View rootView) {
        super.mzOnViewCreated(rootView);
    }

    public void onEventMainThread(BleReqResultEvent event) {
        // Removes the sticky copy so the same response is not replayed to a later subscriber.
        MEvent.removeStickyEvent(event);
        switch (event.recCmd) {

            case WATCH_ACCESS_SUCCESS:
                WatchBaseInfo watchBaseInfo = (WatchBaseInfo) event.result;

                break;

            case WATCH_SYNC_GET_TOTAL_PACKET_RESP:
                LogUtil.log(TAG, "WATCH_SYNC_GET_TOTAL_PACKET_RESP====");

                break;

            case WATCH_SYNC_CLEAR_FLASH_RESP:
                LogUtil.log(TAG, "WATCH_SYNC_CLEAR_FLASH_RESP====");


                break;


            case WATCH_SYNC_GET_DATA_FINISH_RESP:
                LogUtil.log(TAG, "WATCH_SYNC_GET_DATA_FINISH_RESP====");

                MEvent.removeStickyEvent(event);

                fragmentArgs.onMeizuDeviceSyncComplete();

                break;

            case WATCH_REC_REALTIME_STEP:
                // For this command the result carries the step count as an int; other commands
                // carry other result types.
                int result = (int) event.result;

                MLog.out.w(TAG, "Real time step == " + result);

                saveRealTimeSteps(result);

                break;
        }
    }

    public void onEventMainThread(BleConnStateChangedEvent e) {
    }

    private void saveRealTimeSteps(int realTimeStepCount) {

        long currentTimeMillis = System.currentTimeMillis();

        // Readings within 10,000 ms of the last accepted one are dropped. Example: with the last
        // save at t=50,000, a reading at t=58,000 is ignored and one at t=61,000 is processed.
        if (currentTimeMillis - lastSaveTime < 1000 * 10) {
            return;
        }

        lastSaveTime = currentTimeMillis;

        // Fragment-scoped ViewModel, shared with other callers that pass this fragment.
        StepsViewModelMeizu viewModelMeizu = DataManager.getInstance().getStepsViewModel(this);
        String addr = MeizuPreferences.getInstance(context).getBleMacAddress();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), so the query and the stored record both use
        // that numbering. Mixing in a one-based month would miss today's rows.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int todaySteps = viewModelMeizu.getStepCount(year, month, day);

        LogUtil.log(TAG, "todaySteps from DB ==== " + todaySteps);
        LogUtil.log(TAG, "realTimeStepCount from Watch ==== " + realTimeStepCount);


        // Only growth over the stored count is written. Example: the watch reports 5200 and the
        // database holds 4800 for today, so a record of 400 steps is inserted; a watch value of
        // 4700 writes nothing.
        if (realTimeStepCount > 0 && realTimeStepCount > todaySteps) {
            int stepsToInsert = realTimeStepCount - todaySteps;

            LogUtil.log(TAG, "stepsToInsert to DB ==== " + stepsToInsert);

            // minute snapped down to a five-minute slot
            int roundedMinute = Math.round(calendar.get(Calendar.MINUTE) / 5) * 5;

            // Integer division drops the remainder before rounding: minute 37 gives 37 / 5 = 7,
            // then 7 * 5 = 35. The record carries the step difference, the current hour, that
            // slot, and today's day-of-week and week-of-year.
            StepsData stepsData = new StepsData(currentTimeMillis, "", addr, "", year,
                    month, day, calendar.get(Calendar.HOUR_OF_DAY), roundedMinute, stepsToInsert,
                    "walk", 0, calendar.get(Calendar.DAY_OF_WEEK),
                    calendar.get(Calendar.WEEK_OF_YEAR), false);

            viewModelMeizu.insertStep(stepsData);
        }

    }

    /**
     * Shows one of two toasts, chosen by event.isSuccess.
     */
    public void onEventMainThread(SecCertResultEvent event) {
        MEvent.removeStickyEvent(event);
        if (event.isSuccess) {
            MToast.show(getBaseActivity(), "激活成功");
        } else {
            MToast.show(getBaseActivity(), "激活失败");
        }
    }

    public void onEventMainThread(SyncDataEvent event) {
        // Only logs the sync totals; nothing is stored from this event.
        MLog.out.w(TAG, "SyncDataEvent Deep Sleep Mins = " + event.mDeepSleepMins);
        MLog.out.w(TAG, "SyncDataEvent Light Sleep Mins = " + event.mLightSleepMins);
        MLog.out.w(TAG, "SyncDataEvent Walk Steps = " + event.mWalkSteps);
        MLog.out.w(TAG, "SyncDataEvent Run Steps = " + event.mRunSteps);
    }

    public static SyncFragment getInstance(FragmentArgs fragmentArgs) {
        // The callback is overwritten even when an existing instance is returned.
        SyncFragment.fragmentArgs = fragmentArgs;
        if (instance == null) {
            instance = new SyncFragment();
        }
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the preferences lookup in saveRealTimeSteps.
        this.context = context;
    }
}
