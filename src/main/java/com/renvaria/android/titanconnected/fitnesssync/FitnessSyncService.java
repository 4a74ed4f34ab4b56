/*
 * A foreground service that moves walk and sleep data between the local repositories and the
 * fitness log API. The sync action uploads local days newer than a per-watch marker stored in
 * preferences. The retrieve action downloads the last three months of logs, stores them locally
 * and resets the per-watch last-sync times. Each branch sets completion flags from its success,
 * error and exception paths, and every such path calls stopIfIdle. stopIfIdle stops the service
 * once neither the sync pair nor the fetch pair is still pending.
 */
package com.renvaria.android.titanconnected.fitnesssync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.LifecycleService;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FitnessDataModel;

import com.renvaria.android.titanconnected.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FitnessUtils;
import unnamed.ApiClient;
import unnamed.ApiHeaderRequest;
import unnamed.ApiRequest;
import unnamed.Mm02Preferences;
import unnamed.MeizuPreferences;
import unnamed.AppUtils;
import unnamed.DailySleepData;
import unnamed.FitnessDataResponse;
import unnamed.FitnessDateComparator;
import unnamed.FitnessRepository;
import unnamed.WalkRepository;
import unnamed.LogUtil;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.SleepMinuteData;
import unnamed.SleepRepository;
import unnamed.Prefs;
import unnamed.WatchLastSync;
import unnamed.WatchManager;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.arch.lifecycle.Observer;

public class FitnessSyncService extends LifecycleService {

    public static final String LOG_TAG = FitnessSyncService.class.getSimpleName();
    /**
     * Set when each upload branch finishes, whether or not it succeeded; both must be true before
     * walkTaskActive is cleared.
     */
    public boolean walkSynced, sleepSynced;
    /**
     * Set when each download answers, fails or throws; both must be true before sleepTaskActive is
     * cleared.
     */
    public boolean walkFetched, sleepFetched;
    /**
     * Let whichever download arrives second clear the swap and first-landing flags after a delay.
     */
    private boolean walkDataReceived, sleepDataReceived;
    /**
     * Despite its name, this flag guards the retrieve action (both fetched flags); walkTaskActive
     * guards the sync action (both synced flags).
     */
    private boolean sleepTaskActive = false;
    private boolean walkTaskActive = false;

