/*
 * Runs as a sticky foreground service that keeps a watch link alive and turns watch requests and
 * phone events into actions. Bluetooth adapter broadcasts, watch events from MEvent and app events
 * from the default EventBus all arrive here. Connection states are re-posted as
 * ConnectionStateHolder, watch requests are dispatched by recCmd, and incoming calls and
 * notifications become notify commands through CmdSenderProxy. The phone-finder path shares the
 * ringtone, the saved audio state, flashActive and torchOn with the flash toggling and the stop
 * timer, all on one Handler. stopIfUnbound is checked at several entry points and stops the
 * service when pairing is done but MSettings has no bound watch MAC.
 */
package com.app.meizuapp.bluetooth;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import lanvivel.commons.model.FactoryReset;
import lanvivel.commons.model.entities.DndNotification;
import lanvivel.commons.model.entities.NotifyEnum;
import lanvivel.commons.model.server.BandSettingsModel;
import lanvivel.commons.model.server.BandSettingsModel.DataBean.AlarmBean.ListBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.veltalio.baselib.util.MEvent;
import net.veltalio.lib.event.BindWatchTimeoutEvent;
import net.veltalio.lib.event.BleConnStateChangedEvent;
import net.veltalio.lib.event.BleConnWatchCtrlEvent;
import net.veltalio.lib.event.BleReqResultEvent;
import net.veltalio.lib.event.SecCertResultEvent;
import net.veltalio.lib.event.WatchOtaProgressEvent;
import net.veltalio.lib.model.AlarmInfo;
import net.veltalio.lib.model.WatchInfo;
import net.veltalio.lib.util.CmdSenderProxy;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.MSettings;
import net.veltalio.lib.util.WatchManagerProxy;

import org.greenrobot.eventbus.Subscribe;
import de.greenrobot.event.EventBusException;
import org.greenrobot.eventbus.EventBus;
import unnamed.AppUtils;
import com.renvaria.android.titanconnected.R;
import unnamed.EventBuilder;
import unnamed.UiAction;
import unnamed.ConnectionState;
import unnamed.ConnectionStateHolder;
import unnamed.NotificationHelper;
import unnamed.StopPhoneFinderEvent;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import unnamed.BandSettingsManager;
import unnamed.MeizuCallRecorder;
import unnamed.CallStateCallback;
import unnamed.MeizuPreferences;
import unnamed.AlarmsSetEvent;
import unnamed.LegacyEventType;

public class MeizuBluetoothHandlerService extends Service implements CallStateCallback {

    private static final String TAG = MeizuBluetoothHandlerService.class.getSimpleName();

    /**
     * Set in onStartCommand and cleared in onDestroy, so getInstance returns null before the first
     * start command and after destruction.
     */
    private static MeizuBluetoothHandlerService instance;

    /**
     * Call-state source, started in onCreate with this service as its CallStateCallback; it drives
     * onRinging, onOffHook and onIdle.
     */
    MeizuCallRecorder helper = new MeizuCallRecorder();

    /**
     * One handler carries both the 20-second locator stop and the 200 ms flash toggle; stopFlash
     * clears every pending post on it.
     */
    final android.os.Handler handler = new android.os.Handler();
    /**
     * The legacy camera and its parameters are used only below Android M, for the torch; stopFlash
     * releases and nulls the camera.
     */
    private Camera camera;
    private Parameters cameraParameters;
    /**
     * True while the phone locator is sounding; the flash toggle loop keeps re-posting itself only
     * while this stays true.
     */
    private boolean flashActive;
    private Ringtone ringtone;

    private Uri ringtoneUri;
    private AudioManager audioManager;
    private NotificationManager notificationManager;

    /**
     * Ringer mode and ring volume captured before the locator forces normal mode and maximum
     * volume; stopPhoneLocator puts them back.
     */
    private int savedVolume;
    private int savedRingerMode;

    /**
     * Set when a call rings and cleared when the call goes idle; while it is set, a find-phone
     * press from the watch mutes the ringer instead of starting the locator.
     */
    private boolean silenced;
    private boolean torchOn;


