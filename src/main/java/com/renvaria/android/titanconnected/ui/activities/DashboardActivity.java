/*
 * Runs the main dashboard for a paired watch: it reads the cached WatchManager's connection state
 * once at creation, acts on it, and then gets later changes through onConnectStateChanged. Once a
 * watch is connected, startInitialSync or syncDataFromWatch pulls walk data through SyncManager,
 * and also sleep data for SS01. The isWatchIdle flag marks a sync in progress, and isWatchReady
 * records that the device characteristic reads have finished. For MEIZU, onMeizuDeviceSyncComplete
 * serializes the collected step and sleep records, stores them, and rebuilds five-minute walk
 * records, daily walk totals, per-hour sleep buckets and daily sleep totals from the stored
 * history. Every finished or failed sync posts SyncComplete on EventBus, moves the
 * WalkDashboardFragment to its last page and may start an upload or download through
 * FitnessSyncService.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.LiveData;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import lanvivel.commons.model.DeviceInfoReadComplete;
import lanvivel.commons.model.Version;
import lanvivel.commons.model.entities.DeviceNotFound;
import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;
import lanvivel.commons.model.server.AppUpdateApiResponse;
import lanvivel.commons.model.server.DeviceInfoRequestModel;
import lanvivel.commons.model.server.fitnessmodel.PersonalBest;
import lanvivel.commons.titanconnecteddb.database.sleep.viewmodel.SleepViewModel;
import lanvivel.commons.titanconnecteddb.database.walk.viewmodel.WalkViewModel;

import com.app.meizuapp.bluetooth.MeizuBluetoothHandlerService;
import com.app.meizuapp.database.steps.viewmodel.StepsViewModelMeizu;
import com.app.meizuapp.database.synctime.viewmodel.WatchLastSyncViewModel;
import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.app.TitanConnectedApplication;
import com.renvaria.android.titanconnected.fitnesssync.FitnessSyncScheduler;
import com.renvaria.android.titanconnected.fitnesssync.FitnessSyncService;
import com.renvaria.android.titanconnected.model.SyncComplete;
import com.renvaria.android.titanconnected.model.SyncDataManualy;
import com.renvaria.android.titanconnected.ui.dashboard.viewmodel.DashboardViewModel;
import com.renvaria.mm01.bluetooth.MM01BluetoothHandlerService;
import com.renvaria.mm02.bluetooth.MM02BluetoothHandlerService;
import com.google.android.gms.gcm.PeriodicTask;

import renvaria.com.ss01.bluetooth.SS01BluetoothHandlerService;
import renvaria.com.ss01.ui.activities.SS01CalibrationActivity;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.veltalio.lib.model.SleepInfo;
import net.veltalio.lib.model.StepInfo;
import net.veltalio.lib.util.CmdSenderProxy;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.MSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WatchManager;
import unnamed.BleState;
import unnamed.DeviceModel;
import unnamed.ConnectStateListener;
import unnamed.WatchDataHelper;
import unnamed.SyncManager;
import unnamed.WalkSyncListener;
import unnamed.SleepSyncListener;
import unnamed.AppPreferences;
import unnamed.WalkDashboardFragment;
import com.google.android.gms.gcm.GcmNetworkManager;
import unnamed.DialogUtils;
import unnamed.DeviceServiceUtils;
import unnamed.PreferencesManager;
import unnamed.Mm02Preferences;
import org.greenrobot.eventbus.Subscribe;
import unnamed.FirmwareVersion;
import org.greenrobot.eventbus.EventBus;
import unnamed.AppUtils;
import unnamed.IntentNavigator;
import unnamed.FitnessUtils;
import unnamed.ReconnectEvent;
import unnamed.EventBuilder;
import unnamed.VersionParser;
import unnamed.UiAction;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import unnamed.ButtonName;
import unnamed.ConnectionState;
import unnamed.ConnectionStateHolder;
import unnamed.FitnessRepository;
import unnamed.WatchLastSync;
import unnamed.MeizuWatchLastSync;
import unnamed.FitnessSummaryPayload2;
import unnamed.StepsData;
import unnamed.SleepDataEntity;
import unnamed.DailySleepData;
import unnamed.SleepMinuteData;
import unnamed.WalkRepository;
import unnamed.Prefs;
import unnamed.LogUtil;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.DataStoreSource;
import unnamed.FragmentArgs;
import unnamed.SyncFragment;
import unnamed.MeizuPreferences;
import unnamed.PreferenceUtils;
import unnamed.CloveCommonPreferenceKey;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Main dashboard screen. Hosts the WalkDashboardFragment, tracks the watch connection state
 * and syncs walk and sleep data from the paired watch.
 */
public class DashboardActivity extends DashboardBaseActivity implements ConnectStateListener, FragmentArgs {

    /**
     * Serves as the log tag and as the tag on the referral request.
     */
    private static final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Set in onCreate only after the pairing check passes, and returned by getInstance. It stays
     * null when onCreate sends the user to the watch selector and returns early.
     */
    private static DashboardActivity instance;
    private boolean syncPending = false;
    /**
     * This is the activity itself, assigned first in onCreate so the anonymous observers,
     * listeners and callbacks below can pass it to Prefs, PreferenceUtils and the view models.
     */
    private Context context;
    private ImageView statusImage;
    private Gson gson2;
    /**
     * The WatchManager instance cached by the app. Every connection state check in this class goes
     * through it, mostly via DeviceServiceUtils.getConnectionStateName.
     */
    private WatchManager bluetoothManager;
    /**
     * Created once in onCreate and reused for both the connecting and syncing messages. It is
     * shown only while dashboardView is null, and is closed by showDashboardFragment, onStop,
     * onActivityResult and the sync callbacks.
     */
    private ProgressDialog progressDialog;

    private GcmNetworkManager taskManager;
    /**
     * Built on the third DISCONNECTED event in a row, and dismissed again when the watch reaches
     * AUTHED or CONNECTED.
     */
    private Snackbar troubleshootSnackbar;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Counts DISCONNECTED events. It is reset to 0 on AUTHED, on CONNECTED for non-MEIZU models,
     * and whenever the troubleshoot snackbar is shown.
     */
    private int disconnectCount;
    /**
     * connectingDialog is shown from onRestart and syncDialog is created in unbindMeizuWatch.
     * showDashboardFragment and onStop dismiss both of them along with progressDialog.
     */
    private ProgressDialog connectingDialog, syncDialog;
    /**
     * Tracks whether meizuServiceConnection is currently bound. onStop calls unbindService only
     * when this is true, because unbinding a connection that was never bound throws
     * IllegalArgumentException.
     */
    private boolean meizuBound;
    /**
     * Assigned in observeWatchLastSync. syncDataFromWatch checks it for null before detaching
     * watchLastSyncObserver, because syncDataFromWatch can run before any observation has started.
     */
    private WatchLastSyncViewModel watchLastSyncViewModel;

    /**
     * Read once in onCreate. It selects the per-model branches for syncing, battery panels,
     * connection labels and the characteristic reads.
     */
    public DeviceModel deviceType;