    public FitnessSyncService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log(LOG_TAG, "onCreate ==== " + LOG_TAG);
        // startForeground is called as soon as the service is created, before any command arrives.
        showSyncNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated on every start; startForeground is called with the same notification id each
        // time.
        showSyncNotification();
        if (intent != null && null != intent.getAction()) {
            switch (intent.getAction()) {
                // Only walkTaskActive is raised here; stopIfIdle lowers it once both uploads
                // report done.
                case "action_fitness_sync":
                    walkSynced = false;
                    sleepSynced = false;
                    walkTaskActive = true;
                    syncSleepData();
                    syncWalkData();
                    break;
                // Resets the fetch pair and raises sleepTaskActive, the flag stopIfIdle ties to
                // the fetch pair.
                case "action_fitness_retrive":
                    walkFetched = false;
                    sleepFetched = false;
                    sleepTaskActive = true;
                    fetchWalkLog();
                    fetchSleepLog();
                    break;
                // An unknown action stops the service at once, even if another action is still
                // running.
                default:
                    stopForeground(true);
                    stopSelf();
            }
        } else {
            // With a null intent or action nothing new starts; the service stops unless an earlier
            // action is still pending.
            stopIfIdle();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //fetching walk logs from server
    private void fetchWalkLog() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Calendar months are zero-based, hence the plus one; parts are not zero-padded, so a
        // single-digit month or day is sent as one digit.
        String toDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

        // Steps back three months; if that month is shorter, Calendar clamps the day, so the 31st
        // becomes the target month's last day.
        calendar.add(Calendar.MONTH, -3);
        String fromDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("x-clove-user-id", Prefs.getUserId(this));

        try {
            final String fitnessGetUrl = ApiClient.getInstance().buildUrlForPath("fitness/log?fromDate=" + fromDate + "&toDate=" + toDate + "&activityTypes=WALK&timeLog=true");
            ApiHeaderRequest apiHeaderRequest = new ApiHeaderRequest(0 /* GET */, fitnessGetUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Set before anything else so that every outcome of this response counts as
                    // fetched.
                    walkFetched = true;
                    if (null != response) {
                        FitnessDataResponse fitnessDataResponse = new Gson().fromJson(response.toString(), FitnessDataResponse.class);
                        final WalkRepository walkRepository = WalkRepository.getInstance(FitnessSyncService.this);
                        // An empty log clears the walk last-sync time for the connected watch to
                        // 0. One second later it clears the first-landing and swap flags.
                        if(AppUtils.isEmptyList(fitnessDataResponse.data)) {
                            WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(FitnessSyncService.this, WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                            if (watchLastSync == null) {
                                watchLastSync = new WatchLastSync();
                                watchLastSync.setMacAddress(WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                            }
                            watchLastSync.setWalkLastSyncAt(0);
                            FitnessRepository.saveWatchLastSync(FitnessSyncService.this, watchLastSync);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Prefs.setUserExistLandedFirstTime(FitnessSyncService.this,false);
                                    PreferenceUtils.saveValue(FitnessSyncService.this, CloveCommonPreferenceKey.IS_WATCH_SWAPPED,false);
                                }
                            },1000);
                            stopIfIdle();
                        }else {
                            // Each returned day is converted and saved in the local walk
                            // repository.
                            for (FitnessDataModel data : fitnessDataResponse.data) {

                                walkRepository.saveDailyWalkData(data.toDailyWalkData(FitnessSyncService.this));
                            }

                            walkDataReceived = true;

                            boolean swap= PreferenceUtils.getValue(FitnessSyncService.this,CloveCommonPreferenceKey.IS_WATCH_SWAPPED,false);
                            // Entered when the swap flag is set, or when both the user-exist check
                            // and the first-landing flag are true.
                            if((Prefs.isUserExistCheck(FitnessSyncService.this) || swap)
                                    && (Prefs.isUserExistLandedFirstTime(FitnessSyncService.this) || swap)) {
                                // The swap flag is cleared before the resume time is worked out,
                                // but only once sleep data has arrived, so a sleep check that may
                                // run next still sees the swap.
                                if (sleepDataReceived) {
                                    PreferenceUtils.saveValue(FitnessSyncService.this, CloveCommonPreferenceKey.IS_WATCH_SWAPPED, false);
                                }
                                List<FitnessDataModel> list = fitnessDataResponse.data;
                                // After sorting with FitnessDateComparator, the last entry's date
                                // becomes the base for the walk last-sync time.
                                Collections.sort(list, new FitnessDateComparator());
                                String date = list.get(list.size() - 1).getDate();
                                if (!AppUtils.isEmptyString(date)) {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                                            "yyyy-MM-dd");
                                    Date convertedDate = null;
                                    try {
                                        convertedDate = dateFormat.parse(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // A watch with no stored record gets a fresh one keyed by the
                                    // connected MAC address.
                                    WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(FitnessSyncService.this, WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                                    if (watchLastSync == null) {
                                        watchLastSync = new WatchLastSync();
                                        watchLastSync.setMacAddress(WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                                    }

                                    //update actual sync time, date from using this walkLog (JSON) response.
                                    try {
                                        // The latest date is used as is when
                                        // FitnessUtils.daysBetween puts it 6 or fewer days before
                                        // now. Otherwise the date six days ago is formatted and
                                        // parsed back, which drops the time of day and stores that
                                        // day's start.
                                        if (FitnessUtils.daysBetween(convertedDate, new Date()) <= 6) {
                                            watchLastSync.setWalkLastSyncAt(convertedDate.getTime());
                                        } else {
                                            watchLastSync.setWalkLastSyncAt(dateFormat.parse(dateFormat.format((FitnessUtils.dateDaysAgo(6)))).getTime());
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    FitnessRepository.saveWatchLastSync(FitnessSyncService.this, watchLastSync);

                                    // Only the second download to arrive schedules this reset,
                                    // after five seconds.
                                    if (sleepDataReceived) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                PreferenceUtils.saveValue(FitnessSyncService.this, CloveCommonPreferenceKey.IS_WATCH_SWAPPED, false);
                                                Prefs.setUserExistLandedFirstTime(FitnessSyncService.this, false);
                                            }
                                        }, 5000);
                                    }
                                }
                            }
                        stopIfIdle();
                    }

                    } else {
                        // A null body shows an error toast but still lets the service stop.
                        AppUtils.showToast(FitnessSyncService.this, getString(R.string.error_invalid_watch_response));
                        stopIfIdle();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request still marks the walk fetch done, so stopIfIdle can stop the
                    // service.
                    walkFetched = true;
                    stopIfIdle();
                }
            }, params);
            // Requests are sent with the short retry policy from ApiClient.
            apiHeaderRequest.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(apiHeaderRequest);
        } catch (Exception e) {
            // Any exception while building or queueing the request also counts as fetched.
            walkFetched = true;
            stopIfIdle();
        }
    }

    //fetching sleep logs from server
    private void fetchSleepLog() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String toDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.MONTH, -3);
        String fromDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("x-clove-user-id", Prefs.getUserId(this));

        try {
            // Same date window and query as the walk fetch, with activityTypes set to SLEEP.
            String fitnessGetUrl = ApiClient.getInstance().buildUrlForPath("fitness/log?fromDate=" + fromDate + "&toDate=" + toDate + "&activityTypes=SLEEP&timeLog=true");
            ApiHeaderRequest apiHeaderRequest = new ApiHeaderRequest(0 /* GET */, fitnessGetUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    sleepFetched = true;
                    if (null != response) {
                        final FitnessDataResponse fitnessDataResponse = new Gson().fromJson(response.toString(), FitnessDataResponse.class);
                        final SleepRepository sleepRepository = SleepRepository.getInstance(FitnessSyncService.this);

                        // The empty case mirrors the walk branch but clears the sleep last-sync
                        // time.
                        if(AppUtils.isEmptyList(fitnessDataResponse.data)){
                            WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(FitnessSyncService.this, WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                            if (watchLastSync == null) {
                                watchLastSync = new WatchLastSync();
                                watchLastSync.setMacAddress(WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                            }
                            watchLastSync.setSleepLastSyncAt(0);

                            FitnessRepository.saveWatchLastSync(FitnessSyncService.this, watchLastSync);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Prefs.setUserExistLandedFirstTime(FitnessSyncService.this,false);
                                    PreferenceUtils.saveValue(FitnessSyncService.this, CloveCommonPreferenceKey.IS_WATCH_SWAPPED,false);
                                }
                            },1000);
                            stopIfIdle();
                        }else {
                            FitnessDataModel fitnessData;

                            // Each day stores both its summary and its per-minute logs.
                            for (int i = 0; i < fitnessDataResponse.data.size(); i++) {
                                fitnessData = fitnessDataResponse.data.get(i);
                                sleepRepository.saveSleepSummary(fitnessData.toSleepData(FitnessSyncService.this));
                                sleepRepository.saveSleepMinutes(fitnessData.toDataLogs(FitnessSyncService.this));
                            }

                            sleepDataReceived = true;

                            // Unlike the walk branch, the swap flag is not cleared here. It is
                            // only cleared in the delayed reset below or in the walk handler.
                            boolean swap= PreferenceUtils.getValue(FitnessSyncService.this,CloveCommonPreferenceKey.IS_WATCH_SWAPPED,false);
                            if((Prefs.isUserExistCheck(FitnessSyncService.this) || swap)
                                    && (Prefs.isUserExistLandedFirstTime(FitnessSyncService.this) || swap)) {
                                List<FitnessDataModel> list = fitnessDataResponse.data;
                                Collections.sort(list, new FitnessDateComparator());
                                String date = list.get(list.size() - 1).getDate();
                                if (!AppUtils.isEmptyString(date)) {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                                            "yyyy-MM-dd");
                                    Date convertedDate = null;
                                    try {
                                        convertedDate = dateFormat.parse(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(FitnessSyncService.this, WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                                    if (watchLastSync == null) {
                                        watchLastSync = new WatchLastSync();
                                        watchLastSync.setMacAddress(WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                                    }

                                    //update actual sync time, date from using this sleepLog (JSON) response.
                                    watchLastSync.setSleepLastSyncAt(convertedDate.getTime());

                                    FitnessRepository.saveWatchLastSync(FitnessSyncService.this, watchLastSync);


                                    // Runs only if walk data has already arrived; in that case the
                                    // flags are cleared five seconds later.
                                    if (walkDataReceived) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                Prefs.setUserExistLandedFirstTime(FitnessSyncService.this, false);
                                                PreferenceUtils.saveValue(FitnessSyncService.this, CloveCommonPreferenceKey.IS_WATCH_SWAPPED, false);
                                            }
                                        }, 5000);
                                    }
                                }
                            }

                            stopIfIdle();
                        }

                    } else {
                        // Same handling as the walk fetch: a toast, then stopIfIdle.
                        AppUtils.showToast(FitnessSyncService.this, getString(R.string.error_invalid_watch_response));
                        stopIfIdle();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Error and exception paths mark the sleep fetch done so the service can stop.
                    sleepFetched = true;
                    stopIfIdle();
                }
            }, params);
            apiHeaderRequest.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(apiHeaderRequest);
        } catch (Exception e) {
            sleepFetched = true;
            stopIfIdle();
        }
    }

    private void syncWalkData() {
        final WalkRepository fitnessRepository = new WalkRepository(this);
        final String macAddress = PreferenceUtils.getValue(this, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
        // The key is the walk marker key joined with the connected watch's MAC address, so each
        // watch keeps its own resume date.
        String lastSyncDate = PreferenceUtils.getString(this, CloveCommonPreferenceKey.LAST_SYNC_TO_SERVER_DATE_WALK + WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this), "");
        LogUtil.log(LOG_TAG, "Last Sync Date Walk from preference === " + lastSyncDate);
        LiveData<List<DailyWalkData>> listLiveData;
        // With no stored marker every local day is read; otherwise the stored date is passed to
        // the repository query.
        if (AppUtils.isEmptyString(lastSyncDate)) {
            listLiveData = fitnessRepository.getDailyWalkData(true);
        } else {
            listLiveData = fitnessRepository.getDailyWalkDataByMac(lastSyncDate);
        }
        // Collects one model per day across the callback below; it starts empty.
        final List models = new ArrayList();

        if(listLiveData != null) {
            final LiveData obs = listLiveData;
            listLiveData.observe(this, new Observer<List<DailyWalkData>>() {
                @Override
                public void onChanged(List<DailyWalkData> dailyWalkDataList) {
                    // Nothing to upload counts as synced.
                    if (AppUtils.isEmptyList(dailyWalkDataList)) {
                        walkSynced = true;
                        stopIfIdle();
                        return;
                    }
                    FitnessDataModel model;
                    for (DailyWalkData dailyWalkData : dailyWalkDataList) {
                        model = new FitnessDataModel();
                        // Walk days carry no minute data, so the second slot is null.
                        model.populateFrom(new Object[]{dailyWalkData, null});
                        models.add(model);
                    }

                    // Because models starts empty and gains one entry per day, the sizes match on
                    // the first non-empty answer and the whole batch uploads once.
                    if (dailyWalkDataList.size() > 0 && models.size() == dailyWalkDataList.size()) {
                        FitnessDataResponse dataResponse = new FitnessDataResponse(models);
                        uploadWalkData(dataResponse);
                    }
                    if (null != obs) {
                        // The observer detaches only after a non-empty answer; an empty answer
                        // returns above first.
                        obs.removeObservers(FitnessSyncService.this);//removing observer after the first result.
                    }
                }
            });
        }else{
            // A null query counts as synced, so the service is not held open.
            walkSynced = true;
            stopIfIdle();
        }
    }

    private void syncSleepData() {
        final SleepRepository sleepRepository = new SleepRepository(this);
        // A per-watch key, built the same way as the walk marker.
        String lastSyncDate = PreferenceUtils.getString(this, CloveCommonPreferenceKey.LAST_SYNC_TO_SERVER_DATE_SLEEP + WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this), "");
        LogUtil.log(LOG_TAG, "Last Sync Date Sleep from preference === " + lastSyncDate);
        LiveData<List<DailySleepData>> listLiveData;
        // With no marker every stored sleep day is read; otherwise only days since the stored
        // date.
        if (AppUtils.isEmptyString(lastSyncDate)) {
            listLiveData = sleepRepository.getAllSleepData();
        } else {
            listLiveData = sleepRepository.getSleepDataSince(lastSyncDate);
        }
        final List models = new ArrayList();

        if(listLiveData != null) {
            final LiveData obs = listLiveData;
            listLiveData.observe(this, new Observer<List<DailySleepData>>() {
                @Override
                public void onChanged(List<DailySleepData> list) {
                    if (AppUtils.isEmptyList(list)) {
                        sleepSynced = true;
                        stopIfIdle();
                        return;
                    }

                    LiveData<List<SleepMinuteData>> data;
                    // A one-element array acts as a counter the anonymous observers can change.
                    final int[] answered = new int[1];
                    for (final DailySleepData sleepData : list) {
                        // Opens one minutes query per day. All the queries share answered and
                        // models, so the batch completes only after the last of them answers.
                        data = sleepRepository.getSleepMinutes(sleepData.getDate(), true);
                        final LiveData liveData = data;

                        data.observe(FitnessSyncService.this, new Observer<List<SleepMinuteData>>() {
                            @Override
                            public void onChanged(List<SleepMinuteData> sleepMinuteDataList) {
                                // Every day's answer is counted, empty or not, so the batch is
                                // settled only once all days' minute queries have answered.
                                answered[0]++;

                                for (DailySleepData summaryItem : list) {

                                    // A day with no minutes, or whose minutes belong to another
                                    // date, adds no model.
                                    if (AppUtils.isEmptyList(sleepMinuteDataList) || !summaryItem.getDate().equalsIgnoreCase(sleepMinuteDataList.get(0).getDate())) {
                                        continue;
                                    }
                                    FitnessDataModel model = new FitnessDataModel();
                                    model.populateFrom(new Object[]{summaryItem, sleepMinuteDataList});
                                    models.add(model);
                                    break;

                                }
                                // Upload happens once every day has answered. A day whose minutes
                                // come back empty adds no model; with no models at all, the sleep
                                // upload is done without a request.
                                if (answered[0] == list.size()) {
                                    if (models.size() > 0) {
                                        FitnessDataResponse dataResponse = new FitnessDataResponse(models);
                                        uploadSleepData(dataResponse);
                                    } else {
                                        sleepSynced = true;
                                        stopIfIdle();
                                    }
                                }
                                // Each per-day query detaches after its first answer, so its day
                                // is counted once.
                                if (null != liveData) {
                                    liveData.removeObservers(FitnessSyncService.this);//removing observer after the first result.
                                }
                            }
                        });
                    }
                    // The outer summary query detaches at once; the per-day observers opened above
                    // stay until each answers.
                    if (null != obs) {
                        obs.removeObservers(FitnessSyncService.this);//removing observer after the first result.
                    }

                }
            });
        }else{
            sleepSynced = true;
            stopIfIdle();
        }
    }


    private void uploadWalkData(final FitnessDataResponse fitnessDataResponse) {
        // Walk uploads are posted to the same fitness/log path that sleep uploads use.
        final String finalUrl = ApiClient.getInstance().buildUrl("fitness/log");

        try {
            // Method 1 is POST in Volley. The body is the Gson form of the response parsed into a
            // JSONObject; a parse failure lands in the JSONException handler.
            ApiRequest request = new ApiRequest(1 /* POST */, finalUrl, new JSONObject(new Gson().toJson(fitnessDataResponse)), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // The time saved below is today with hour, minute and millisecond set to zero.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    String lastDate = null;
                    // The date of the last entry in fitnessLogs becomes the walk marker that
                    // syncWalkData reads next time.
                    lastDate = fitnessDataResponse.fitnessLogs.get(fitnessDataResponse.fitnessLogs.size() -  1).getDate();

                    PreferenceUtils.saveString(FitnessSyncService.this, CloveCommonPreferenceKey.LAST_SYNC_TO_SERVER_DATE_WALK + WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this), lastDate);
                    MeizuPreferences.getInstance(FitnessSyncService.this).setMeizuStepsLastSyncTime(calendar.getTimeInMillis());
                    MeizuPreferences.getInstance(FitnessSyncService.this).setMeizuStepsActualSyncTime(System.currentTimeMillis());

                    walkSynced = true;
                    stopIfIdle();

                    LogUtil.log(LOG_TAG, "Walk data synced on " + lastDate + " for device : " + WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On failure the marker is not advanced, so the next sync sends the same days
                    // again.
                    walkSynced = true;
                    stopIfIdle();
                }
            });

            // Tagged with the service's class name.
            request.setTag(LOG_TAG);

            ApiClient.getInstance().addRequest(request);

        } catch (JSONException e) {
            // Treated like a failed request: marked synced, marker unchanged.
            walkSynced = true;
            stopIfIdle();

        }
    }

    /**
     * Not private, so FitnessSummaryObserver can call it with its own batch.
     */
    final void uploadSleepData(final FitnessDataResponse fitnessDataResponse) {
        final String finalUrl = ApiClient.getInstance().buildUrl("fitness/log");

        try {
            ApiRequest request = new ApiRequest(1 /* POST */, finalUrl, new JSONObject(new Gson().toJson(fitnessDataResponse)), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {


                    LogUtil.log(LOG_TAG, "<-- Sleep Data Synced Successfully -->");

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    String lastDate = null;
                    // The date of the last entry in fitnessLogs becomes the sleep marker that
                    // syncSleepData reads next time.
                    lastDate = fitnessDataResponse.fitnessLogs.get(fitnessDataResponse.fitnessLogs.size() -  1).getDate();



                    PreferenceUtils.saveString(FitnessSyncService.this, CloveCommonPreferenceKey.LAST_SYNC_TO_SERVER_DATE_SLEEP + WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this), lastDate);
                    MeizuPreferences.getInstance(FitnessSyncService.this).setMeizuSleepLastSyncTime(calendar.getTimeInMillis());
                    MeizuPreferences.getInstance(FitnessSyncService.this).setMeizuSleepActualSyncTime(System.currentTimeMillis());

                    sleepSynced = true;
                    stopIfIdle();

                    LogUtil.log(LOG_TAG, "Sleep data synced on " + lastDate + " for device : " + WatchManager.getCachedInstance().getConnectedMacAddress(FitnessSyncService.this));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The service still stops on failure, and the sleep marker is not advanced.
                    sleepSynced = true;
                    stopIfIdle();
                }
            });

            request.setTag(LOG_TAG);
            ApiClient.getInstance().addRequest(request);

        } catch (JSONException e) {
            // A body that cannot be serialized also ends the sleep branch without advancing the
            // marker.
            sleepSynced = true;
            stopIfIdle();
        }
    }

    private void stopIfIdle() {
        // If only one upload is done, walkTaskActive stays true. If neither action was started,
        // both flags are false from the start and the first call stops the service.
        if(walkSynced && sleepSynced)
            walkTaskActive = false;
        if(walkFetched && sleepFetched)
            sleepTaskActive = false;
        // Both actions must be idle before the service stops, so a retrieve running alongside a
        // sync keeps it alive.
        if(!walkTaskActive && !sleepTaskActive) {
            stopForeground(true);
            stopSelf();
        }
    }

    private void showSyncNotification() {
        Notification notification = null;
        // From API level 26 a notification needs a channel. Creating a channel whose id already
        // exists does not create a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "fitness_sync_notification_channel";
            String channelName = "Fitness Background Sync";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);

            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
            builder.setContentTitle("Fitness Sync")
                    .setContentText("Fitness sync in progress...")
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(AppUtils.createDashboardIntent(this))
                    .setProgress(100, 0, true);

            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle("Fitness Sync")
                    .setContentText("Fitness sync in progress...")
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(AppUtils.createDashboardIntent(this))
                    .setProgress(100, 0, true);

            notification = builder.build();
        }
        // Calling this from both onCreate and onStartCommand keeps one ongoing notification under
        // the same id.
        startForeground(108, notification);
        LogUtil.log(LOG_TAG, "After startForeground ====");
    }
}