    private CameraManager cameraManager;

    /**
     * Auto-stop for the locator, posted 20000 ms after each start.
     */
    private final Runnable stopLocatorRunnable = new Runnable() {
        @Override
        public void run() {
            stopPhoneLocator();
        }
    };

    /**
     * Static, so the path of the extracted OTA image outlives a single service instance; empty
     * until extractOtaImage gets the file.
     */
    private static String otaImagePath = "";

    public static MeizuBluetoothHandlerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The watch manager is initialised and a connect request posted first. The system services
        // are fetched before showForegroundNotification because on Android O and later it needs
        // notificationManager.
        WatchManagerProxy.init();
        MEvent.post(new BleConnWatchCtrlEvent());
        cameraManager = (CameraManager) getApplicationContext().getSystemService(CAMERA_SERVICE);
        audioManager = (AudioManager) getBaseContext().getSystemService(AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showForegroundNotification();
        // Registers this service for call-state callbacks.
        helper.start(this, this);

        // Registers the Bluetooth state receiver and the default EventBus; onDestroy undoes both.
        registerEvents();
    }

    private void showForegroundNotification() {
        // From Android O a notification must belong to a channel, so a low-importance channel is
        // created first; creating an existing channel id again does not add a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelId = "id_notification_channel";
            String channelName = getString(R.string.titan_notification_fg_msg);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
            final Notification.Builder builder = new Notification.Builder(this, channelId);

            final Notification notification = builder.setContentTitle(getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_titanconnected))
                    .setSmallIcon(R.drawable.notificat)
                    .setContentIntent(AppUtils.createDashboardIntent(this))
                    .setContentText(getString(R.string.titan_notification_fg_msg))
                    .setAutoCancel(true)
                    .build();

