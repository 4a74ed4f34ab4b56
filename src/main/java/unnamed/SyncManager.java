/*
 * Reads walk and sleep data from the watch one day at a time, as a chain of asynchronous calls.
 * startWalkSync and startSleepSync work out how many days back to start from timestamps kept by
 * WatchDataHelper, capped at 6 (sleep may add one day), and pick an hour range. syncHourRange then
 * reads one day and, from the success callback, issues the next read with a count one lower until
 * the count reaches 0. At that point it resets the helper's data and calls the listener's
 * onComplete. An EnabledFlag event from EventBus runs walk sync and then sleep sync, and posts a
 * SwitchState afterwards.
 */
package unnamed;

import android.content.Context;

import lanvivel.commons.model.fitness.FitnessDataModel;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SyncManager {

    private static final String TAG="aie";

    private static SyncManager instance;
    /**
     * Days left in the current chain. After completion it is set to -1, so a further success
     * callback at that point does not complete a second time.
     */
    int walkRemaining;
    int sleepRemaining;
    WatchManager syncClient;

    private WalkSyncListener walkListener;
    private SleepSyncListener sleepListener;

    private Context context;

    public static SyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new SyncManager(context);
        }

        return instance;
    }


    /**
     * Registers with the default EventBus, so the singleton receives EnabledFlag events once it
     * exists.
     */
    private SyncManager(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
        syncClient = WatchManager.getCachedInstance();
    }

    public void startWalkSync(WalkSyncListener listener) {
        this.walkListener = listener;
        // Only SS01 is checked through the saved preference; MM01 and MM02 are checked through
        // DialogUtils. For any other model no read starts and the listener is never called.
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {

            int combinedDayDifference=0;
            // A positive value is used as a millisecond timestamp through new Date(long). A value
            // of 0 or less reads a full 6 days back.
            if (WatchDataHelper.getInstance().getStepCount(context)>0){
                try {
                    combinedDayDifference= FitnessUtils.daysBetweenIgnoringTime(new Date(WatchDataHelper.getInstance().getStepCount(context)),new Date());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // On the same calendar day, only today's hours from currentHour minus
                // hoursOfDayDifference up to the current hour are read. For example, a result of 3
                // at 14:00 reads hours 11 to 14.
                if (combinedDayDifference==0){

                    int lastSyncedHour=(int)FitnessUtils.hoursOfDayDifference(new Date(WatchDataHelper.getInstance().getStepCount(context)),new Date());
                    int currentHour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int liveSyncHour=currentHour-lastSyncedHour;
                    int rangeEndHour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                    LogUtil.log("DataAceesObject","StartHour  "+liveSyncHour+"   End Hour"+rangeEndHour);
                    syncHourRange(combinedDayDifference,liveSyncHour,rangeEndHour,ActivityType.WALK);

                }else{
                    // Caps the look-back at 6 days, so a stored time 10 days ago still starts 6
                    // days back.
                    startSync(combinedDayDifference>6?6:combinedDayDifference, ActivityType.WALK);
                }

            }else {
                startSync(6, ActivityType.WALK);
            }


        } else if (DialogUtils.getDeviceType(context) == DeviceModel.MM01) {

            int combinedDayDifference=0;
            if (WatchDataHelper.getInstance().getStepCount(context)>0){
                try {
                    combinedDayDifference= FitnessUtils.daysBetweenIgnoringTime(new Date(WatchDataHelper.getInstance().getStepCount(context)),new Date());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                startSync(combinedDayDifference>6?6:combinedDayDifference, ActivityType.WALK);


            }else {
                startSync(6, ActivityType.WALK);
            }

        } else if (DialogUtils.getDeviceType(context) == DeviceModel.MM02) {

            int combinedDayDifference=0;
            if (WatchDataHelper.getInstance().getStepCount(context)>0){
                try {
                    combinedDayDifference= FitnessUtils.daysBetweenIgnoringTime(new Date(WatchDataHelper.getInstance().getStepCount(context)),new Date());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                startSync(combinedDayDifference>6?6:combinedDayDifference, ActivityType.WALK);


            }else {
                startSync(6, ActivityType.WALK);
            }

        }


    }

    public void startSleepSync(SleepSyncListener listener) {
        this.sleepListener = listener;
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {


            // At hour 0 or 12 the sync reports complete at once without reading.
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)==0||Calendar.getInstance().get(Calendar.HOUR_OF_DAY)==12){
                sleepListener.onComplete();
                LogUtil.log(TAG,"Blocked the Sleep Sync and posted Sync Completed, since Current Hour is  midnight 12 || afternoon 12");
                return;
            }


            if (WatchDataHelper.getInstance().getSleepTime(context)>0){

                // Less than 60 minutes since the stored sleep time also completes without a read.
                long difference= FitnessUtils.minutesBetween(new Date(WatchDataHelper.getInstance().getSleepTime(context)),new Date());
                long theresholdStartDifference=60;
                if (difference<theresholdStartDifference){
                    sleepListener.onComplete();
                    return;
                }

                int combinedDayDifference=0;
                try {
                    combinedDayDifference=FitnessUtils.daysBetweenIgnoringTime(new Date(WatchDataHelper.getInstance().getSleepTime(context)),new Date());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // On the same day it reads from hour 23 up to the current hour when that is before
                // noon, and otherwise up to 11. For example, at 09:00 it reads 23 to 9.
                if (combinedDayDifference==0){
                    int liveSyncHour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                    int rangeEndHour=liveSyncHour<12?liveSyncHour:11;
                    LogUtil.log("DataAceesObject sleep","StartHour  "+23+"   End Hour"+rangeEndHour);
                    syncHourRange(combinedDayDifference,23,rangeEndHour,ActivityType.SLEEP);

                }else {
                    int lastSyncedHour=(int)FitnessUtils.hoursOfDayDifference(new Date(WatchDataHelper.getInstance().getSleepTime(context)),new Date());
                    int currentHour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int liveSyncHour=currentHour-lastSyncedHour;

                    // For earlier days the range starts at 12 by default. Within 6 days, a
                    // liveSyncHour before 12 adds one more day, and otherwise that hour becomes
                    // the start. Beyond 6 days the count is capped at 6 without the extra day. For
                    // example, 2 days with liveSyncHour 8 gives 3 days from hour 12 to 11.
                    int startHour=12;

                    if (combinedDayDifference<=6){

                        if (liveSyncHour<12){
                            combinedDayDifference++;
                        }else {
                            startHour=liveSyncHour;
                        }

                    }else {
                        combinedDayDifference=6;
                    }
                    syncHourRange(combinedDayDifference,startHour,11,ActivityType.SLEEP);
                }

            }else {
                startSync(6, ActivityType.SLEEP);
            }

        }
    }


    /**
     * Full-range reads: sleep covers hours 12 to 11, walk covers 0 to 23.
     */
    private void startSync(int combinedDayDifference, ActivityType type) {

        if (type==ActivityType.SLEEP){
            syncHourRange(combinedDayDifference,12,11,type);
        }else{
            syncHourRange(combinedDayDifference,0,23,type);
        }

    }

    /**
     * Only the first call in a chain uses the given start and end hours. Each success recurses
     * with the count one lower, and each call overwrites the shared remaining counter first. The
     * next read is issued only from onSuccess, so reads stay in order, and onFailure ends the
     * chain.
     */
    private void syncHourRange(final int combinedDayDifference, int startHour, int endHour, final ActivityType type) {
        if (type == ActivityType.WALK) {

            walkRemaining = combinedDayDifference;
            WatchManager watch = WatchManager.getCachedInstance();
            try {
                LogUtil.log(TAG, "startSync() called ====");
                watch.readWalkData(FitnessUtils.dateDaysAgo(walkRemaining), startHour, endHour, new WalkDataCallback() {
                    @Override
                    public void onSuccess(FitnessDataModel fitness) {
                        if (walkRemaining > 0) {
                            // Every walk day after the first is read over the full 0 to 23 range.
                            syncHourRange(walkRemaining - 1,0,23 ,type);
                        } else {
                            if (walkListener != null) {
                                // The -1 guard keeps resetWalkData and onComplete from running
                                // twice for one chain.
                                if (walkRemaining != -1) {
                                    WatchDataHelper.getInstance().resetWalkData(context);
                                    walkListener.onComplete();
                                    walkRemaining = -1;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        walkListener.onFailure();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                if (walkListener != null) {
                    walkListener.onFailure();
                }
            }
        } else if (type == ActivityType.SLEEP) {

            sleepRemaining = combinedDayDifference;
            WatchManager watch = WatchManager.getCachedInstance();
            try {
                // Every sleep read requests hours startHour to endHour of its day.
                watch.readSleepData(FitnessUtils.dateDaysAgo(sleepRemaining), startHour, endHour, new SleepDataCallback() {
                    @Override
                    public void onSuccess(FitnessDataModel fitness) {
                        if (sleepRemaining > 0) {
                            // When the next read is the last one and the current hour is before
                            // noon, that read ends at the current hour; otherwise it ends at 11.
                            // For example, with one day remaining at 08:00, the next read covers
                            // hours 12 to 8.
                            int endHour=sleepRemaining-1==0&&Calendar.getInstance().get(Calendar.HOUR_OF_DAY)<12?Calendar.getInstance().get(Calendar.HOUR_OF_DAY):11;
                            syncHourRange(sleepRemaining - 1,12,endHour ,type);
                        } else {
                            if (sleepListener != null) {
                                if (sleepRemaining != -1) {
                                    WatchDataHelper.getInstance().resetSleepData(context);
                                    sleepListener.onComplete();
                                    sleepRemaining = -1;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        sleepListener.onFailure();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                if (sleepListener != null) {
                    sleepListener.onFailure();
                }
            }

        }
    }




    /**
     * Runs walk sync, then sleep sync from the walk completion. The SwitchState carrying the
     * flag's enabled value is posted only after both finish; a failure in either posts nothing.
     */
    @Subscribe
    public void OnDataBackUpCommandRecieved(final EnabledFlag flag){
        startWalkSync(new WalkSyncListener() {
            @Override
            public void onComplete() {
                startSleepSync(new SleepSyncListener() {
                    @Override
                    public void onComplete() {
                        SwitchState switchState=new SwitchState();
                        switchState.setEnabled(flag.isEnabled());
                        EventBus.getDefault().post(switchState);

                    }

                    @Override
                    public void onFailure() {

                    }
                });

            }

            @Override
            public void onFailure() {

            }
        });
    }


}