    /**
     * Receives the binder of MeizuBluetoothHandlerService and registers that service on EventBus
     * as soon as the connection is made. Losing the connection only clears meizuBound, so onStop
     * will not try to unbind it.
     */
    ServiceConnection meizuServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            meizuBound = true;
            MeizuBluetoothHandlerService.LocalBinder localBinder =
                    (MeizuBluetoothHandlerService.LocalBinder) service;
            MeizuBluetoothHandlerService mService = localBinder.getService();
            mService.registerEventBus();

        }

        public void onServiceDisconnected(ComponentName arg0) {
            meizuBound = false;
        }
    };

    /**
     * Decides from the stored MEIZU last-sync record whether the watch must sync again. A missing
     * record, or a gap from FitnessUtils.millisBetween above 500, calls syncDataFromWatch, which
     * also removes this observer. A smaller gap, for example a record whose time equals now (gap
     * 0), counts the sync as already done.
     */
    Observer<MeizuWatchLastSync> watchLastSyncObserver = new Observer<MeizuWatchLastSync>() {
        @Override
        public void onChanged(MeizuWatchLastSync meizuWatchLastSync) {
            if (meizuWatchLastSync != null) {
                long lastSyncDate = meizuWatchLastSync.getLastSyncAt();
                long milisLimit = FitnessUtils.millisBetween(new Date(lastSyncDate), new Date());
                if (milisLimit > 500) {
                    syncDataFromWatch();
                } else {
                    // On this path the steps run in a fixed order: SyncComplete is posted first,
                    // then the existing fragment is moved to its last page or its label is
                    // refreshed, and finally showDashboardFragment closes the dialogs and installs
                    // the fragment if it is not visible.
                    EventBus.getDefault().post(new SyncComplete());
                    toggleDashboardFragment();
                    showDashboardFragment();
                }
            } else {
                LogUtil.log(TAG, "watchLastSyncObserver ==== ");
                syncDataFromWatch();
            }
        }
    };

    /**
     * Observer for the PersonalBest data. Keeps the higher personal best and shows it in the header.
     */
    Observer<PersonalBest> personalBestObserver = new Observer<PersonalBest>() {
        @Override
        public void onChanged(PersonalBest personalBest) {
            // The stored best is replaced only by a strictly higher incoming value. For example,
            // with 8000 stored, an incoming 9500 is saved and an incoming 8000 or 7000 leaves 8000
            // in place. A null incoming value is ignored while a stored best exists.
            if (Prefs.getPersonalBest(context) != null) {
                if (personalBest != null && personalBest.getValue() > Prefs.getPersonalBest(context).getValue()) { // no walk day stored yet: the server's best stays
                    Prefs.savePersonalBest(context, personalBest);
                }
            } else {
                // With nothing stored yet, the incoming value is saved as it is, even when it is
                // null. In that case the display below falls back to today's date and 0.
                Prefs.savePersonalBest(context, personalBest);
            }

            // Reads the best back from Prefs rather than using the incoming argument, so the
            // header always shows whichever value was kept by the comparison above.
            PersonalBest best = Prefs.getPersonalBest(context);
            if (best != null) {
                bestDateText.setText(best.getDate());
                bestValueText.setText("" + best.getValue());
            } else {
                Date date = new Date(System.currentTimeMillis());
                // The fallback shows today in the "dd MMMM yyyy" pattern, using the default
                // locale's month names, with a best value of 0.
                SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
                String dateToday = format.format(date);
                bestDateText.setText(dateToday);
                bestValueText.setText("" + 0);
            }
        }
    };

    Observer<FitnessSummaryPayload2> summaryObserver = new Observer<FitnessSummaryPayload2>() {
        @Override
        public void onChanged(FitnessSummaryPayload2 bestSummary) {
            // A null summary leaves both the view model and the header untouched. Otherwise the
            // header date is the day, then the month abbreviation from FitnessUtils, then the
            // year, separated by single spaces.
            if (bestSummary != null) {

                // ViewModelProviders.of scoped to this activity returns the same
                // DashboardViewModel on every call for this activity, so fetching it inside the
                // callback updates the same shared instance each time.
                DashboardViewModel viewModel = ViewModelProviders.of(DashboardActivity.this).get(DashboardViewModel.class);
                viewModel.setSummary(bestSummary);

                bestValueText.setText(String.valueOf(bestSummary.getValue()));
                bestDateText.setText(String.valueOf(bestSummary.getDay()) + " " + FitnessUtils.monthAbbreviation(bestSummary.getMonth()) + " " + String.valueOf(bestSummary.getYear()));
            }
        }
    };

    /**
     * Live data part of step count
     */
    Observer<Integer> stepCountObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer currentStepCount) {
            // A null count changes nothing. Otherwise the count goes into DashboardViewModel via
            // setStepGoal, into the header title, and, converted to a distance, into the summary
            // text.
            if (currentStepCount != null) {
                DashboardViewModel viewModel = ViewModelProviders.of(DashboardActivity.this).get(DashboardViewModel.class);
                viewModel.setStepGoal(currentStepCount);

                headerTitle.setText(String.valueOf(currentStepCount));

                String userHeight = Prefs.getUserHeight(context);
                // An empty stored height falls back to "160". For example, 5000 steps with no
                // stored height are passed to FitnessUtils.formatDistance as 5000 and 160.0f. A
                // stored height that is not a number would make Float.valueOf throw
                // NumberFormatException.
                if (userHeight.isEmpty()) {
                    userHeight = "160";
                }
                Float fUserHeight = Float.valueOf(userHeight);

                int steps = currentStepCount;
                String value = FitnessUtils.formatDistance(steps, fUserHeight);

                summaryText.setText(String.valueOf(value));
            }
        }
    };


    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy. Any intent
     * whose action matches FinishDashboardActivityIF, ignoring case, closes the activity.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("FinishDashboardActivityIF")) {
                finish();
            }
        }
    };
    /**
     * Reset to false when a result with request code 1102 comes back in onActivityResult.
     */
    private boolean troubleshootShown;

    /**
     * Registered for adapter state changes in onStart through registerBluetoothStateReceiver and
     * unregistered in onStop. Both calls are wrapped in try/catch, so a duplicate or absent
     * registration only prints a stack trace.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                }
            }
        }

    };


    /**
     * Screen Info
     */
    @Override
    public String getScreenName() {
        return ScreenName.user_home_dashboard.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Without a finished pairing, the watch selector is opened through the implicit action
        // WatchSelectorMicroIF and onCreate returns at once. In that case instance, deviceType,
        // bluetoothManager and the dialogs are never set.
        if (!Prefs.isBtPairingDone(context)) {
            Intent intent = new Intent();
            intent.setAction("WatchSelectorMicroIF");
            context.startActivity(intent);
            finish();

            return;
        }

        instance = this;

        // Stored in the public field so that every later branch uses the model read here. The SS01
        // check below reads the model again instead of using this field.
        deviceType = DialogUtils.getDeviceType(context);

        View batteryNew = findViewById(R.id.batteryNew);


        // Every model except MEIZU gets a visible battery view that opens showBatteryInfoMenu. For
        // MEIZU the view is made INVISIBLE, so it keeps its layout space but cannot be tapped.
        if (!deviceType.equals(DeviceModel.MEIZU)) {
            batteryNew.setVisibility(View.VISIBLE);
            batteryNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBatteryInfoMenu();
                }
            });
        } else {
            batteryNew.setVisibility(View.INVISIBLE);
        }

        // Copies the connected device MAC from the common preferences into the watch filter
        // preference. An absent key stores the empty string.
        Prefs.saveWatchFilterMacAddress(this, PreferenceUtils.getValue(this, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, ""));
        gson2 = new Gson();
        bluetoothManager = WatchManager.getCachedInstance();
        statusImage = (ImageView) findViewById(R.id.statusImage);

        // Made non-cancelable and not closable by an outside tap, so only code can hide it. Later
        // calls only change its message before showing it.
        progressDialog = AppUtils.createProgressDialog(context, getString(R.string.syncing_with_device));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Held in a final local so the SS01 firmware callbacks below pass this same snapshot to
        // handleConnectionState, even if the live state has changed by the time the firmware
        // answer arrives.
        final String deviceConnectionState = DeviceServiceUtils.getConnectionStateName(bluetoothManager);

        LogUtil.log(TAG, "deviceConnectionState in onCreate === " + deviceConnectionState);

        // For an SS01 that is already connected, the firmware is checked before any state
        // handling. handleConnectionState then runs from onFirmwareRead when no update is needed,
        // or from onComplete. For any other model or state it runs at once.
        if (DialogUtils.getDeviceType(context) == DeviceModel.SS01) {
            if (deviceConnectionState.equalsIgnoreCase(ConnectionState.CONNECTED.toString())) {
                WatchManager.getCachedInstance().requestResponse(new SS01BluetoothHandlerService.ResponseListener() {
                    @Override
                    public void onFirmwareRead(FirmwareVersion firmwareVersion) {
                        String fwVersion = firmwareVersion.getText();


                        boolean firmwareUpdateRequired;

                        // For example, a version parsed as major 2 and minor 25 needs an update,
                        // while 2.26 and 3.0 do not. Only the major and minor parts take part in
                        // the check.
                        Version version = VersionParser.parseVersion(fwVersion);
                        int major = version.getMajor();
                        int minor = version.getMinor();

                        // Firmware older than 2.26 has to be updated first
                        if (major > 2 || (major == 2 && minor >= 26)) {
                            firmwareUpdateRequired = false;
                        } else {
                            firmwareUpdateRequired = true;
                        }

                        // When an update is needed, the progress dialog is dismissed unless the
                        // activity is finishing, and the firmware update screen opens with request
                        // code 918. handleConnectionState is skipped on this path, so no sync
                        // starts from onCreate.
                        if (firmwareUpdateRequired) {
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                            }
                            IntentNavigator.openDeviceFirmwareUpdate(DashboardActivity.this, 918);
                        } else {
                            handleConnectionState(deviceConnectionState);
                        }
                    }

                    @Override
                    public void onComplete() {

                        handleConnectionState(deviceConnectionState);
                    }
                });
            } else {
                handleConnectionState(deviceConnectionState);
            }
        } else {
            handleConnectionState(deviceConnectionState);
        }


        // Connects personalBestObserver and stepCountObserver to the walk view model for this
        // activity's lifecycle.
        observeWalkData();


        // Runs on every onCreate. The fixed tag combined with setUpdateCurrent(true) replaces an
        // already scheduled task instead of adding a second one.
        schedulePeriodicFitnessSync();

        // The matching unregister happens in onDestroy, so the finish broadcast is received for
        // the whole life of the activity, including while it is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("FinishDashboardActivityIF"));

        // Acts only while the watch is disconnected. With Bluetooth off, it asks to enable
        // Bluetooth using request code 0, whose result is handled in onActivityResult. With
        // Bluetooth on, it calls unbindMeizuWatch, which does nothing unless the model is MEIZU
        // with a stored MAC and no bound watch MAC.
        watchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceServiceUtils.getConnectionStateName(bluetoothManager).equalsIgnoreCase(BleState.DISCONNECTED.toString())) {
                    if (!bluetoothManager.isBluetoothEnabled()) {
                        AppUtils.requestBluetoothEnable(DashboardActivity.this, 0);
                    } else {
                        unbindMeizuWatch();
                    }
                }
            }
        });

        // Needed by the troubleshoot and firmware snackbars. It is set here, before onStart
        // registers the connection listener whose callbacks can show them.
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        AppUtils.sendLastKnownLocation(context);
    }

    /**
     * Used from onResume to set the status text from a state name, compared without regard to
     * case. AUTHED shows connected. CONNECTED shows connected, or SYNCING while isWatchIdle is
     * false, and leaves MEIZU's text unchanged. CONNECTING shows connecting. Any other name shows
     * disconnected.
     */
    private void updateConnectionLabel(String connectionState) {
        if (connectionState.equalsIgnoreCase(ConnectState.AUTHED.toString())) {
            statusText.setText(getString(R.string.connected));
        } else if (connectionState.equalsIgnoreCase(ConnectState.CONNECTED.toString())) {
            if (deviceType != DeviceModel.MEIZU) {
                statusText.setText(getString(R.string.connected));
                if (!isWatchIdle) {
                    statusText.setText(ConnectionState.SYNCING.toString());
                }
            }
        } else if (connectionState.equalsIgnoreCase(ConnectState.CONNECTING.toString())) {
            statusText.setText(getString(R.string.connecting));
        } else {
            statusText.setText(getString(R.string.disconnected));
        }
    }

    /**
     * Applies the connection state read during onCreate. AUTHED and, for non-MEIZU models,
     * CONNECTED show the dashboard and start the first sync. CONNECTING only shows progress. Any
     * other state asks the watch to connect and shows the dashboard as disconnected. MEIZU in the
     * CONNECTED state falls through every branch and nothing happens.
     */
    private void handleConnectionState(String deviceConnectionState) {
        if (deviceConnectionState.equalsIgnoreCase(ConnectState.AUTHED.toString())) {

            statusText.setText(getString(R.string.connected));
            showDashboardFragment();
            // Posting to the main-thread queue defers startInitialSync until after onCreate has
            // returned, instead of running the sync setup inside the creation call.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startInitialSync();
                }
            });

            if (bluetoothManager != null) {
                // Pushes the stored step goal to the watch. Integer.parseInt throws
                // NumberFormatException if the stored goal is empty or not a number.
                bluetoothManager.setTargetStep(Integer.parseInt(Prefs.getStepGoal(DashboardActivity.this)));
            }

        } else if (deviceConnectionState.equalsIgnoreCase(ConnectState.CONNECTED.toString())) {
            if (deviceType != DeviceModel.MEIZU) {
                statusText.setText(getString(R.string.connected));
                showDashboardFragment();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        startInitialSync();
                    }
                });
            }
        } else if (deviceConnectionState.equalsIgnoreCase(ConnectState.CONNECTING.toString())) {
            statusText.setText(getString(R.string.connecting));

            // In this class dashboardView is assigned only by showDashboardFragment. While it is
            // null, the progress dialog stands in for the fragment's connection state display.
            if (dashboardView == null) {
                if (progressDialog != null) {
                    progressDialog.setMessage(getString(R.string.connecting_to_device));

                    if (!progressDialog.isShowing() && !isFinishing()) {

                        progressDialog.show();
                    }
                }
            } else {
                dashboardView.showConnectionState(ConnectionState.CONNECTING.toString());
            }
        } else {
            // Any state other than AUTHED, CONNECTED or CONNECTING lands here, including a MEIZU
            // watch in DISCONNECTED. A reconnect is requested before the dashboard is shown in its
            // disconnected state.
            bluetoothManager.connectWatch(context);
            statusText.setText(getString(R.string.disconnected));
            showDashboardFragment();

            unbindMeizuWatch();
        }
    }

    /**
     * Starts the first sync after a connection. MEIZU hands the decision to observeWatchLastSync.
     * SS01, MM01 and MM02 share one pattern. When the user is ready, or the watch was swapped, and
     * no sync is running, the last-sync record for the connected MAC is stamped with today's
     * midnight and a walk sync starts one second later. Otherwise, if no record exists and the
     * watch is idle, a fresh record is created and the same sync runs. Every other case defers to
     * observeWatchLastSync.
     */
    private void startInitialSync() {
        // While no fragment exists, the progress dialog shows the syncing message. Otherwise the
        // fragment itself is switched to the SYNCING state.
        if (dashboardView == null) {
            progressDialog.setMessage(getResources().getString(R.string.syncing_with_device));
            if (!progressDialog.isShowing() && !isFinishing())
                progressDialog.show();
        } else {
            dashboardView.showConnectionState(ConnectionState.SYNCING.toString());
        }

        if (deviceType == DeviceModel.MEIZU) {
            observeWatchLastSync();
        } else if (deviceType == DeviceModel.SS01) {

            boolean swappedDevice = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_WATCH_SWAPPED, false);

            // isWatchIdle is cleared before anything asynchronous starts. A second call arriving
            // during the one-second delay, from onRestart, onSyncDataManually or another state
            // change, therefore skips this branch and the record-creating branch and goes to
            // observeWatchLastSync instead.
            if ((isUserReady() || swappedDevice) && isWatchIdle) {

                LogUtil.log(TAG, "checkInitialSync SS01  1 ==== ");
                isWatchIdle = false;

                // The record is looked up by the MAC address currently reported by WatchManager.
                // If none exists, a new one is created, so the save below always writes a record
                // for that MAC.
                WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(context, bluetoothManager.getConnectedMacAddress(context));
                if (watchLastSync == null) {
                    watchLastSync = new WatchLastSync();
                }

                // Both the sleep and the walk last-sync times are set to local midnight of today
                // before SyncManager is started.
                long currentTime = getTodayMillis();
                watchLastSync.setMacAddress(bluetoothManager.getConnectedMacAddress(context));
                watchLastSync.setSleepLastSyncAt(currentTime);
                watchLastSync.setWalkLastSyncAt(currentTime);

                FitnessRepository.saveWatchLastSync(this, watchLastSync);

                Handler handler = new Handler();
                // The walk sync starts 1000 ms after the record is saved. The Handler is created
                // on the thread running this method, so the delayed task runs on that thread's
                // looper.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SyncManager syncManager = SyncManager.getInstance(DashboardActivity.this);
                        // The sleep sync starts only after the walk sync reports onComplete. A
                        // failure in either sync goes to onSyncFailed, which marks the watch idle
                        // again, so a later call can retry.
                        syncManager.startWalkSync(new WalkSyncListener() {
                            @Override
                            public void onComplete() {
                                SyncManager syncManager = SyncManager.getInstance(context);
                                syncManager.startSleepSync(new SleepSyncListener() {
                                    @Override
                                    public void onComplete() {

                                        // Marking the watch idle is the first step of completion,
                                        // so onSyncDataManually and onRestart can start another
                                        // sync from here on.
                                        isWatchIdle = true;

                                        // runOnUiThread runs the toast and the dialog dismissal
                                        // immediately when already on the main thread, and
                                        // otherwise posts them there. The steps after it are
                                        // called directly on whatever thread delivers this
                                        // callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                makeCloveToast(context, getResources().getString(R.string.sync_with_device_success), Toast.LENGTH_SHORT).show();
                                                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        });

                                        LogUtil.log(TAG, "onSyncComplteted === ");

                                        showDashboardFragment();

                                        // After this first sync for a ready user, data is pulled
                                        // from the server. syncDataFromWatch uploads with
                                        // syncFitnessDataToServer instead.
                                        fetchFitnessDataFromServer();

                                        EventBus.getDefault().post(new SyncComplete());
                                        toggleDashboardFragment();

                                        // Clears isWatchReady and starts the characteristic reads.
                                        // Until onDeviceInfoReadComplete arrives, manual sync
                                        // requests are answered with SyncComplete alone.
                                        readBluetoothCharacteristics();
                                    }

                                    @Override
                                    public void onFailure() {
                                        onSyncFailed();
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                onSyncFailed();
                            }
                        });
                    }
                }, 1000);

            } else {
                // Reached when the user is neither ready nor swapped, or when a sync is already
                // running. A new record is created only when none exists yet for this MAC and the
                // watch is idle.
                WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(context, bluetoothManager.getConnectedMacAddress(context));

                if (watchLastSync == null && isWatchIdle) {
                    LogUtil.log(TAG, "checkInitialSync SS01  2 ==== ");

                    isWatchIdle = false;

                    WatchLastSync watchLastSync2 = new WatchLastSync();
                    long currentTime = getTodayMillis();
                    watchLastSync2.setMacAddress(bluetoothManager.getConnectedMacAddress(context));
                    watchLastSync2.setSleepLastSyncAt(currentTime);
                    watchLastSync2.setWalkLastSyncAt(currentTime);

                    FitnessRepository.saveWatchLastSync(this, watchLastSync2);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SyncManager syncManager = SyncManager.getInstance(DashboardActivity.this);
                            syncManager.startWalkSync(new WalkSyncListener() {
                                @Override
                                public void onComplete() {
                                    SyncManager syncManager = SyncManager.getInstance(context);
                                    syncManager.startSleepSync(new SleepSyncListener() {
                                        @Override
                                        public void onComplete() {

                                            isWatchIdle = true;

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    makeCloveToast(context, getResources().getString(R.string.sync_with_device_success), Toast.LENGTH_SHORT).show();
                                                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            });

                                            showDashboardFragment();

                                            // The record saved before the sync is read back by
                                            // MAC, so getWatchLastSync must still return it here.
                                            // Its walk and sleep times are then reset to 0,
                                            // whereas the ready-user branch leaves them at today's
                                            // midnight.
                                            WatchLastSync watchLastSync2 = FitnessRepository.getWatchLastSync(context, bluetoothManager.getConnectedMacAddress(context));
                                            watchLastSync2.setMacAddress(bluetoothManager.getConnectedMacAddress(context));
                                            watchLastSync2.setWalkLastSyncAt(0);
                                            watchLastSync2.setSleepLastSyncAt(0);

                                            FitnessRepository.saveWatchLastSync(context, watchLastSync2);

                                            EventBus.getDefault().post(new SyncComplete());
                                            toggleDashboardFragment();

                                            // A second toggleDashboardFragment runs 200 ms later
                                            // on the same handler. If the fragment is not on its
                                            // last page at that moment it is moved there again,
                                            // otherwise its date label is refreshed.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    toggleDashboardFragment();
                                                }
                                            }, 200);

                                            readBluetoothCharacteristics();
                                        }

                                        @Override
                                        public void onFailure() {
                                            onSyncFailed();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    onSyncFailed();

                                }
                            });
                        }
                    }, 1000);
                } else {
                    // A record already exists for this MAC, or a sync is running, so the MEIZU
                    // last-sync observer decides whether syncDataFromWatch should run.
                    LogUtil.log(TAG, "checkInitialSync SS01  3 ==== ");
                    observeWatchLastSync();
                }
            }
        } else if (deviceType == DeviceModel.MM01) {

            // MM01 follows the same decisions as SS01, but completing the walk sync finishes the
            // whole sync. No sleep sync is requested for this model.
            boolean swappedDevice = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_WATCH_SWAPPED, false);

            if ((isUserReady() || swappedDevice) && isWatchIdle) {

                isWatchIdle = false;

                WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(context, bluetoothManager.getConnectedMacAddress(context));
                if (watchLastSync == null) {
                    watchLastSync = new WatchLastSync();
                }

                long currentTime = getTodayMillis();
                watchLastSync.setMacAddress(bluetoothManager.getConnectedMacAddress(context));
                watchLastSync.setSleepLastSyncAt(currentTime);
                watchLastSync.setWalkLastSyncAt(currentTime);

                FitnessRepository.saveWatchLastSync(this, watchLastSync);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SyncManager syncManager = SyncManager.getInstance(DashboardActivity.this);
                        syncManager.startWalkSync(new WalkSyncListener() {
                            @Override
                            public void onComplete() {

                                isWatchIdle = true;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        makeCloveToast(context, getResources().getString(R.string.sync_with_device_success), Toast.LENGTH_SHORT).show();
                                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });

                                showDashboardFragment();

                                fetchFitnessDataFromServer();

                                EventBus.getDefault().post(new SyncComplete());
                                toggleDashboardFragment();
                                readBluetoothCharacteristics();
                            }

                            @Override
                            public void onFailure() {
                                onSyncFailed();

                            }
                        });
                    }
                }, 1000);

            } else {
                WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(context, bluetoothManager.getConnectedMacAddress(context));

                // As with SS01, a fresh record is created only when none exists and no sync is
                // running. After this sync, the stored walk and sleep times are reset to 0.
                if (watchLastSync == null && isWatchIdle) {
                    isWatchIdle = false;

                    WatchLastSync watchLastSync2 = new WatchLastSync();
                    long currentTime = getTodayMillis();
                    watchLastSync2.setMacAddress(bluetoothManager.getConnectedMacAddress(context));
                    watchLastSync2.setSleepLastSyncAt(currentTime);
                    watchLastSync2.setWalkLastSyncAt(currentTime);

                    FitnessRepository.saveWatchLastSync(this, watchLastSync2);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SyncManager syncManager = SyncManager.getInstance(DashboardActivity.this);
                            syncManager.startWalkSync(new WalkSyncListener() {
                                @Override
                                public void onComplete() {

                                    isWatchIdle = true;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            makeCloveToast(context, getResources().getString(R.string.sync_with_device_success), Toast.LENGTH_SHORT).show();
                                            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    showDashboardFragment();

                                    WatchLastSync watchLastSync2 = FitnessRepository.getWatchLastSync(context, bluetoothManager.getConnectedMacAddress(context));
                                    watchLastSync2.setMacAddress(bluetoothManager.getConnectedMacAddress(context));
                                    watchLastSync2.setWalkLastSyncAt(0);
                                    watchLastSync2.setSleepLastSyncAt(0);

                                    FitnessRepository.saveWatchLastSync(context, watchLastSync2);

                                    EventBus.getDefault().post(new SyncComplete());
                                    toggleDashboardFragment();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleDashboardFragment();
                                        }
                                    }, 200);

                                    readBluetoothCharacteristics();
                                }

                                @Override
                                public void onFailure() {
                                    onSyncFailed();

                                }
                            });
                        }
                    }, 1000);
                } else {

                    observeWatchLastSync();
                }
            }
        } else if (deviceType == DeviceModel.MM02) {

            // MM02 repeats the MM01 flow step for step: walk sync only, a server download after a
            // ready-user sync, and a reset of the record times to 0 after the record-creating
            // sync.
            boolean swappedDevice = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_WATCH_SWAPPED, false);

            if ((isUserReady() || swappedDevice) && isWatchIdle) {

                isWatchIdle = false;

                WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(context, bluetoothManager.getConnectedMacAddress(context));
                if (watchLastSync == null) {
                    watchLastSync = new WatchLastSync();
                }

                long currentTime = getTodayMillis();
                watchLastSync.setMacAddress(bluetoothManager.getConnectedMacAddress(context));
                watchLastSync.setSleepLastSyncAt(currentTime);
                watchLastSync.setWalkLastSyncAt(currentTime);

                FitnessRepository.saveWatchLastSync(this, watchLastSync);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SyncManager syncManager = SyncManager.getInstance(DashboardActivity.this);
                        syncManager.startWalkSync(new WalkSyncListener() {
                            @Override
                            public void onComplete() {

                                isWatchIdle = true;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        makeCloveToast(context, getResources().getString(R.string.sync_with_device_success), Toast.LENGTH_SHORT).show();
                                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });

                                showDashboardFragment();

                                fetchFitnessDataFromServer();

                                EventBus.getDefault().post(new SyncComplete());
                                toggleDashboardFragment();
                                readBluetoothCharacteristics();
                            }

                            @Override
                            public void onFailure() {
                                onSyncFailed();

                            }
                        });
                    }
                }, 1000);

            } else {
                WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(context, bluetoothManager.getConnectedMacAddress(context));

                if (watchLastSync == null && isWatchIdle) {
                    isWatchIdle = false;

                    WatchLastSync watchLastSync2 = new WatchLastSync();
                    long currentTime = getTodayMillis();
                    watchLastSync2.setMacAddress(bluetoothManager.getConnectedMacAddress(context));
                    watchLastSync2.setSleepLastSyncAt(currentTime);
                    watchLastSync2.setWalkLastSyncAt(currentTime);

                    FitnessRepository.saveWatchLastSync(this, watchLastSync2);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SyncManager syncManager = SyncManager.getInstance(DashboardActivity.this);
                            syncManager.startWalkSync(new WalkSyncListener() {
                                @Override
                                public void onComplete() {

                                    isWatchIdle = true;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            makeCloveToast(context, getResources().getString(R.string.sync_with_device_success), Toast.LENGTH_SHORT).show();
                                            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    showDashboardFragment();

                                    WatchLastSync watchLastSync2 = FitnessRepository.getWatchLastSync(context, bluetoothManager.getConnectedMacAddress(context));
                                    watchLastSync2.setMacAddress(bluetoothManager.getConnectedMacAddress(context));
                                    watchLastSync2.setWalkLastSyncAt(0);
                                    watchLastSync2.setSleepLastSyncAt(0);

                                    FitnessRepository.saveWatchLastSync(context, watchLastSync2);

                                    EventBus.getDefault().post(new SyncComplete());
                                    toggleDashboardFragment();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleDashboardFragment();
                                        }
                                    }, 200);

                                    readBluetoothCharacteristics();
                                }

                                @Override
                                public void onFailure() {
                                    onSyncFailed();

                                }
                            });
                        }
                    }, 1000);
                } else {

                    observeWatchLastSync();
                }
            }
        }
    }

    /**
     * Shared failure path for every walk and sleep sync. It marks the watch idle, shows the
     * failure toast, closes the dialog and still posts SyncComplete, so subscribers see the same
     * event however the sync ends. It also updates the fragment's page and starts the
     * characteristic reads, just as success does.
     */
    private void onSyncFailed() {
        isWatchIdle = true;

        DashboardActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeCloveToast(context, getResources().getString(R.string.sync_with_device_failure), Toast.LENGTH_SHORT).show();
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        showDashboardFragment();

        EventBus.getDefault().post(new SyncComplete());

        // dashboardView is used without a null check, relying on the showDashboardFragment call
        // just above having assigned it.
        if (!dashboardView.isOnLastPage()) {
            dashboardView.goToLastPage();
        } else {
            dashboardView.updateDateLabel();
        }

        toggleDashboardFragment();

        readBluetoothCharacteristics();
    }

    /**
     * Drops the time of day by formatting now as yyyy-MM-dd and parsing it back, which gives
     * midnight in the default time zone. For example, a call at 15:30 local time returns that
     * day's 00:00 in epoch milliseconds. If the parse fails, the method returns 0.
     */
    private long getTodayMillis() {

        long startTimestamp = 0L;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            final Date date = dateFormat.parse(dateFormat.format(new Date()));
            startTimestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return startTimestamp;
    }

    /**
     * True only when both stored user flags are set. Together with IS_WATCH_SWAPPED it selects the
     * first branch of each model in startInitialSync, and in onMeizuDeviceSyncComplete it chooses
     * a server download over an upload.
     */
    public boolean isUserReady() {
        return Prefs.isUserExistLandedFirstTime(context) && Prefs.isUserExistCheck(context);
    }

    /**
     * Shows a dialog that cannot be cancelled and whose only button logs the user out: all stored
     * preferences and watch data are wiped, the sign-up, sign-in, pairing and goal flags are set
     * to false, and the watch is disconnected. The splash screen then opens with
     * FLAG_ACTIVITY_CLEAR_TOP, which finishes activities above an existing splash instance in the
     * task. This activity is not finished explicitly.
     */
    public void showSessionExpiredDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.session_expired_title);

        builder.setMessage(context.getString(R.string.session_expired_msg))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        LogUtil.log(TAG, "sessionExpired ====");
                        PreferenceUtils.clearAllPrefs(context);
                        WatchDataHelper.getInstance().resetSleepData(context);
                        Prefs.setSignupDone(context, false);
                        Prefs.setSocialSignInDone(context, false);
                        Prefs.setBtPairingDone(context, false);
                        Prefs.setFitnessSummaryGoalSaved(context, false);
                        AppPreferences.getInstance(context).clearAll(context);

                        WatchManager.getCachedInstance().disconnect(context);

                        WatchDataHelper.getInstance().clearAllData(context);

                        Intent intent = new Intent(context, SplashActivityMicromotor.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onStart() {
        super.onStart();

        try {
            // Runs on every onStart. EventBus throws when a subscriber that is already registered
            // registers again, and this catch turns that into a printed stack trace.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request code 0 brings the user's answer back to onActivityResult, which continues the
        // MEIZU unbind path or reports the Bluetooth failure.
        if (!bluetoothManager.isBluetoothEnabled()) {
            AppUtils.requestBluetoothEnable(this, 0);
        }
        // From here on, connection changes arrive in onConnectStateChanged until onStop clears the
        // listener.
        registerConnectionListener();


        try {
            registerBluetoothStateReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both network requests are sent on every onStart, so returning to this screen checks the
        // referral data and the app update status again.
        fetchReferralInfo();
        uploadDeviceInfo();

        // The status icon reacts only while Bluetooth is off, by repeating the enable request with
        // request code 0.
        statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!bluetoothManager.isBluetoothEnabled()) {
                    AppUtils.requestBluetoothEnable(DashboardActivity.this, 0);
                }
            }
        });
    }

    /**
     * Shown once. While the stored flag is false, the drawer layout is hidden and the onboarding
     * card is shown. Closing the card stores true and restores the drawer, so every later call
     * does nothing.
     */
    public void showEditCardOnboarding() {
        if (!AppPreferences.getInstance(this).isEditCardOnboardingState()) {
            findViewById(R.id.drawerLayout).setVisibility(View.GONE);
            findViewById(R.id.cardsBoarding).setVisibility(View.VISIBLE);
            findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance(DashboardActivity.this).setEditCardOnboardingState(true);
                    findViewById(R.id.drawerLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.cardsBoarding).setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Opens the battery panel for the current model and hides the drawer layout. MM01 and MM02
     * share one panel. Each panel's close icon, and onBackPressed, restore the drawer. The tap
     * event is logged whichever model is active.
     */
    public void showBatteryInfoMenu() {
        if (deviceType == DeviceModel.MEIZU) {
            findViewById(R.id.batteryMeizuId).setVisibility(View.VISIBLE);
            findViewById(R.id.ivBatteryMeiz).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.drawerLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.batteryMeizuId).setVisibility(View.GONE);
                }
            });
        } else if (deviceType == DeviceModel.MM01 || deviceType == DeviceModel.MM02) {

            findViewById(R.id.batteryClaveId).setVisibility(View.VISIBLE);
            findViewById(R.id.ivBatteryClove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.drawerLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.batteryClaveId).setVisibility(View.GONE);
                }
            });
        } else if (deviceType == DeviceModel.SS01) {

            findViewById(R.id.batteryNewId).setVisibility(View.VISIBLE);
            findViewById(R.id.ivBatteryNew).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.drawerLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.batteryNewId).setVisibility(View.GONE);
                }
            });
        }
        findViewById(R.id.drawerLayout).setVisibility(View.GONE);

        AppUtils.logEvent(
                LegacyEventType.kh_tap.toString(),
                EventBuilder.create()
                        .setScreenName(ScreenName.main_home_nav.toString())
                        .setUiElementName(ButtonName.battery_info_button.toString())
                        .setDescription(UiAction.open_battery_info_screen.toString())
        );
    }

    /**
     * Registers the shared WatchManager on EventBus, then makes this activity its connection
     * listener. onStop undoes the listener part with clearConnectListener.
     */
    private void registerConnectionListener() {

        bluetoothManager.registerEventBus();

        bluetoothManager.setConnectListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is cleared while the activity is stopped, so the label and icon are rebuilt
        // here from the live state each time the screen returns.
        updateConnectionLabel(DeviceServiceUtils.getConnectionStateName(bluetoothManager));

        ((TitanConnectedApplication) getApplication()).initDataSources();
        updateConnectionIcon();
    }

    /**
     * AUTHED shows the connected icon only for MEIZU, and CONNECTED only for other models. For the
     * other pairings, for example MEIZU in CONNECTED, the icon is left as it was. Any other state
     * shows the disconnected icon.
     */
    private void updateConnectionIcon() {
        final String deviceConnectionState = DeviceServiceUtils.getConnectionStateName(bluetoothManager);

        if (deviceConnectionState.equalsIgnoreCase(ConnectState.AUTHED.toString())) {
            if (deviceType == DeviceModel.MEIZU)
                statusImage.setImageResource(R.drawable.ic_bar_connected);
        } else if (deviceConnectionState.equalsIgnoreCase(ConnectState.CONNECTED.toString())) {
            if (deviceType != DeviceModel.MEIZU)
                statusImage.setImageResource(R.drawable.ic_bar_connected);
        } else {

            statusImage.setImageResource(R.drawable.ic_bar_disconnected);
        }
    }


    private void schedulePeriodicFitnessSync() {

        taskManager = GcmNetworkManager.getInstance(this);


        // Runs FitnessSyncScheduler every six hours with a 60-minute flex window and keeps the
        // task across reboots. A required network of 0 is Task.NETWORK_STATE_CONNECTED in the GCM
        // network manager.
        PeriodicTask periodicTask = new PeriodicTask.Builder().setPeriod(TimeUnit.HOURS.toMillis(6))
                .setFlex(TimeUnit.MINUTES.toMillis(60))
                .setUpdateCurrent(true)
                .setService(FitnessSyncScheduler.class)
                .setPersisted(true)
                .setRequiresCharging(false)
                .setTag("tag_fitness_sync")
                .setRequiredNetwork(0).build();
        taskManager.schedule(periodicTask);

    }


    /**
     * Uploads fitness data by starting FitnessSyncService with action_fitness_sync, but only when
     * a network is available; otherwise it only logs. From Android O a background start must use
     * startForegroundService, which requires the service to call startForeground shortly after it
     * starts.
     */
    public void syncFitnessDataToServer() {

        if (AppUtils.isNetworkAvailable(context)) {
            Intent intent = new Intent(this, FitnessSyncService.class);
            intent.setAction("action_fitness_sync");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

        } else {
            LogUtil.log(TAG, "SyncFitnessdataToServer No Internet ===");
        }
    }

    /**
     * The download counterpart of syncFitnessDataToServer. It sends the same service the
     * action_fitness_retrive action under the same network check and the same Android O start
     * rule.
     */
    private void fetchFitnessDataFromServer() {


        if (AppUtils.isNetworkAvailable(context)) {
            Intent intent = new Intent(this, FitnessSyncService.class);
            intent.setAction("action_fitness_retrive");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

        } else {
            LogUtil.log(TAG, "fetchFitnessDataFromServer No Internet ===");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A pending step goal update flag is simply cleared when the screen comes back.
        if (AppPreferences.getInstance(context).isStepGoalUpdated()) {
            AppPreferences.getInstance(context).setStepGoalUpdated(false);
        }

        // All the steps below share one try block, so an exception at any step skips the remaining
        // steps and is only printed.
        try {
            if (!isFinishing() && (progressDialog != null) && (!progressDialog.isShowing())) {
                // While progressDialog is not showing, a cancelable syncing dialog appears for a
                // MEIZU watch in AUTHED or another model in CONNECTED. It is handled by the
                // fragment check right after.
                if (deviceType == DeviceModel.MEIZU) {
                    final String deviceConnectionState = DeviceServiceUtils.getConnectionStateName(bluetoothManager);
                    if (deviceConnectionState.equalsIgnoreCase(ConnectState.AUTHED.toString())) {
                        connectingDialog = AppUtils.showProgressDialog(this, getString(R.string.syncing));
                        connectingDialog.setCancelable(true);
                    }
                } else {

                    final String deviceConnectionState = DeviceServiceUtils.getConnectionStateName(bluetoothManager);
                    if (deviceConnectionState.equalsIgnoreCase(ConnectState.CONNECTED.toString())) {
                        connectingDialog = AppUtils.showProgressDialog(this, getString(R.string.syncing));
                        connectingDialog.setCancelable(true);
                    }
                }
            }

            // If content_frame already holds the walk dashboard or the sync fragment, the dialog
            // just shown is dismissed at once. Otherwise showDashboardFragment closes all three
            // dialogs and installs the dashboard.
            if ((getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WalkDashboardFragment) || (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SyncFragment)) {
                AppUtils.dismissProgressDialog(connectingDialog, this);
            } else {

                showDashboardFragment();
            }

            // A resync on return happens only for an SS01 with Bluetooth on, in the CONNECTED
            // state and idle.
            if (WatchManager.getCachedInstance().isBluetoothEnabled() && deviceType == DeviceModel.SS01 && WatchManager.getCachedInstance().getConnectStateName().equalsIgnoreCase(ConnectionState.CONNECTED.toString())) {

                if (isWatchIdle) {

                    LogUtil.log(TAG, "onRestart isSyncCompleted True=== ");

                    // The value from WatchDataHelper.getStepCount is compared with now as a
                    // millisecond time. For example, a value 90,000 below now exceeds the 60,000
                    // limit and calls startInitialSync, while 30,000 below now does nothing.
                    long lastSyncTime = WatchDataHelper.getInstance().getStepCount(context);
                    long currentSyncTime = System.currentTimeMillis();

                    if (currentSyncTime - lastSyncTime > 1 * 60 * 1000) {
                        if (dashboardView != null) {
                            dashboardView.showConnectionState(ConnectionState.SYNCING.toString());
                        }

                        LogUtil.log(TAG, "onRestart lastSyncTime > 1 minute, calling checkInitialSync=== ");
                        startInitialSync();
                    }
                } else {
                    LogUtil.log(TAG, "onRestart isSyncCompleted False=== ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the referral data with a null body. A successful JSON response is stored in Prefs
     * as a string, replacing any earlier copy.
     */
    private void fetchReferralInfo() {
        String url = ApiClient.getInstance().buildUrl("app/referral");
        ApiRequest request = new ApiRequest(0, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Prefs.saveAppReferralResponse(DashboardActivity.this, response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (isFinishing()) {
                                return;
                            }

                            // Only an AuthFailureError opens the session-expired dialog; server
                            // errors and every other error are ignored. Responses arriving while
                            // the activity is finishing are dropped.
                            if (!error.getClass().equals(ServerError.class)) {
                                if (error.getClass().equals(AuthFailureError.class)) {
                                    showSessionExpiredDialog(context);
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
        request.setTag(TAG);
        ApiClient.getInstance().addRequest(request);
    }

    /**
     * Loads the MEIZU last-sync record for the MAC stored in MeizuPreferences, whichever model is
     * connected, and passes updates to watchLastSyncObserver for this activity's lifecycle.
     * LiveData ignores a repeated observe of the same observer with the same owner on the same
     * LiveData instance.
     */
    private void observeWatchLastSync() {


        watchLastSyncViewModel = WatchDataHelper.getInstance().getWatchSyncViewModel(this);
        watchLastSyncViewModel.fetchLastSync(MeizuPreferences.getInstance(context).getBleMacAddress());

        watchLastSyncViewModel.getLastSync().observe(this, watchLastSyncObserver);

        new WalkRepository(this);
    }

    /**
     * Entered from watchLastSyncObserver when a new watch sync is due. It first detaches that
     * observer, so that later last-sync updates do not call it again. Every branch waits one
     * second. SS01 syncs walk then sleep, then uploads and restarts the device service. MM01 and
     * MM02 sync walk only, read the characteristics, then upload.
     */
    private void syncDataFromWatch() {
        if (watchLastSyncViewModel != null) {
            watchLastSyncViewModel.getLastSync().removeObserver(watchLastSyncObserver);
        }

        if (deviceType == DeviceModel.MEIZU) {
            // Meizu only starts the sync fragment here, one second later. The walk and sleep sync
            // paths below are for the other device types.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothManager.showFragment(context, getSupportFragmentManager(), DashboardActivity.this);
                }
            }, 1000);
        } else if (deviceType == DeviceModel.SS01) {

            LogUtil.log(TAG, "syncDataFromWatch SS01 ==== ");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isWatchIdle is cleared only when the delayed task runs, so during the first
                    // second a manual sync request still finds the watch idle.
                    isWatchIdle = false;
                    SyncManager syncManager = SyncManager.getInstance(DashboardActivity.this);
                    syncManager.startWalkSync(new WalkSyncListener() {
                                                  @Override
                                                  public void onComplete() {
                                                      SyncManager syncManager1 = SyncManager.getInstance(context);
                                                      syncManager1.startSleepSync(new SleepSyncListener() {
                                                          @Override
                                                          public void onComplete() {

                                                              isWatchIdle = true;

                                                              runOnUiThread(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      makeCloveToast(context, getResources().getString(R.string.sync_with_device_success), Toast.LENGTH_SHORT).show();
                                                                      if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                                                          progressDialog.dismiss();
                                                                      }
                                                                  }
                                                              });

                                                              LogUtil.log(TAG, "onSyncComplteted 1 === ");

                                                              showDashboardFragment();

                                                              EventBus.getDefault().post(new SyncComplete());
                                                              toggleDashboardFragment();

                                                              // If a firmware update has just succeeded, its
                                                              // one-time snackbar appears after this sync.
                                                              showFirmwareUpdateSuccess();

                                                              syncFitnessDataToServer();

                                                              // Only the SS01 path restarts the device service
                                                              // after syncing. This path does not call
                                                              // readBluetoothCharacteristics, unlike the MM01 and
                                                              // MM02 paths below.
                                                              WatchManager.getCachedInstance().startDeviceService();
                                                          }

                                                          @Override
                                                          public void onFailure() {
                                                              onSyncFailed();

                                                          }
                                                      });
                                                  }

                                                  @Override
                                                  public void onFailure() {
                                                      onSyncFailed();

                                                  }
                                              }
                    );

                }
            }, 1000);


        } else if (deviceType == DeviceModel.MM01) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    isWatchIdle = false;
                    SyncManager syncManager = SyncManager.getInstance(DashboardActivity.this);
                    syncManager.startWalkSync(new WalkSyncListener() {
                                                  @Override
                                                  public void onComplete() {

                                                      isWatchIdle = true;

                                                      runOnUiThread(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              makeCloveToast(context, getResources().getString(R.string.sync_with_device_success), Toast.LENGTH_SHORT).show();
                                                              if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                                                  progressDialog.dismiss();
                                                              }
                                                          }
                                                      });

                                                      showDashboardFragment();
                                                      EventBus.getDefault().post(new SyncComplete());
                                                      toggleDashboardFragment();

                                                      // Characteristic reads start before the upload, so
                                                      // isWatchReady is false again until
                                                      // onDeviceInfoReadComplete is received.
                                                      readBluetoothCharacteristics();

                                                      syncFitnessDataToServer();
                                                  }

                                                  @Override
                                                  public void onFailure() {
                                                      onSyncFailed();

                                                  }
                                              }
                    );

                }
            }, 1000);

        } else if (deviceType == DeviceModel.MM02) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    isWatchIdle = false;
                    SyncManager syncManager = SyncManager.getInstance(DashboardActivity.this);
                    syncManager.startWalkSync(new WalkSyncListener() {
                                                  @Override
                                                  public void onComplete() {

                                                      isWatchIdle = true;

                                                      runOnUiThread(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              makeCloveToast(context, getResources().getString(R.string.sync_with_device_success), Toast.LENGTH_SHORT).show();
                                                              if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                                                                  progressDialog.dismiss();
                                                              }
                                                          }
                                                      });

                                                      showDashboardFragment();
                                                      EventBus.getDefault().post(new SyncComplete());
                                                      toggleDashboardFragment();

                                                      readBluetoothCharacteristics();

                                                      syncFitnessDataToServer();
                                                  }

                                                  @Override
                                                  public void onFailure() {
                                                      onSyncFailed();

                                                  }
                                              }
                    );

                }
            }, 1000);

        }
    }

    /**
     * Clears isWatchReady, then asks the current model's handler service held by WatchManager to
     * read its next characteristic. onDeviceInfoReadComplete sets the flag back. Without a service
     * instance, only a log line is written and the flag stays false. MEIZU has no branch, so for
     * MEIZU the method only clears the flag.
     */
    private void readBluetoothCharacteristics() {
        isWatchReady = false;

        if (deviceType == DeviceModel.SS01) {
            if (bluetoothManager.ss01Service != null) {
                LogUtil.log(TAG, "bluetoothManager.mSs01BluetoothHandlerService Not NULL, start readingCharacterisitics ===");
                bluetoothManager.ss01Service.readNextCharacteristic(false);
            } else {
                LogUtil.log(TAG, "bluetoothManager.mSs01BluetoothHandlerService is NULL ===");
            }
        } else if (deviceType == DeviceModel.MM01) {
            if (bluetoothManager.mm01Service != null) {
                bluetoothManager.mm01Service.readNextCharacteristic(false);
            } else {
                LogUtil.log(TAG, "bluetoothManager.mm02BluetoothHandlerService is NULL ===");
            }
        } else if (deviceType == DeviceModel.MM02) {
            if (bluetoothManager.mm02Service != null) {
                bluetoothManager.mm02Service.readNextCharacteristic(false);
            } else {
                LogUtil.log(TAG, "bluetoothManager.mm02BluetoothHandlerService is NULL ===");
            }
        }
    }


    /******************************Handling of sync data*********************/

    /**
     * Stores the synced step and sleep data and builds the walk and sleep summaries from it.
     *
     * @param stepJsonString
     * @param sleepJsonString
     */
    private void parseAndSaveSyncData(final String stepJsonString, final String sleepJsonString) {
        // Both strings must parse as JSON arrays. If either fails, nothing is stored, a
        // not-connected toast appears and the progress dialog closes. Raw records are inserted
        // first. The aggregation methods then read the stored history back through LiveData
        // observers, and the daily walk and sleep summaries are posted to the main-thread queue,
        // so they are set up after this method returns.
        try {
            final JSONArray stepArray = new JSONArray(stepJsonString);
            final JSONArray sleepArray = new JSONArray(sleepJsonString);


            // An empty array skips the insert, but the aggregations below still run over whatever
            // history is already stored.
            if (stepArray.length() > 0) {
                saveMeizuSteps(stepJsonString);
            }

            saveFiveMinuteWalkData();

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    saveDailyWalkData();
                }
            });

            if (sleepArray.length() > 0) { // There is sleep data available
                saveSleepData(sleepJsonString);
            }

            saveSleepSessions();

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    saveSleepSummaries();
                }
            });


            showDashboardFragment();

        } catch (JSONException e) {
            e.printStackTrace();
            makeCloveToast(context, getString(R.string.device_not_connected), Toast.LENGTH_SHORT).show();
            AppUtils.dismissProgressDialog(progressDialog, this);
        }
    }

    /**
     * Observes the whole stored walk history. On each update it groups records by hour and date,
     * fills twelve five-minute slots per hour and saves one FiveMinuteWData per hour with the slot
     * list and their sum. The observer stays attached for the activity's lifecycle, so every later
     * change rebuilds and saves all hours again.
     */
    private void saveFiveMinuteWalkData() {

        final WatchDataHelper watchDataHelper = WatchDataHelper.getInstance();

        // Maps the minute of a record to its five-minute slot within the hour
        HashMap<Integer, Integer> groups = new HashMap<>();
        // Records are expected only at minutes 0, 5, and so on up to 55. Any other minute returns
        // null from groups.get, and unboxing that null in setBucketValue throws
        // NullPointerException.
        groups.put(0, 0);
        groups.put(5, 1);
        groups.put(10, 2);
        groups.put(15, 3);
        groups.put(20, 4);
        groups.put(25, 5);
        groups.put(30, 6);
        groups.put(35, 7);
        groups.put(40, 8);
        groups.put(45, 9);
        groups.put(50, 10);
        groups.put(55, 11);

        final ArrayList<FiveMinuteWData> fiveMinuteWDataArrayList = new ArrayList<>();
        // The LinkedHashMap keeps hours in first-seen order. It is cleared after each pass so the
        // next update starts empty, while the output list is cleared at the start of each pass.
        final LinkedHashMap<String, ArrayList<StepsData>> listHashMap = new LinkedHashMap<>();

        watchDataHelper.getWalkHistory(context).observe(this, new Observer<List<StepsData>>() {
            @Override
            public void onChanged(List<StepsData> stepsData) {
                if (stepsData != null) {
                    fiveMinuteWDataArrayList.clear();
                    for (StepsData data : stepsData) {
                        // The key joins hour, day, month and year with commas. For example, hour
                        // 9, day 3 and month 2 give "9,3,2," followed by the year.
                        String key = data.getHour() + "," + data.getDay() + "," + data.getMonth() + "," + data.getYear();
                        if (!listHashMap.containsKey(key)) {
                            listHashMap.put(key, new ArrayList<StepsData>());
                        }
                        listHashMap.get(key).add(data);
                    }

                    for (Map.Entry<String, ArrayList<StepsData>> e : listHashMap.entrySet()) {
                        ArrayList<Integer> incrOf5mins = new ArrayList<>();
                        resetFiveMinuteBuckets(incrOf5mins);

                        ArrayList<StepsData> data = e.getValue();


                        String date = "";
                        String startTime = "";
                        String endTime = "";
                        FiveMinuteWData fiveMinuteWData = new FiveMinuteWData();

                        for (int i = 0; i < data.size(); i++) {
                            StepsData s = data.get(i);

                            String d = (s.getDay() <= 9) ? // 1 -> 01, 8 -> 08
                                    ("0" + s.getDay())
                                    : (s.getDay() + "");
                            // The month is treated as zero-based and has 1 added for display. A
                            // stored 0 gives "01", 8 gives "09" and 9 gives "10".
                            String m = ((s.getMonth()) < 9) ?
                                    "0" + ((s.getMonth() + 1))
                                    : "" + ((s.getMonth() + 1));
                            date = s.getYear() + "-" + m + "-" + d;
                            int hour = s.getHour();
                            int minute = s.getMinute();
                            int stepValue = s.getSteps();
                            String h = (hour <= 9) ?
                                    ("0" + (hour))
                                    : ("" + (hour));
                            // The end hour is the start hour plus one, so hour 23 produces an end
                            // time of "24:00:00".
                            String z = ((hour + 1) <= 9) ?
                                    ("0" + (hour + 1))
                                    : ("" + (hour + 1));

                            startTime = h + ":00:00";
                            endTime = z + ":00:00";

                            // A later record at the same minute overwrites the earlier value in
                            // that slot instead of adding to it.
                            setBucketValue(minute, stepValue, incrOf5mins, groups);

                            // The MAC, date and times of the group's last record are the ones that
                            // end up in the saved object.
                            fiveMinuteWData.setMacAddress(s.getMacAddress());

                        }


                        // The hour's total is the sum of the twelve slots. For example, 100 steps
                        // at minute 0 and 250 at minute 5 give an interval value of 350.
                        int sum = 0;
                        for (int i = 0; i < incrOf5mins.size(); i++) {
                            sum += incrOf5mins.get(i);
                        }
                        fiveMinuteWData.setDate(date);
                        fiveMinuteWData.setStartTime(startTime);
                        fiveMinuteWData.setEndTime(endTime);

                        fiveMinuteWData.setIntervelValue(sum);
                        fiveMinuteWData.setCodevalue(incrOf5mins);


                        fiveMinuteWDataArrayList.add(fiveMinuteWData);
                    }

                    // Each pass saves every hour found in the history, not only the hours that
                    // changed.
                    WatchDataHelper.getInstance().getWalkViewModel(DashboardActivity.this).saveFiveMinuteWalks(fiveMinuteWDataArrayList);
                    if (listHashMap != null) {
                        listHashMap.clear();
                    }
                }
            }
        });
    }


    /**
     * Empties the list, then fills it with twelve zeros, one for each five-minute slot of the
     * hour.
     */
    private void resetFiveMinuteBuckets(ArrayList<Integer> buckets) {
        buckets.clear();
        for (int i = 0; i < 12; i++) {
            buckets.add(i, 0);
        }
    }

    /**
     * Overwrites the slot chosen through groups. For example, minute 35 maps to slot 7.
     */
    private void setBucketValue(int minute, int stepCount, ArrayList<Integer> buckets, HashMap<Integer, Integer> groups) {
        buckets.set(groups.get(minute), stepCount);
    }

    /**
     * Observes the stored walk history, groups records by day, month and year, and saves one
     * DailyWalkData per day holding the summed steps, the formatted date and the last record's
     * MAC. For example, records of 1000, 2500 and 500 steps on one day save a value of 4000. Every
     * later change to the history saves all days again.
     */
    private void saveDailyWalkData() {
        final LiveData<List<StepsData>> walkHistory = WatchDataHelper.getInstance().getWalkHistory(context);

        final LinkedHashMap<String, ArrayList<StepsData>> stepsHashMap = new LinkedHashMap<String, ArrayList<StepsData>>();

        final WalkViewModel walkViewModel = WatchDataHelper.getInstance().getWalkViewModel(this);

        walkHistory.observe(this, new Observer<List<StepsData>>() {
            @Override
            public void onChanged(List<StepsData> stepsData) {
                if (stepsData != null) {
                    for (StepsData data : stepsData) {
                        String key = data.getDay() + "," + data.getMonth() + "," + data.getYear();
                        if (!stepsHashMap.containsKey(key)) {
                            stepsHashMap.put(key, new ArrayList<StepsData>());
                        }
                        stepsHashMap.get(key).add(data);
                    }

                    for (Map.Entry<String, ArrayList<StepsData>> e : stepsHashMap.entrySet()) {
                        int totalStepCount = 0;
                        ArrayList<StepsData> data = e.getValue();

                        DailyWalkData dailyWalkData = new DailyWalkData();
                        for (int i = 0; i < data.size(); i++) {
                            StepsData s = data.get(i);

                            String d = (s.getDay() <= 9) ?
                                    ("0" + s.getDay())
                                    : (s.getDay() + "");
                            String m = ((s.getMonth()) < 9) ?
                                    "0" + ((s.getMonth() + 1))
                                    : "" + ((s.getMonth() + 1));
                            String date = s.getYear() + "-" + m + "-" + d;
                            dailyWalkData.setDate(date);
                            totalStepCount += s.getSteps();

                            dailyWalkData.setMacAddress(s.getMacAddress());

                        }
                        dailyWalkData.setValue(totalStepCount);
                        walkViewModel.saveDailyWalk(dailyWalkData);
                    }

                    if (stepsHashMap != null) {
                        stepsHashMap.clear();
                    }
                }
            }
        });
    }

    /**
     * Builds per-hour sleep records from the stored sleep history. Only hours 21 to 23 and 0 to 7
     * are kept. Each hour is split into thirty two-minute slots marked 0 for none, 1 for shallow
     * and 2 for deep, and each slot counts as 2 minutes in the totals. The whole list is saved on
     * every change to the history.
     */
    private void saveSleepSessions() {

        LiveData<List<SleepDataEntity>> sleepHistory = WatchDataHelper.getInstance().getSleepHistory(context);


        final LinkedHashMap<String, ArrayList<SleepDataEntity>> sleepMaps = new LinkedHashMap<String, ArrayList<SleepDataEntity>>();

        final SleepViewModel sleepViewModel = WatchDataHelper.getInstance().getSleepViewModel(DashboardActivity.this);

        final ArrayList<SleepMinuteData> sleepMinuteDatas = new ArrayList<>();


        sleepHistory.observe(this, new Observer<List<SleepDataEntity>>() {
            @Override
            public void onChanged(List<SleepDataEntity> sleepDataEntities) {
                if (sleepDataEntities != null) {
                    sleepMinuteDatas.clear();
                    for (SleepDataEntity data : sleepDataEntities) {
                        String key = (data.getHour()) + "," + data.getDay() + "," + data.getMonth() + "," + data.getYear();

                        int hr = data.getHour();

                        // Only night hours (21:00 - 07:59) count as sleep
                        if ((hr >= 21 && hr <= 23) || (hr >= 0 && hr <= 7)) {
                            if (!sleepMaps.containsKey(key)) {
                                sleepMaps.put(key, new ArrayList<SleepDataEntity>());
                            }
                            sleepMaps.get(key).add(data);
                        }
                    }


                    for (Map.Entry<String, ArrayList<SleepDataEntity>> e : sleepMaps.entrySet()) {

                        ArrayList<Integer> sleepStates = new ArrayList<>();
                        resetSleepBuckets(sleepStates);

                        ArrayList<SleepDataEntity> data = e.getValue();

                        String date = "";
                        String startTime = "";
                        String endTime = "";
                        SleepMinuteData sleepMinuteData = new SleepMinuteData();

                        for (int i = 0; i < data.size(); i++) {
                            SleepDataEntity s = data.get(i);

                            String d = (s.getDay() <= 9) ?
                                    ("0" + s.getDay())
                                    : s.getDay() + "";

                            String m = ((s.getMonth()) < 9) ?
                                    "0" + ((s.getMonth() + 1))
                                    : "" + ((s.getMonth() + 1));
                            date = s.getYear() + "-" + m + "-" + d;
                            int hour = s.getHour();
                            int minute = s.getMinute();


                            // A sleep type other than deep or shallow leaves its slot at 0, and
                            // such slots are counted as awake below.
                            if (s.getSleepType().equalsIgnoreCase("deep")) {
                                setSleepBucket(minute, 2, sleepStates);
                            } else if (s.getSleepType().equalsIgnoreCase("shallow")) {
                                setSleepBucket(minute, 1, sleepStates);
                            }

                            String h = (hour <= 9) ?
                                    ("0" + (hour))
                                    : ("" + (hour));

                            String z = ((hour + 1) <= 9) ?
                                    ("0" + (hour + 1))
                                    : ("" + (hour + 1));

                            startTime = h + ":00:00";
                            endTime = z + ":00:00";
                            sleepMinuteData.setDate(date);
                        }

                        sleepMinuteData.setStartTime(startTime);
                        sleepMinuteData.setEndTime(endTime);

                        // For example, 10 deep, 5 shallow and 15 empty slots give deepVal 20,
                        // shallowVal 10, awakeVal 30 and sleepValue 30.
                        int awakeVal = 0;
                        int shallowVal = 0;
                        int deepVal = 0;
                        for (int i = 0; i < sleepStates.size(); i++) {
                            if (sleepStates.get(i) == 0) {
                                awakeVal += 2;
                            } else if (sleepStates.get(i) == 1) {
                                shallowVal += 2;
                            } else if (sleepStates.get(i) == 2) {
                                deepVal += 2;
                            }
                        }

                        int sleepValue = deepVal + shallowVal;


                        // An hour keeps its data only when its deep minutes are below three
                        // quarters of sleepValue, using integer division. With the numbers above,
                        // 20 is below 30 * 3 / 4 = 22, so the hour is kept. Twelve deep and three
                        // shallow slots (24 and 6 minutes) give 24, which is not below 22. An hour
                        // with no sleep gives 0 < 0, which is false, so it also takes the empty
                        // branch.
                        if (deepVal < ((sleepValue * 3) / 4)) {
                            sleepMinuteData.setIntervalValue(sleepValue);
                            sleepMinuteData.setDeepMinutes(deepVal);
                            sleepMinuteData.setShallowMinutes(shallowVal);
                            // In the kept branch the score holds the awake minutes. The empty
                            // branch stores 60, which is thirty slots at 2 minutes each.
                            sleepMinuteData.setScore(awakeVal);
                            sleepMinuteData.setIntervals(sleepStates);
                            sleepMinuteData.setTag(MeizuPreferences.getInstance(context).getBleMacAddress());


                            sleepMinuteDatas.add(sleepMinuteData);

                        } else {
                            // Hours with mostly deep sleep are stored as empty
                            sleepMinuteData.setIntervalValue(0);
                            sleepMinuteData.setDeepMinutes(0);
                            sleepMinuteData.setShallowMinutes(0);
                            sleepMinuteData.setScore(60);
                            sleepStates.clear(); //discarded

                            // The discarded slots are replaced by thirty fresh zeros, so the
                            // stored intervals describe an hour with no sleep.
                            for (int i = 0; i < 30; i++) {
                                sleepStates.add(0);
                            }

                            sleepMinuteData.setIntervals(sleepStates);
                            sleepMinuteData.setTag(MeizuPreferences.getInstance(context).getBleMacAddress());


                            sleepMinuteDatas.add(sleepMinuteData);
                        }
                    }

                    // Saves every qualifying hour of the whole history on each pass, then clears
                    // the grouping map for the next update.
                    sleepViewModel.saveSleeps(sleepMinuteDatas);

                    if (sleepMaps != null) {
                        sleepMaps.clear();
                    }
                }
            }
        });
    }

    /**
     * minute / 2 maps minutes 0 to 59 onto slots 0 to 29. For example, minutes 34 and 35 both land
     * in slot 17, and the later record wins.
     */
    private void setSleepBucket(int minute, int sleepState, ArrayList<Integer> buckets) {
        buckets.set(minute / 2, sleepState);
    }

    /**
     * Inserts thirty zeros. It is called only on a newly created list, so that list ends up with
     * exactly thirty slots.
     */
    private void resetSleepBuckets(ArrayList<Integer> buckets) {
        for (int i = 0; i < 30; i++) {
            buckets.add(i, 0);
        }
    }

    /**
     * Groups stored sleep records by day, month and year. Every record creates its day's entry,
     * but only night-hour records are added to it, and days with no such records are skipped. One
     * DailySleepData per day is saved with deep and light minutes, their sum and an awake time of
     * 0.
     */
    private void saveSleepSummaries() {

        final LiveData<List<SleepDataEntity>> sleepHistory = WatchDataHelper.getInstance().getSleepHistory(context);

        final LinkedHashMap<String, ArrayList<SleepDataEntity>> hourlySegregation = new LinkedHashMap<>();

        final SleepViewModel sleepViewModel = WatchDataHelper.getInstance().getSleepViewModel(DashboardActivity.this);

        sleepHistory.observe(this, new Observer<List<SleepDataEntity>>() {
            @Override
            public void onChanged(List<SleepDataEntity> sleepDataEntities) {
                if (sleepDataEntities != null) {

                    for (SleepDataEntity data : sleepDataEntities) {
                        String key = data.getDay() + "," + data.getMonth() + "," + data.getYear();
                        if (!hourlySegregation.containsKey(key)) {
                            hourlySegregation.put(key, new ArrayList<SleepDataEntity>());
                        }

                        String d = (data.getDay() <= 9) ?
                                ("0" + data.getDay())
                                : data.getDay() + "";

                        String m = ((data.getMonth()) < 9) ?
                                "0" + ((data.getMonth() + 1))
                                : "" + ((data.getMonth() + 1));
                        String date = data.getYear() + "-" + m + "-" + d;

                        int hour = data.getHour();
                        if ((hour >= 21 && hour <= 23) || (hour >= 0 && hour <= 7)) {
                            hourlySegregation.get(key).add(data);
                        }
                    }

                    for (Map.Entry<String, ArrayList<SleepDataEntity>> e : hourlySegregation.entrySet()) {
                        ArrayList<SleepDataEntity> data = e.getValue();

                        if (data == null || data.isEmpty()) {
                            continue;
                        }

                        // The first record's hour seeds the hour tracking, so that first record
                        // counts toward its own hour.
                        int dayStart = data.get(0).getHour();

                        int currentDay = dayStart;
                        DailySleepData dailySleep = new DailySleepData();
                        int deepSleep = 0;
                        int lightSleep = 0;
                        int restless = 0;

                        String mac = MeizuPreferences.getInstance(context).getBleMacAddress();

                        for (SleepDataEntity sleepData : data) {
                            // The group is never empty here, so the address read from
                            // MeizuPreferences above is always replaced by the last entry's MAC.
                            mac = sleepData.getMac();
                            int changeHr = sleepData.getHour();
                            // A record in a new hour is not counted. It resets deep and light to 0
                            // when the hour just left had any deep minutes. For example, hour 22
                            // deep, hour 22 shallow, hour 23 shallow, hour 23 shallow gives deep 2
                            // and light 2 after hour 22, a reset to 0 at the first 23, then light
                            // 2, so the day saves deep 0, light 2 and a sleep value of 2.
                            if (changeHr != currentDay) {
                                if (!(restless <= 0)) {
                                    deepSleep = 0;
                                    lightSleep = 0;
                                }
                                restless = 0;
                                currentDay = changeHr;
                            } else {
                                if (sleepData.getSleepType().equalsIgnoreCase("deep")) {
                                    deepSleep += 2;
                                    restless += 2;
                                } else if (sleepData.getSleepType().equalsIgnoreCase("shallow")) {
                                    lightSleep += 2;
                                }
                            }

                            String d = (sleepData.getDay() <= 9) ?
                                    ("0" + sleepData.getDay())
                                    : sleepData.getDay() + "";

                            String m = ((sleepData.getMonth()) < 9) ?
                                    "0" + ((sleepData.getMonth() + 1))
                                    : "" + ((sleepData.getMonth() + 1));
                            String date = sleepData.getYear() + "-" + m + "-" + d;
                            dailySleep.setDate(date);

                        }

                        dailySleep.setMacAddress(mac);
                        dailySleep.setDeepSleep(deepSleep);
                        dailySleep.setLightSleep(lightSleep);
                        dailySleep.setSleepValue(deepSleep + lightSleep);
                        dailySleep.setAwakeTime(0);

                        sleepViewModel.saveSleep(dailySleep);
                    }

                    if (hourlySegregation != null) {
                        hourlySegregation.clear();
                    }
                }
            }
        });

    }

    /**
     * Parses the step JSON into StepInfo records. Each count is raised to the stored count for the
     * same minute when the stored one is higher. Records sharing a minute key are then merged by
     * summing, and the result is inserted. For example, a stored 40 with received 25 and 10 at
     * that minute turns both into 40 and inserts 80.
     */
    private void saveMeizuSteps(final String stepJsonString) {
        final WatchDataHelper watchDataHelper = WatchDataHelper.getInstance();

        final StepsViewModelMeizu viewModel = watchDataHelper.getStepsViewModel(this);

        Type type = new TypeToken<ArrayList<StepInfo>>() {
        }.getType();

        ArrayList<StepInfo> stepInfos = gson2.fromJson(stepJsonString, type);

        ArrayList<StepsData> stepsData = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        for (StepInfo stepInfo : stepInfos) {
            // The year, month and date used for the stored-count lookup come from mTime through
            // Calendar, with a zero-based month. The hour and minute come from the record's own
            // fields.
            calendar.setTimeInMillis(stepInfo.mTime);

            int stepCount;
            int srcValue = viewModel.getStepCountInRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), stepInfo.mHour, stepInfo.mMinute);

            // Keep the higher of the stored and the received step count
            if (srcValue > stepInfo.mStepCount) {
                stepCount = srcValue;
            } else {
                stepCount = stepInfo.mStepCount;
            }

            StepsData stepsData1 = new StepsData(stepInfo.mTime, stepInfo.mDeviceId, stepInfo.mMac, stepInfo.mDeviceType, stepInfo.mYear, stepInfo.mMonth,
                    stepInfo.mDay, stepInfo.mHour, stepInfo.mMinute, stepCount, stepInfo.mStepType, stepInfo.mTimeSerialNumber,
                    stepInfo.mDayOfWeek, stepInfo.mWeekOfYear, stepInfo.isInitialized());
            stepsData.add(stepsData1);
        }

        // The key joins hour, minute, day, month and year, so only records in the same minute of
        // the same day are merged. The first record of each key is the object that keeps the sum.
        LinkedHashMap<String, StepsData> hashMap = new LinkedHashMap<>();

        for (StepsData stepsData1 : stepsData) {
            String key = stepsData1.getHour() + "," + stepsData1.getMinute() + "," + stepsData1.getDay() + "," + stepsData1.getMonth() + "," + stepsData1.getYear();
            if (!hashMap.containsKey(key)) {
                hashMap.put(key, stepsData1);
            } else {
                StepsData s = hashMap.get(key);
                s.setSteps(s.getSteps() + stepsData1.getSteps());
                hashMap.put(key, s);
            }
        }

        stepsData.clear();
        stepsData.addAll(hashMap.values());

        watchDataHelper.getStepsViewModel(DashboardActivity.this).insertSteps(stepsData);

        hashMap.clear();
    }

    /**
     * Turns SleepInfo records into SleepDataEntity rows tagged with the MEIZU MAC. A record longer
     * than 2 minutes becomes total / 2 rows placed 2 minutes apart, each with a duration of 2 but
     * carrying the record's full deep, shallow and awake minutes. For example, 7 minutes gives
     * rows at +0, +2 and +4, and the odd minute is dropped.
     */
    private void saveSleepData(String sleepJsonString) {
        final WatchDataHelper watchDataHelper = WatchDataHelper.getInstance();

        Type type = new TypeToken<ArrayList<SleepInfo>>() {
        }.getType();

        ArrayList<SleepInfo> sleepInfos = gson2.fromJson(sleepJsonString, type);

        ArrayList<SleepDataEntity> sleepDataEntities = new ArrayList<>();

        for (SleepInfo sleepInfo : sleepInfos) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(sleepInfo.getStartTimeMS());

            // Longer records are split into two-minute entries
            if (sleepInfo.getSleepTotalMinutes() > 2) {
                for (int i = 1; i <= sleepInfo.getSleepTotalMinutes() / 2; i++) {
                    // Each row works on a clone, so the base calendar keeps the record's start
                    // time for the next offset.
                    Calendar newCalendar = (Calendar) calendar.clone();
                    newCalendar.add(Calendar.MINUTE, (i - 1) * 2);

                    SleepDataEntity sleepMinuteData = new SleepDataEntity(
                            newCalendar.getTimeInMillis(),
                            sleepInfo.mDeviceId,
                            sleepInfo.mDeviceType,
                            2,
                            sleepInfo.getSleepDeepMinutes(),
                            sleepInfo.getSleepShallowMinutes(),
                            sleepInfo.getAwakeMinutes(),
                            sleepInfo.getSleepType(),
                            sleepInfo.isInitialized(),
                            newCalendar.get(Calendar.MONTH),
                            newCalendar.get(Calendar.YEAR),
                            newCalendar.get(Calendar.DATE),
                            newCalendar.get(Calendar.HOUR_OF_DAY),
                            newCalendar.get(Calendar.MINUTE),
                            MeizuPreferences.getInstance(context).getBleMacAddress()
                    );

                    sleepDataEntities.add(sleepMinuteData);
                }
            } else {

                // A record of 2 minutes or less is stored as one row with its own duration. A
                // record of 0 minutes also lands here.
                SleepDataEntity sleepMinuteData = new SleepDataEntity(
                        sleepInfo.getStartTimeMS(),
                        sleepInfo.mDeviceId,
                        sleepInfo.mDeviceType,
                        sleepInfo.getSleepTotalMinutes(),
                        sleepInfo.getSleepDeepMinutes(),
                        sleepInfo.getSleepShallowMinutes(),
                        sleepInfo.getAwakeMinutes(),
                        sleepInfo.getSleepType(),
                        sleepInfo.isInitialized(),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.DATE),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        MeizuPreferences.getInstance(context).getBleMacAddress()
                );

                sleepDataEntities.add(sleepMinuteData);
            }
        }

        watchDataHelper.getSleepMeizuViewModel(DashboardActivity.this).insertSleepData(sleepDataEntities);
    }


    /*****************************Data Sync**********************/


    /**
     * Dashboard Fragment related
     */
    public void showDashboardFragment() {
        // Closes all three dialogs, puts the shared WalkDashboardFragment into dashboardView and,
        // when it is not visible, replaces content_frame with it. commit() throws
        // IllegalStateException if it is called after the activity has saved its instance state.
        LogUtil.log(TAG, "showDashboardFragment() === ");
        AppUtils.dismissProgressDialog(syncDialog, this);
        AppUtils.dismissProgressDialog(progressDialog, this);
        AppUtils.dismissProgressDialog(connectingDialog, this);

        dashboardView = WalkDashboardFragment.getInstance();

        if (!dashboardView.isVisible()) {
            LogUtil.log(TAG, "Fragment Dashboard Not Visible === ");

            getSupportFragmentManager()
                    .beginTransaction().replace(R.id.content_frame, dashboardView, "")
                    .commit();
        }
    }


    @Override
    public void onMeizuDeviceSyncComplete() {

        EventBus.getDefault().post(new SyncComplete());

        MeizuWatchLastSync watchLastSync = new MeizuWatchLastSync(MeizuPreferences.getInstance(context).getBleMacAddress(), System.currentTimeMillis());
        WatchDataHelper.getInstance().getWatchSyncViewModel(this).insertLastSync(watchLastSync);


        ArrayList<StepInfo> stepInfos = DataStoreSource.getStepInfos();
        ArrayList<SleepInfo> sleepInfos = DataStoreSource.getSleepInfos();

        Gson gson = new Gson();
        String s1 = gson.toJson(stepInfos);
        String s2 = gson.toJson(sleepInfos);

        int stepSize = stepInfos.size();
        int sleepSize = sleepInfos.size();

        parseAndSaveSyncData(s1, s2);

        // The source is cleared only after parseAndSaveSyncData has used the JSON copies, so the
        // next sync starts from an empty store.
        DataStoreSource.clearData();

        toggleDashboardFragment();

        if (isUserReady()) {

            fetchFitnessDataFromServer();

        } else {
            syncFitnessDataToServer();
        }

        boolean isBannerAvailable = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_BANNER_INFO_READ, false);
        LogUtil.log(TAG, "onMeizuDeviceSyncComplete, isBannerInfoFetched ==== " + isBannerAvailable);

        if (!isBannerAvailable) {
            DeviceServiceUtils.fetchBanner(this);
        }
    }


    /**
     * Does nothing while no fragment exists. Otherwise it moves the fragment to its last page, or,
     * when the fragment is already there, refreshes its date label.
     */
    private void toggleDashboardFragment() {
        if (dashboardView != null) {
            if (!dashboardView.isOnLastPage()) {
                dashboardView.goToLastPage();
            } else {
                dashboardView.updateDateLabel();
            }
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle and stay attached until it is
     * destroyed.
     */
    private void observeWalkData() {
        WalkViewModel viewModel = WatchDataHelper.getInstance().getWalkViewModel(this);
        viewModel.getPersonalBest().observe(this, personalBestObserver);
        viewModel.getWalkCount().observe(this, stepCountObserver);
    }

    @Override
    public void onStop() {
        // Releases what onStart set up: the connection listener, the Meizu binding when one
        // exists, the adapter state receiver and all three dialogs. The EventBus registration is
        // not undone here.
        super.onStop();

        AppUtils.dismissProgressDialog(progressDialog, this);

        if (bluetoothManager != null) {
            bluetoothManager.clearConnectListener();
        }

        if (meizuBound) {
            unbindService(meizuServiceConnection);
        }

        meizuBound = false;

        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


        AppUtils.dismissProgressDialog(syncDialog, this);
        AppUtils.dismissProgressDialog(connectingDialog, this);

    }

    @Override
    public void onConnectStateChanged(final ConnectionStateHolder connectionStateHolder) {

        if (dashboardView != null) {
            // The fragment first receives the lowercase enum name. The case below can then replace
            // it, for example AUTHED switches it to SYNCING.
            dashboardView.showConnectionState(connectionStateHolder.getState().toString().toLowerCase());
        }

        switch (connectionStateHolder.getState()) {
            // AUTHED starts real-time step reception, clears the troubleshoot state and the unpair
            // dialog, then shows syncing progress and starts the first sync. Unlike CONNECTED,
            // this case applies to every model.
            case AUTHED:
                CmdSenderProxy.startReceiveRealStep();
                statusImage.setImageResource(R.drawable.ic_bar_connected);

                if (troubleshootSnackbar != null) {
                    troubleshootSnackbar.dismiss();
                }

                disconnectCount = 0;
                AppUtils.dismissProgressDialog(syncDialog, this);

                statusText.setText(getString(R.string.connected));

                if (dashboardView == null) {
                    if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.setMessage(getString(R.string.syncing_with_device));
                        progressDialog.show();
                    }
                } else {
                    dashboardView.showConnectionState(ConnectionState.SYNCING.toString());
                }

                startInitialSync();

                // A watch power of 0 is shown with the charging icon, and any other value shows
                // the full battery icon.
                if (MSettings.getInstance().getWatchPower() == 0) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_charging);
                } else {
                    batteryIcon.setImageResource(R.drawable.ic_battery_full);
                }

                menuAdapter.notifyDataSetChanged();

                break;
            // Ignored for MEIZU, which acts on AUTHED instead. Other models get the connected UI
            // and syncing progress. An SS01 has its firmware checked exactly as in onCreate before
            // startInitialSync, and the other models sync directly. The menu is then reloaded.
            case CONNECTED:
                if (deviceType != DeviceModel.MEIZU) {
                    statusImage.setImageResource(R.drawable.ic_bar_connected);

                    if (troubleshootSnackbar != null) {
                        troubleshootSnackbar.dismiss();
                    }
                    AppUtils.dismissProgressDialog(syncDialog, this);
                    statusText.setText(getString(R.string.connected));
                    watchImage.setAlpha(1.0F);
                    if (dashboardView == null) {
                        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.setMessage(getString(R.string.syncing_with_device));
                            progressDialog.show();
                        }
                    } else {
                        dashboardView.showConnectionState(ConnectionState.SYNCING.toString());
                    }

                    statusText.setText(getString(R.string.connected));
                    disconnectCount = 0;

                    final String deviceConnectionState = DeviceServiceUtils.getConnectionStateName(bluetoothManager);

                    if (DialogUtils.getDeviceType(context) == DeviceModel.SS01) {
                        WatchManager.getCachedInstance().requestResponse(new SS01BluetoothHandlerService.ResponseListener() {
                            @Override
                            public void onFirmwareRead(FirmwareVersion firmwareVersion) {
                                String fwVersion = firmwareVersion.getText();


                                boolean firmwareUpdateRequired;

                                Version version = VersionParser.parseVersion(fwVersion);
                                int major = version.getMajor();
                                int minor = version.getMinor();

                                // Firmware older than 2.26 has to be updated first
                                if (major > 2 || (major == 2 && minor >= 26)) {
                                    firmwareUpdateRequired = false;
                                } else {
                                    firmwareUpdateRequired = true;
                                }

                                if (firmwareUpdateRequired) {
                                    if (!isFinishing()) {
                                        progressDialog.dismiss();
                                    }
                                    IntentNavigator.openDeviceFirmwareUpdate(DashboardActivity.this, 918);
                                } else {
                                    startInitialSync();
                                }


                            }

                            @Override
                            public void onComplete() {

                                startInitialSync();
                            }
                        });
                    } else {
                        startInitialSync();
                    }
                    loadMenuItems();

                    menuAdapter.notifyDataSetChanged();

                    // For MM01 and MM02, the watch's time zone is sent again with the current time
                    // whenever a zone is stored at index 0 and the model's handler service
                    // instance exists.
                    if (deviceType == DeviceModel.MM01) {
                        if (PreferencesManager.getInstance(context).getTimezone(0) != null) {
                            PreferencesManager.getInstance(context).getTimezoneSavedDate();
                            Date date = new Date();
                            if (MM01BluetoothHandlerService.getInstance() != null)
                                MM01BluetoothHandlerService.getInstance().syncTimeZone(context, date);
                        }
                    } else if (deviceType == DeviceModel.MM02) {
                        if (Mm02Preferences.getInstance(context).getTimeZone(0) != null) {
                            Mm02Preferences.getInstance(context).getTimeZoneDate();
                            Date date = new Date();
                            if (MM02BluetoothHandlerService.getInstance() != null)
                                MM02BluetoothHandlerService.getInstance().syncTimeZone(context, date);
                        }
                    }

                }
                break;
            case DISCONNECTING:
                statusImage.setImageResource(R.drawable.ic_bar_disconnected);
                break;
            // CONNECTING shows the disconnected icon and an empty battery. The connecting message
            // goes to the progress dialog, or to the fragment once one exists.
            case CONNECTING:

                statusImage.setImageResource(R.drawable.ic_bar_disconnected);

                if (dashboardView == null) {
                    if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.setMessage(getString(R.string.connecting_to_device));
                        progressDialog.show();
                    }
                } else {
                    dashboardView.showConnectionState(ConnectionState.CONNECTING.toString());
                }

                statusText.setText(getString(R.string.connecting));

                batteryIcon.setImageResource(R.drawable.ic_battery_nill);

                menuAdapter.notifyDataSetChanged();

                break;
            // DISCONNECTED closes the progress dialog and shows the dashboard as disconnected. For
            // MEIZU it also stops real-time steps and makes the watch image clickable again when
            // no watch MAC is bound, so a tap can start unbindMeizuWatch.
            case DISCONNECTED:
                statusImage.setImageResource(R.drawable.ic_bar_disconnected);

                statusText.setText(getString(R.string.disconnected));


                AppUtils.dismissProgressDialog(progressDialog, this);

                showDashboardFragment();
                if (deviceType == DeviceModel.MEIZU) {
                    CmdSenderProxy.stopReceiveRealStep();

                    if (MSettings.getInstance().getBindWatchMac() == null) {
                        watchImage.setClickable(true);
                    }
                }

                batteryIcon.setImageResource(R.drawable.ic_battery_nill);

                menuAdapter.notifyDataSetChanged();

                // After repeated disconnects a troubleshoot hint is prepared
                if (disconnectCount >= 2) {
                    disconnectCount = 0;

                    troubleshootSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.disconnected_snackbar_message), Snackbar.LENGTH_INDEFINITE).setAction("ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent troubleshoot = new Intent(context, TroubleshootActivityUpdated.class);
                            startActivity(troubleshoot);
                        }
                    });
                    troubleshootSnackbar.show();
                }

                // The count rises after the check, so the snackbar appears on the third disconnect
                // in a row. Counts 0 and 1 pass, at 2 it shows and resets to 0, and the increment
                // then makes it 1, so it shows again on every second disconnect after that.
                disconnectCount++;
                break;
            default:
                // Any other state, including states without their own case, only closes the
                // progress dialog.
                AppUtils.dismissProgressDialog(progressDialog, this);
                break;
        }
    }

    /**
     * Acts only for MEIZU with a stored BLE MAC and no watch MAC bound in MSettings. It stops the
     * Meizu service, binds the stored MAC in MSettings, shows the unpair toast, makes the watch
     * image unclickable and creates syncDialog. Because the stored MAC is now bound, a second call
     * does nothing.
     */
    private void unbindMeizuWatch() {
        if (deviceType == DeviceModel.MEIZU && !AppUtils.isEmptyString(MeizuPreferences.getInstance(context).getBleMacAddress()) && MSettings.getInstance().getBindWatchMac() == null) {
            stopService(new Intent(context, MeizuBluetoothHandlerService.class));
            MSettings.getInstance().setBindWatchMac(MeizuPreferences.getInstance(context).getBleMacAddress());
            makeCloveToast(context, getString(R.string.unpair_success_text), Toast.LENGTH_SHORT).show();
            watchImage.setClickable(false);

            syncDialog = AppUtils.createProgressDialog(context, getString(R.string.unpair_success_text));
        }
    }

    /**
     * Returns the activity stored in onCreate, or null if no dashboard has passed the pairing
     * check.
     */
    public static DashboardActivity getInstance() {
        return instance;
    }


    /**
     * Opens UnpairActivity. The disconnect itself is left to that screen.
     */
    public void disconnectWatch() {
        Intent intent = new Intent(this, UnpairActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Unregisters the local finish receiver, resets the low battery alert flag and calls
        // WalkDashboardFragment.clearInstance, so the next showDashboardFragment works with
        // whatever instance getInstance gives then.
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        AppPreferences.getInstance(this).setLowBatteryAlertShown(false);
        WalkDashboardFragment.clearInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.log(TAG, "onActivityResult, Request Code === " + requestCode);

        // Request code 0 is the Bluetooth enable request. RESULT_OK continues the MEIZU unbind
        // when no watch MAC is bound. Any other result closes the dialog, shows the dashboard and
        // a Bluetooth failure toast. Code 1102 resets troubleshootShown, and any other code, such
        // as 918 from the firmware screen, is only logged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (deviceType == DeviceModel.MEIZU && MSettings.getInstance().getBindWatchMac() == null) {
                    unbindMeizuWatch();
                }
            } else {
                AppUtils.dismissProgressDialog(progressDialog, this);
                showDashboardFragment();
                makeCloveToast(context, getString(R.string.bluetooth_fail), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1102) {
            troubleshootShown = false;
        }
    }

    private void registerBluetoothStateReceiver() {
        // Only adapter state changes are delivered to bluetoothStateReceiver. The EventBus
        // register after it throws when onStart has already registered this activity, and the
        // surrounding catch in onStart absorbs that exception once the receiver is registered.
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, bluetoothFilter);
        EventBus.getDefault().register(this);
    }

    /**
     * Starts a sync on request when the watch is idle and ready, otherwise reports the sync as complete.
     */
    @Subscribe
    public void onSyncDataManually(SyncDataManualy syncDataManualy) {


        // isWatchReady is false from readBluetoothCharacteristics until onDeviceInfoReadComplete.
        // Unless the watch is both idle and ready, SyncComplete is posted at once, so the
        // requester always gets an answer.
        if (isWatchIdle) {
            if (isWatchReady) {
                syncPending = true;
                startInitialSync();
            } else {
                EventBus.getDefault().post(new SyncComplete());
            }
        } else {
            EventBus.getDefault().post(new SyncComplete());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open battery panel and restores the drawer layout. The default
        // back handling runs only when no panel is visible.
        if (findViewById(R.id.batteryMeizuId).getVisibility() == View.VISIBLE || findViewById(R.id.batteryClaveId).getVisibility() == View.VISIBLE || findViewById(R.id.batteryNewId).getVisibility() == View.VISIBLE) {
            findViewById(R.id.batteryMeizuId).setVisibility(View.GONE);
            findViewById(R.id.batteryClaveId).setVisibility(View.GONE);
            findViewById(R.id.batteryNewId).setVisibility(View.GONE);
            findViewById(R.id.drawerLayout).setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    public void reloadWebContent() {

        // Only forwards the reload to an existing fragment, and only while the activity is not
        // finishing.
        if (dashboardView != null && !this.isFinishing()) {
            dashboardView.loadWebContent();
        }
    }

    /**
     * Sends the platform, device model, optional GPS location, package name and app version to
     * software/update on every onStart. The response alone decides whether an update dialog
     * appears.
     */
    private void uploadDeviceInfo() {
        DeviceInfoRequestModel.PlatformBean platform = new DeviceInfoRequestModel.PlatformBean();
        platform.setName("ANDROID");
        platform.setSdkVersion("" + Build.VERSION.SDK_INT);
        platform.setVersion("" + Build.VERSION.RELEASE);

        DeviceInfoRequestModel.DeviceBean deviceBean = new DeviceInfoRequestModel.DeviceBean();
        deviceBean.setManufacturer(Build.MANUFACTURER);
        deviceBean.setModel(Build.MODEL);

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Location is added only with fine permission, which the GPS provider needs. Only the GPS
        // last known fix is used, and when it is null no location is sent.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location != null) {
                deviceBean.setLocation(location.getLatitude() + "," + location.getLongitude());
            }
        }

        DeviceInfoRequestModel.CloveDeviceBean cloveDeviceBean = new DeviceInfoRequestModel.CloveDeviceBean();
        DeviceInfoRequestModel requestModel = new DeviceInfoRequestModel();
        requestModel.setPackageName(getPackageName());

        try {
            requestModel.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        requestModel.setCloveDevice(cloveDeviceBean);
        requestModel.setDevice(deviceBean);
        requestModel.setPlatform(platform);

        final Gson serializer = new Gson();
        // obj stays null if the serialized model does not parse as JSON, and in that case no
        // request is sent.
        JSONObject obj = null;

        try {
            obj = new JSONObject(serializer.toJson(requestModel));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (obj != null) {
            String url = ApiClient.getInstance().buildUrl("software/update");
            ApiRequest request = new ApiRequest(1, url,
                    obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {


                            final AppUpdateApiResponse response2 = serializer.fromJson(response.toString(), new TypeToken<AppUpdateApiResponse>() {
                            }.getType());


                            String note = "";
                            String title = "";
                            try {
                                note = response2.getData().getUpdate().getDetail().getNote();
                                title = response2.getData().getUpdate().getDetail().getTitle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only a status of BLOCK or NOTIFY, compared without regard to case,
                            // leads to a dialog. ENFORCE offers only OK, which opens the update
                            // URL. OPTIONAL adds Skip and stores the time it was shown, but only
                            // when AppUtils.shouldCheckSoftwareUpdate allows it. Any other mode
                            // shows nothing.
                            if (response2.getData().getStatus().equalsIgnoreCase("BLOCK") || response2.getData().getStatus().equalsIgnoreCase("NOTIFY")) {
                                // The builder is created once and reused by later responses. Its
                                // title, message and non-cancelable setting are applied again on
                                // each response before the dialog is built.
                                if (updateDialogBuilder == null) {
                                    updateDialogBuilder = new AlertDialog.Builder(context);
                                }

                                updateDialogBuilder.setTitle(getString(R.string.dialog_title_update));
                                updateDialogBuilder.setMessage(response2.getData().getMessage());
                                updateDialogBuilder.setCancelable(false);

                                if (response2.getData().getUpdate().getMode().equalsIgnoreCase("ENFORCE")) {
                                    updateDialogBuilder.setPositiveButton(getString(R.string.dialog_title_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String url = response2.getData().getUpdate().getUrl();

                                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                            intent1.setData(Uri.parse(url));
                                            startActivity(intent1);
                                        }
                                    });
                                } else if (response2.getData().getUpdate().getMode().equalsIgnoreCase("OPTIONAL")) {
                                    boolean checkUpdate = AppUtils.shouldCheckSoftwareUpdate(context);
                                    if (!checkUpdate) {
                                        return;
                                    }

                                    updateDialogBuilder.setPositiveButton(getString(R.string.dialog_title_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String url = response2.getData().getUpdate().getUrl();

                                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                            intent1.setData(Uri.parse(url));
                                            startActivity(intent1);
                                        }
                                    });

                                    updateDialogBuilder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.APP_UPDATE_SHOWN_TIME, "" + new Date().getTime());
                                } else {
                                    return;
                                }

                                // updateDialog is built only when it is null, so later changes to
                                // the builder do not reach a dialog that already exists. That same
                                // dialog is shown again.
                                if (updateDialog == null) {
                                    updateDialog = updateDialogBuilder.create();
                                }
                                updateDialog.show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

            ApiClient.getInstance().addRequest(request);
        }
    }


    /**
     * Both are created lazily by the update response handler and kept for the life of the
     * activity.
     */
    AlertDialog.Builder updateDialogBuilder;
    AlertDialog updateDialog;


    @Subscribe
    public void onDeviceNotFoundRecieved(DeviceNotFound deviceNotFound) {
        // Logs the current state, refreshes the fragment's date label if there is one, and posts
        // ReconnectEvent for its subscribers.
        LogUtil.log(TAG, "Device not found, connection state === " + bluetoothManager.getConnectStateName());


        if (dashboardView != null) {
            dashboardView.updateDateLabel();
        }

        EventBus.getDefault().post(new ReconnectEvent());
    }

    @Subscribe
    public void onDeviceInfoReadComplete(DeviceInfoReadComplete deviceInfoReadComplete) {

        // Marks the watch ready for manual syncs, shows the firmware success snackbar if its flag
        // is set, runs the first-run setup check, and fetches the banner while IS_BANNER_INFO_READ
        // is false.
        boolean isBannerAvailable = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_BANNER_INFO_READ, false);
        LogUtil.log(TAG, "onDeviceInfoReadComplete, isBannerInfoFetched ==== " + isBannerAvailable);

        isWatchReady = true;
        showFirmwareUpdateSuccess();

        AppUtils.launchSetupIfFirstRun(context);

        if (!isBannerAvailable) {
            DeviceServiceUtils.fetchBanner(this);
        }

    }

    /**
     * Kept in a field so the action's click listener can dismiss the snackbar it belongs to.
     */
    Snackbar firmwareSnackbar;

    private void showFirmwareUpdateSuccess() {
        LogUtil.log(TAG, "showFirmwareUpdateSuccess, IS_FIRMWARE_UPDATE_SUCCESS ==== " + PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_FIRMWARE_UPDATE_SUCCESS, false));

        // One-shot: the flag is cleared before the snackbar is shown, so it appears once per
        // successful update. Its next action dismisses it and opens SS01CalibrationActivity.
        if (PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_FIRMWARE_UPDATE_SUCCESS, false)) {
            PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.IS_FIRMWARE_UPDATE_SUCCESS, false);

            firmwareSnackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.ota_update_success), Snackbar.LENGTH_INDEFINITE).setAction("next", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firmwareSnackbar.dismiss();
                    Intent calibration = new Intent(context, SS01CalibrationActivity.class);
                    startActivity(calibration);
                }
            }).setActionTextColor(getResources().getColor(R.color.header_text_color_4));
            firmwareSnackbar.show();
        }
    }
}