            // Uses id 1 in both branches, so the repeated call from onStartCommand replaces the
            // same ongoing notification.
            startForeground(1, notification);
        } else {
            // Before Android O the builder without a channel is used.
            final Notification.Builder builder = new Notification.Builder(this);
            final Notification notification = builder.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.notificat)
                    .setContentIntent(AppUtils.createDashboardIntent(this))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_titanconnected))
                    .setContentText(getString(R.string.titan_notification_fg_msg)).setAutoCancel(true).build();
            startForeground(1, notification);
        }
    }

    private void registerEvents() {
        IntentFilter filter;
        // Only adapter on/off changes are listened to.
        filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);

        EventBus.getDefault().register(this);
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // A missing extra yields BluetoothAdapter.ERROR, which matches neither case and is
                // ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // When the adapter comes on and a watch MAC was saved, a connect request
                        // for that MAC is posted; with no saved MAC nothing happens.
                        if(!AppUtils.isEmptyString(MeizuPreferences.getInstance(context).getBleMacAddress())) {
                            WatchInfo watchInfo = new WatchInfo();
                            watchInfo.setMac(MeizuPreferences.getInstance(context).getBleMacAddress());
                            MEvent.post(new BleConnWatchCtrlEvent(watchInfo));

                            // May stop the service if pairing is done but no watch is bound.
                            stopIfUnbound();
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        //Reconnect watch
                        CmdSenderProxy.reConnectWatch();
                        break;
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The static instance becomes visible only once the service is started, not merely
        // created.
        instance = this;

        // Repeated on each start so the service stays in the foreground after the system restarts
        // it.
        showForegroundNotification();

        // Registers with MEvent; the default EventBus is registered again below, and any exception
        // from that second registration is printed and ignored.
        registerEventBus();

        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopIfUnbound();

        // START_STICKY lets the system recreate the service after it is killed; such a restart may
        // deliver a null intent, which this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tear-down mirrors onCreate and onStartCommand: the watch manager is released, both buses
        // are left and the static instance is cleared.
        WatchManagerProxy.release();

        unregisterEventBus();

        EventBus.getDefault().unregister(this);

        instance = null;
        // The broadcast goes out on every destroy except one that follows a manual disconnect;
        // that flag is reset here, so it suppresses exactly one broadcast.
        if (!MeizuPreferences.getInstance(this).isManualDisconnectMeizuTriggered()) {
            Intent intent = new Intent("meizu_receiver_action");
                sendBroadcast(intent);
        }else{
            MeizuPreferences.getInstance(this).setManualDisconnectMeizuTriggered(false);
        }

        // Pairs with registerReceiver in registerEvents.
        unregisterReceiver(stateReceiver);
    }

    @Override
    public void onRinging(String phone) {
        // Marks the ringer as taken by the call, so onIdle restores it and find-phone presses mute
        // it.
        silenced = true;
        // A sounding locator is stopped when a call starts ringing.
        if (flashActive) {
            stopPhoneLocator();
        }

        BandSettingsModel.DataBean.Notification notificationModel = Prefs.getNotificationInfo(getApplicationContext());

        // No saved settings, no DnD settings or DnD disabled each send the call alert. With DnD
        // enabled the alert goes out only when the call setting is absent or enabled, so DnD
        // enabled with call notify disabled sends nothing.
        if (notificationModel == null) {
            onNotificationRecieved(new DndNotification(NotifyEnum.CALL));
        } else if(notificationModel.getDndSettings() != null) {
            if(notificationModel.getDndSettings().isEnabled()) {
                if (notificationModel.getCallNotify() == null || notificationModel.getCallNotify().isEnabled()) {
                    onNotificationRecieved(new DndNotification(NotifyEnum.CALL));
                }
            } else {
                onNotificationRecieved(new DndNotification(NotifyEnum.CALL));
            }
        } else {
            onNotificationRecieved(new DndNotification(NotifyEnum.CALL));
        }
    }

    /**
     * Answering a call changes nothing; the silenced flag is kept until onIdle.
     */
    @Override
    public void onOffHook() {

    }

    @Override
    public void onIdle() {
        // Only undoes a mute applied while this call rang. From Android M the ring stream is
        // changed through adjustStreamVolume, where 100 is the value of ADJUST_UNMUTE, and only
        // when do-not-disturb policy access is granted; without that access the stream is left as
        // it is.
        if (silenced) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING, 100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_RING, false);
            }

            // Cleared even when the unmute was not allowed, so the next find-phone press can start
            // the locator again.
            silenced = false;
        }
    }

    /**
     * Copies the bundled ota.img asset into internal storage and hands its absolute path to the
     * watch firmware update. An existing file is reused as it is, without comparing contents.
     */
    public void extractOtaImage() {
        AssetManager assetManager = getAssets();

        InputStream in = null;
        OutputStream out = null;
        File file = null;
        boolean copied = false;
        try {
            in = assetManager.open("ota.img");
            file = new File(getFilesDir(), "ota.img");

            if (!file.exists()) {
                // out stays null when the file already exists, and that later keeps the cleanup
                // from deleting a reused file.
                out = new FileOutputStream(file);
                copyStream(in, out);
            }
            otaImagePath = file.getAbsolutePath();
            copied = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Ensure streams are closed even if there's an exception.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close may mean buffered bytes were never written, so the copy
                    // counts as failed.
                    copied = false;
                    e.printStackTrace();
                }
            }
        }
        // A failed open or copy removes any partly written file and does not start the update.
        if (!copied) {
            if (out != null && file != null) {
                file.delete();
            }
            return;
        }
        // Runs after the finally block only when the image was copied or already present.
        CmdSenderProxy.startRomOta(otaImagePath);
    }

    /**
     * Copies bytes from the input stream to the output stream.
     *
     * @param in       input stream to read from
     * @param out      output stream to write to
     * @throws IOException if an error occurs
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        // Reads in 1 KB chunks until read returns -1. Only len bytes of each chunk are written
        // because the last read may fill the buffer only partly. Neither stream is closed here;
        // extractOtaImage closes both.
        int size = 1024;

        byte[] buffer = new byte[size];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder on each bind; clients call getService on it to reach this instance
        // directly.
        return new LocalBinder();
    }

    /**
     * Returns the enclosing service object itself, so it serves only clients in the same process.
     */
    public class LocalBinder extends Binder {
        public MeizuBluetoothHandlerService getService() {
            return MeizuBluetoothHandlerService.this;
        }
    }

    /**
     * Re-post the connection state of watch connection
     *
     * @param bleEvent event indicating corresponding status
     */
    public void onEventMainThread(BleConnStateChangedEvent bleEvent) {
        handleConnState(bleEvent);
    }

    /**
     * Posts the matching ConnectionState and logs session events
     *
     * @param bleEvent event for ConnectionState
     */
    private void handleConnState(final BleConnStateChangedEvent bleEvent) {
        // Nothing is re-posted until BT pairing is done. Each ConnectState maps one-to-one to a
        // ConnectionState; other states are dropped.
        if (Prefs.isBtPairingDone(this)) {

            if (bleEvent.state == ConnectState.CONNECTING) {
                EventBus.getDefault().post(new ConnectionStateHolder(ConnectionState.CONNECTING));
            } else if (bleEvent.state == ConnectState.CONNECTED) {
                EventBus.getDefault().post(new ConnectionStateHolder(ConnectionState.CONNECTED));
            } else if (bleEvent.state == ConnectState.DISCONNECTING) {
                EventBus.getDefault().post(new ConnectionStateHolder(ConnectionState.DISCONNECTING));
            } else if (bleEvent.state == ConnectState.DISCONNECTED) {
                EventBus.getDefault().post(new ConnectionStateHolder(ConnectionState.DISCONNECTED));

                // A disconnect is also a point where an unbound service stops itself, before the
                // session end is logged.
                stopIfUnbound();

                try {
                    AppUtils.logEvent(LegacyEventType.kh_device_session.toString(), EventBuilder.create().
                        addParam(EventBuilder.ParamKey.kh_device_connection_status.toString(), UiAction.disconnected.toString()).addParam(EventBuilder.ParamKey.kh_command_status.toString(), UiAction.ok.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bleEvent.state == ConnectState.AUTHED) {
                // AUTHED, not CONNECTED, is the state logged as a connected session.
                EventBus.getDefault().post(new ConnectionStateHolder(ConnectionState.AUTHED));

                try {
                    AppUtils.logEvent(LegacyEventType.kh_device_session.toString(), EventBuilder.create().
                        addParam(EventBuilder.ParamKey.kh_device_connection_status.toString(), UiAction.connected.toString()).addParam(EventBuilder.ParamKey.kh_command_status.toString(), UiAction.ok.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Re-post the result of watch request fot watch related tasks
     *
     * @param bleEvent
     */
    public void onEventMainThread(BleReqResultEvent bleEvent) {
        // The event is sticky, so it is removed first to keep it from being delivered again to a
        // later subscriber.
        MEvent.removeStickyEvent(bleEvent);

        // If the service has just stopped itself, the request is not acted on.
        if (stopIfUnbound()) {
            return;
        }
        /**
         * The corresponding event is decided by recCmd field
         */
        switch (bleEvent.recCmd) {
            // the watch requests ring phone function (at REC side)
            case WATCH_REC_FIND_PHONE:
                // Logging errors are swallowed so they never block the find-phone handling.
                try {
                    AppUtils.logEvent(LegacyEventType.kh_device_read.toString(), EventBuilder.create().
                        addParam(EventBuilder.ParamKey.kh_command_name.toString(), UiAction.button_single_press.toString()).addParam(EventBuilder.ParamKey.kh_command_status.toString(), UiAction.ok.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // While a call rings, the watch button mutes the ringer, where -100 is the value
                // of ADJUST_MUTE. Otherwise the press toggles the locator if the phone locator
                // feature is enabled, and does nothing if it is off.
                if(silenced){
                    try {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(notificationManager.isNotificationPolicyAccessGranted()) {
                                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, -100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        } else {
                            audioManager.setStreamMute(AudioManager.STREAM_RING, true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (PreferenceUtils.getValue(this, CloveCommonPreferenceKey.PHONE_LOCATOR_FEATURE, false)) {

                    if (!flashActive) {
                        startPhoneLocator();
                    } else {
                        stopPhoneLocator();
                    }
                }
                break;

            case WATCH_ACCESS_SUCCESS:
                // The serial number arrives later as WATCH_GET_DEVICE_SN_RESP; the firmware
                // version is read from MSettings right away.
                CmdSenderProxy.getDeviceSn();
                MeizuPreferences.getInstance(this).setFirmwareVersion(MSettings.getInstance().getWatchVersion());
                break;

            case WATCH_ACCESS_FAIL:
                // signal exit
                EventBus.getDefault().post(new ConnectionStateHolder(ConnectionState.DISCONNECTED));
                // Leaves MEvent so no further watch events reach this service, then stops it if
                // unbound.
                unregisterEventBus();
                stopIfUnbound();
                break;
            case WATCH_REC_LOW_VOL_NOTIFY:
                int level = (Integer) bleEvent.result;

                break;
            case WATCH_GET_ALARM_CLOCK_RESP:
                // Posts the array as received, then stores whether any alarm is on. The loop saves
                // false for each off alarm; on the first alarm that is on it saves true and
                // returns from the whole handler. For example [off, on, off] saves false, then
                // true. An empty array saves nothing and a null array is ignored.
                AlarmInfo[] alarmInfoes = (AlarmInfo[]) bleEvent.result;
                if (alarmInfoes != null) {
                    EventBus.getDefault().post(alarmInfoes);
                    for (AlarmInfo info : alarmInfoes) {
                        if (info.isOn()) {
                            PreferenceUtils.saveValue(getApplicationContext(), CloveCommonPreferenceKey.IS_ALARM_SET, true);
                            return;
                        }
                        PreferenceUtils.saveValue(getApplicationContext(), CloveCommonPreferenceKey.IS_ALARM_SET, false);
                    }
                }
                break;
            case WATCH_SET_ALARM_CLOCK_RESP:
                // A set-alarm reply marks an alarm as set, whichever alarms were sent.
                EventBus.getDefault().post(new AlarmsSetEvent());
                PreferenceUtils.saveValue(getApplicationContext(), CloveCommonPreferenceKey.IS_ALARM_SET, true);
                break;
            case WATCH_REC_ALARM_NOTIFY:
                // result holds one flag per alarm, true for an alarm that just fired. It is read
                // by list position, so it must have at least as many entries as the stored alarm
                // list.
                boolean[] result = (boolean[]) bleEvent.result;

                if (result != null) {
                    // One-time alarms that fired are switched off and given fixed times. The list
                    // is then saved locally, uploaded and written back to the watch.
                    BandSettingsModel.DataBean.AlarmBean alarmResponse = Prefs.getAlarmInfo(this);

                    List<ListBean> alarmBeans = alarmResponse.getList();
                    // alarmTime advances only past non-repeating alarms: a one-time alarm at index
                    // i that fired takes the current value, and the next value becomes (i +
                    // 11):00:00. Three one-time alarms with result [true, false, true] give index
                    // 0 the time 10:00:00 and index 2 the time 12:00:00, both off, while index 1
                    // is unchanged. Repeating alarms keep their state and time.
                    String alarmTime = 10 + ":00:00";
                    for (int i = 0; i < alarmBeans.size(); i++) {
                        ListBean bean = alarmBeans.get(i);

                        if (!bean.isRepeat()) {
                            if (result[i]) {
                                bean.setIsOn(!result[i]);
                                bean.setTime(alarmTime);
                            }

                            alarmTime = (i + 11) + ":00:00";
                        }
                    }

                    alarmResponse.setList(alarmBeans);
                    Prefs.saveAlarmInfo(this, alarmResponse);

                    BandSettingsManager.uploadBandSettings(this);
                    // Only the first three alarms fit. If the list is shorter, the remaining slots
                    // stay null and are still passed to setAlarmClockInfo below.
                    AlarmInfo[] alarms = new AlarmInfo[3];

                    int sidx = 0;
                    for (ListBean listbean : alarmResponse.getList()) {
                        AlarmInfo alarmInfo = new AlarmInfo();
                        alarmInfo.setIsOn(listbean.isOn());
                        // Times are split on ':', so "07:30:00" gives hour 7 and minute 30; an
                        // empty time becomes 0:00.
                        String[] alarmTimeBreakup = {"0", "0"};
                        if (!AppUtils.isEmptyString(listbean.getTime())) {
                            alarmTimeBreakup = listbean.getTime().split(":");
                        }

                        alarmInfo.setIndex(listbean.getIndex());
                        alarmInfo.setName(listbean.getName());
                        alarmInfo.setIsOn(listbean.isOn());
                        alarmInfo.setHour(Integer.parseInt(alarmTimeBreakup[0]));
                        alarmInfo.setMinute(Integer.parseInt(alarmTimeBreakup[1]));

                        alarmInfo.setIsRepeat(listbean.isRepeat());

                        String dayString = listbean.getDays();

                        List<Integer> ints = AppUtils.parseDayString(dayString);

                        // Bits 1 to 7 carry days 6 down to 0 and bit 0 is never set. Days {0, 6}
                        // set bit 7 and bit 1, giving 0x82; day values outside 0 to 6 are ignored.
                        int week = 0x00;

                        // bit j is set when day (7 - j) is selected
                        for (int j = 1; j < 8; j++) {
                            if (ints.contains((7 - j))) {
                                week |= (1 << j);
                            } else {
                                week &= ~(1 << j);
                            }
                        }

                        alarmInfo.setWeek(week);

                        // sidx caps the copy at three entries.
                        if (sidx < 3) {
                            alarms[sidx] = alarmInfo;
                            sidx++;
                        }
                    }
                    for (int i = 0; i < alarms.length; i++) {
                        CmdSenderProxy.setAlarmClockInfo(alarms[i]);
                    }
                }
                break;
            case WATCH_RESTORE_FACTORY_RESP:
                // A factory-reset reply from the watch is re-posted for the app.
                EventBus.getDefault().post(new FactoryReset());
                break;
            case WATCH_GET_DEVICE_SN_RESP:
                try {
                    // A result that is not a String throws here and is only printed, leaving the
                    // stored serial number unchanged.
                    String serialNumber = (String) bleEvent.result;
                    MeizuPreferences.getInstance(this).setWatchSerialNumber(serialNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Forwards only statuses 1, 2, 4, 5, 7 and 8 to the default EventBus, unchanged; other
     * statuses are dropped, and the progress value is not used.
     */
    public void onEventMainThread(WatchOtaProgressEvent event) {
        if (event.progress < 0) {
        }

        switch (event.status) {
            case 1:
                EventBus.getDefault().post(event);
                break;
            case 2:
                EventBus.getDefault().post(event);
                break;
            case 4:
                EventBus.getDefault().post(event);
                break;
            case 5:
                EventBus.getDefault().post(event);
                break;
            case 7:
                EventBus.getDefault().post(event);
                break;
            case 8:
                EventBus.getDefault().post(event);
                break;
        }
    }

    private void startPhoneLocator() {
        try {
            // The first call builds the ringtone from the default ringtone URI; later calls reuse
            // it. In both branches the current ringer mode and ring volume are saved, then normal
            // mode and maximum volume are forced. This happens only when the ringtone is not
            // already playing, so a repeated press never overwrites the saved values with the
            // forced ones.
            if (ringtone == null) {
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
                savedRingerMode = audioManager.getRingerMode();
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

                int ringMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, ringMaxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                // Plays on the ring stream, whose volume was just raised; from Lollipop the audio
                // attributes mark the sound as ringtone usage.
                ringtone.setStreamType(AudioManager.STREAM_RING);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes AUDIO_ATTRIBUTES = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                    ringtone.setAudioAttributes(AUDIO_ATTRIBUTES);
                }

                if (!ringtone.isPlaying()) {
                    ringtone.play();
                    // flashActive must be true before startFlashAlert, since the toggle loop stops
                    // as soon as it sees false.
                    flashActive = true;
                    startFlashAlert();

                }
            } else {
                if (!ringtone.isPlaying()) {
                    savedRingerMode = audioManager.getRingerMode();
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    int ringMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, ringMaxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                    ringtone.play();
                    flashActive = true;
                    startFlashAlert();

                }
            }
            // Runs even when the ringtone was already playing; the delayed stop is restarted each
            // time.
            registerEventListener();
            handler.removeCallbacks(stopLocatorRunnable);
            // 20000 ms gives 20 seconds of ringing, unless a second press or a
            // StopPhoneFinderEvent stops it sooner.
            handler.postDelayed(stopLocatorRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerEventListener() {
        // Shows the phone finder notification; each start shows it again.
        NotificationHelper.getInstance().showPhoneFinderNotification(this);
    }

    private void stopPhoneLocator() {
        try {
            // The pending auto-stop is cleared first, so a manual stop is not followed by a second
            // one.
            handler.removeCallbacks(stopLocatorRunnable);
            // Audio is restored only if a ringtone was created. The ringtone object is kept, and
            // the next start reuses it.
            if (ringtone != null) {
                ringtone.stop();

                audioManager.setRingerMode(savedRingerMode);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                // Clearing flashActive ends the toggle loop. The torch is switched off and the
                // handler posts are cleared at once, without waiting for the next 200 ms tick.
                flashActive = false;
                turnTorchOff();
                stopFlash();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopService() {
        // Public hook for bound clients; the system calls onDestroy after the service stops.
        stopSelf();
    }

    /**
     * Asks the watch to stop sending its real-time steps.
     */
    public void stopSync() {
        CmdSenderProxy.stopReceiveRealStep();
    }

    /**
     * MEvent errors are printed and ignored, so a repeated call does not throw.
     */
    public void registerEventBus() {
        try {
            MEvent.register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    public void unregisterEventBus() {
        try {
            MEvent.unregister(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(BindWatchTimeoutEvent bleEvent) {
        // The sticky timeout event is consumed before the bind check.
        MEvent.removeStickyEvent(bleEvent);
        stopIfUnbound();
    }

    public void onEventMainThread(SecCertResultEvent event) {
        MEvent.removeStickyEvent(event);
        // Only a failed certificate check leads to the unbound check; a success is just consumed.
        if (!event.isSuccess) {
            stopIfUnbound();
        }
    }

    /**
     * Called on notification received from android
     *
     * @param notificationEvent Type of notification
     */
    @Subscribe
    public void onNotificationRecieved(DndNotification notificationEvent) {
            // SMS, CALL and APP each send their own watch command and then log it; any other value
            // sends nothing. onRinging calls this method directly as well as through the bus.
            if (notificationEvent.getNotifyEnum() == NotifyEnum.SMS) {
                CmdSenderProxy.sendSmsNotify();
                sendNotifyCommand(notificationEvent.getNotifyEnum());
            } else if (notificationEvent.getNotifyEnum() == NotifyEnum.CALL) {
                CmdSenderProxy.sendCallNotify();
                sendNotifyCommand(notificationEvent.getNotifyEnum());
            } else if (notificationEvent.getNotifyEnum() == NotifyEnum.APP) {
                CmdSenderProxy.sendAppNotify();
                sendNotifyCommand(notificationEvent.getNotifyEnum());
            }
    }

    private void sendNotifyCommand(NotifyEnum notifyEnum) {
        try {

            // Analytics only; a logging failure is printed and does not affect the command already
            // sent.
            switch (notifyEnum) {
                case APP:
                    AppUtils.logEvent(LegacyEventType.kh_device_write.toString(), EventBuilder.create()
                        .addParam(EventBuilder.ParamKey.kh_command_name.toString(), UiAction.other_app_alert_received.toString())
                        .addParam(EventBuilder.ParamKey.kh_command_status.toString(), UiAction.ok.toString()));
                    break;
                case CALL:
                    AppUtils.logEvent(LegacyEventType.kh_device_write.toString(), EventBuilder.create()
                            .addParam(EventBuilder.ParamKey.kh_command_name.toString(), UiAction.call_alert_incomming.toString())
                            .addParam(EventBuilder.ParamKey.kh_command_status.toString(), UiAction.ok.toString()));
                    break;
                case SMS:
                    AppUtils.logEvent(LegacyEventType.kh_device_write.toString(), EventBuilder.create()
                            .addParam(EventBuilder.ParamKey.kh_command_name.toString(), UiAction.sms_alert_received.toString())
                            .addParam(EventBuilder.ParamKey.kh_command_status.toString(), UiAction.ok.toString()));
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startFlashAlert() {
        try {
            // Devices without a camera flash skip the blinking, and a failing feature query is
            // treated the same way.
            if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            scheduleFlashToggle();
        } catch (Exception e) {
        }
    }

    private void scheduleFlashToggle() {
        try {
            // The runnable re-posts itself every 200 ms and flips the torch each time, so 20
            // seconds of ringing gives about 100 flips. When it sees flashActive false, it calls
            // stopFlash and stops re-posting.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (flashActive) {
                        if (torchOn) {
                            turnTorchOff();
                        } else {
                            turnTorchOn();
                        }

                        handler.postDelayed(this, 200);
                    } else {
                        stopFlash();
                        handler.removeCallbacks(this);
                    }
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopFlash() {
        try {
            // Removes every callback and message on the shared handler, including the pending
            // locator auto-stop, not just the flash toggle.
            handler.removeCallbacksAndMessages(null);
            turnTorchOff();

            // The legacy camera is released. cameraParameters is kept, but with camera null the
            // next torch call opens a new camera first.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turnTorchOn() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (cameraManager != null) {
                        // Uses the first camera id the system lists. A camera access error or an
                        // id without a flash is ignored and leaves torchOn unchanged, so the next
                        // tick tries to turn the torch on again.
                        String cameraId = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, true);
                        torchOn = true;
                    }
                }catch (CameraAccessException | IllegalArgumentException exception) {}
            } else {
                // Below Android M the legacy Camera is opened on first use, and the light stays on
                // by setting FLASH_MODE_TORCH and starting a preview.
                if (camera == null || cameraParameters == null) {
                    camera = Camera.open();
                    cameraParameters = camera.getParameters();
                }

                if (camera != null && cameraParameters != null) {
                    cameraParameters = camera.getParameters();
                    cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParameters);
                    camera.startPreview();
                    torchOn = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turnTorchOff() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (cameraManager != null) {
                        String cameraId = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, false);
                        torchOn = false;
                    }
                } catch (CameraAccessException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // Even switching off opens the legacy camera when none is held, because the flash
                // mode can be changed only through an open Camera.
                if (camera == null || cameraParameters == null) {
                    camera = Camera.open();
                    cameraParameters = camera.getParameters();
                }

                if (camera != null && cameraParameters != null) {
                    cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                    camera.stopPreview();
                    torchOn = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true if the service stopped itself, false otherwise
     */
    private boolean stopIfUnbound() {
        // Stops only when BT pairing is done, a watch MAC is saved and MSettings has no bound MAC.
        // It then copies the saved MAC into MSettings, so the next call in the same state returns
        // false. stopSelf does not end the service at once; onDestroy follows later.
        if (Prefs.isBtPairingDone(this) && !AppUtils.isEmptyString(MeizuPreferences.getInstance(this).getBleMacAddress()) &&
                MSettings.getInstance().getBindWatchMac() == null) {
            stopSelf();
            MSettings.getInstance().setBindWatchMac(MeizuPreferences.getInstance(this).getBleMacAddress());
            return true;
        }
        return false;
    }

    @Subscribe
    public void onStopPhoneFinderRecieved(StopPhoneFinderEvent event) {
        // Ends the locator when a StopPhoneFinderEvent is posted on the default EventBus.
        stopPhoneLocator();
    }
}
