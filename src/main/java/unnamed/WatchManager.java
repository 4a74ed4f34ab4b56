/*
 * Singleton front end that routes watch work (scanning, connecting, walk and sleep reads,
 * settings, OTA and factory reset) to one of four device stacks, chosen once from the DeviceModel
 * selected when the instance is built. SS01, MM01 and MM02 are driven through their Bluetooth
 * handler services, whose instances arrive through a bindService call (SS01 only), through
 * EventBus posts or through static getInstance lookups. MEIZU goes through CmdSenderProxy,
 * WatchManagerProxy and MeizuServiceManager. Replies come back as EventBus events to the
 * @Subscribe methods, which pass them to the listener or callback stored by the last matching
 * request. Because deviceType never changes on an instance, clearInstance must run after the user
 * switches model so that getInstance rebuilds for the new one.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import lanvivel.commons.model.FactoryReset;
import lanvivel.commons.model.IFactoryReset;
import lanvivel.commons.model.entities.AppWentBackground;
import lanvivel.commons.model.entities.BleDeviceInfo;
import lanvivel.commons.model.entities.StopService;
import lanvivel.commons.model.entities.WalkResponse;
import lanvivel.commons.model.entities.WatchUnpair;

import com.app.meizuapp.bluetooth.MeizuBluetoothHandlerService;
import com.renvaria.android.titanconnected.model.IdleAlertModel;
import com.renvaria.mm01.bluetooth.MM01BluetoothHandlerService;
import com.renvaria.mm02.bluetooth.MM02BluetoothHandlerService;

import renvaria.com.ss01.bluetooth.SS01BluetoothHandlerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.veltalio.baselib.util.MEvent;
import net.veltalio.lib.event.BleConnWatchCtrlEvent;
import net.veltalio.lib.event.WatchOtaProgressEvent;
import net.veltalio.lib.model.WatchInfo;
import net.veltalio.lib.util.CmdSenderProxy;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.MSettings;
import net.veltalio.lib.util.WatchManagerProxy;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class WatchManager {

    private static final String TAG = "ahw";
    /**
     * The single shared instance; getInstance creates it once and clearInstance drops it, after
     * which the next getInstance builds a new one for the then-selected model.
     */
    private static WatchManager instance;
    /**
     * The context from the first getInstance call, kept for the instance's whole life and used for
     * preferences, services and resources.
     */
    private Context context;
    private Handler mainHandler;
    /**
     * Fixed at construction from AppPreferences. Most methods branch on it, but
     * getConnectStateName, setSedentaryAlert and cancelSs01Sync re-read the preference and
     * onAppWentBackGround asks DialogUtils, so those can follow a newer selection than this field.
     */
    private DeviceModel deviceType;
    /**
     * Static, so a value set by startScanWithTimeout carries over to later scans and instances; it
     * starts at 10 * 1000 = 10000.
     */
    private static long scanTimeout = 10 * 1000;
    /**
     * Set by startScan or startScanWithTimeout and read by both onScanCompleted handlers; nothing
     * here resets it to null.
     */
    private ScanListener scanCallback;
    /**
     * Set by connectToDevice or setConnectListener and removed by clearConnectListener; the
     * service-instance and connection-state handlers report to it.
     */
    private ConnectStateListener connectListener;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private SleepDataCallback sleepCallback;
    private WalkDataCallback walkCallback;
    /**
     * These three references are filled by the SS01 binding, by the service-instance events or by
     * getConnectStateName, and disconnect sets the selected model's one to null; most callers test
     * for null before using them.
     */
    public SS01BluetoothHandlerService ss01Service;
    public MM01BluetoothHandlerService mm01Service;
    public MM02BluetoothHandlerService mm02Service;

    /**
     * Set only by onMeizuServiceInstanceReceived; getMeizuService reads MeizuServiceManager
     * instead of this field.
     */
    private MeizuBluetoothHandlerService meizuService;

    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    /**
     * Package-private; set by setSedentaryAlert and called again by onWatchResponseRecived when
     * the watch reports the sedentary result.
     */
    SedentaryCallback sedentaryCallback;

    private OtaProgressListener otaListener;

    private IFactoryReset factoryResetListener;

    private MeizuServiceListener meizuServiceListener;

    /**
     * Holds only the SS01 binding, so that clearInstance has something to unbind; it stays null
     * for the other models.
     */
    private ServiceConnection serviceConnection;



    /**
     * Registers this object on EventBus and, for SS01 with a saved MAC address, binds the SS01
     * service so that ss01Service is filled without waiting for an event.
     */
    private WatchManager(Context context, DeviceModel deviceType) {
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());// handler to run event on UI thread
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.deviceType = deviceType;

        // EventBus.register throws when the object is already registered; the exception is printed
        // and construction continues.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (this.deviceType == DeviceModel.SS01) {
            // With no saved address nothing is bound and serviceConnection stays null; ss01Service
            // then comes from OnSS01ServiceInstanceRecived or getConnectStateName.
            if (!AppUtils.isEmptyString(PreferenceStore.getInstance(context).getBleMacAddress())) {
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // The cast relies on the service returning its LocalBinder in this
                        // process; BIND_AUTO_CREATE creates the service if it is not yet running.
                        SS01BluetoothHandlerService.LocalBinder binder = (SS01BluetoothHandlerService.LocalBinder) service;
                        ss01Service = binder.getService();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                serviceConnection = connection;
                context.bindService(
                        new Intent(context, SS01BluetoothHandlerService.class),
                        connection,
                        Context.BIND_AUTO_CREATE);
            }
        } else if (this.deviceType == DeviceModel.MM01) {
            // For MM01 and MM02, mm01Service and mm02Service get their values from the
            // service-instance events or from getConnectStateName.
            if (!AppUtils.isEmptyString(PreferencesManager.getInstance(context).getBleMacAddress())) {
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        MM01BluetoothHandlerService.LocalBinder binder = (MM01BluetoothHandlerService.LocalBinder) service;
                        mm01Service = binder.getService();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
            }
        } else if (this.deviceType == DeviceModel.MM02) {
            if (!AppUtils.isEmptyString(Mm02Preferences.getInstance(context).getBleMacAddress())) {
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        MM02BluetoothHandlerService.LocalBinder binder = (MM02BluetoothHandlerService.LocalBinder) service;
                        mm02Service = binder.getService();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
            }
        }
    }



    /**
     * The context argument matters only on the first call; later calls ignore it and return the
     * instance built for the model that was selected then.
     */
    public static WatchManager getInstance(Context context) {
        if (instance == null) {
            DeviceModel deviceType = AppPreferences.getInstance(context)
                    .getSelectedDeviceModel();
            instance = new WatchManager(context, deviceType);
        }
        return instance;
    }

    /**
     * Registers again after an EventBus.unregister; on an instance that is already registered,
     * EventBus throws and the error is only printed.
     */
    public void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopMeizuScan(Context context) {
        WatchScanController.getInstance(context).stop();
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * The callback is stored before the Bluetooth check, so it stays set even when the
     * RuntimeException carrying the turn-on-Bluetooth string is thrown, which callers must catch.
     * Results arrive later through the onScanCompleted handlers.
     */
    public void startScan(ScanListener callback) {
        this.scanCallback = callback;
        if (!bluetoothAdapter.isEnabled()) {
            throw new RuntimeException(context.getResources().getString(R.string.turn_on_bluetooth));
        }
        startDeviceService();
    }

    /**
     * Same as startScan, but it first overwrites the static scanTimeout with the given value.
     */
    public void startScanWithTimeout(ScanListener scanListener, long timeout) {
        this.scanCallback = scanListener;
        scanTimeout = timeout;
        if (!bluetoothAdapter.isEnabled()) {
            throw new RuntimeException(context.getResources().getString(R.string.turn_on_bluetooth));
        }
        startDeviceService();
    }

    /**
     * Declared on List, so EventBus delivers any posted List here. Only the first element is
     * type-checked, so an empty list passes and reaches onDevicesFound with the model name, e.g.
     * "SS01", and no devices. The results are copied into a new list before they are handed over.
     */
    @Subscribe
    public void onScanCompleted(List<BluetoothDevice> results) {
        if (scanCallback == null || !results.isEmpty() && !(results.get(0) instanceof BluetoothDevice)) return; // the one app bus also carries other lists (the buddies)
        final List<BluetoothDevice> devicesList = new ArrayList<>();
        devicesList.addAll(results);
        scanCallback.onDevicesFound(deviceType.toString(), devicesList);
    }


    /**
     * Forwards one found watch to the listener from the last scan call; scanCallback must already
     * be set.
     */
    @Subscribe
    public void onScanCompleted(WatchInfoHolder result) {
        scanCallback.onWatchFound(result);
    }

    /**
     * Each model has its own scanner singleton, and stopScan stops the same scanners. For
     * MEIZU, stopMeizuScan stops its controller.
     */
    public void startDeviceService() {
        // If deviceType were null, the three == tests would fail and the equals call below would
        // throw NullPointerException.
        if (deviceType == DeviceModel.SS01) {
            Ss01BleScanner scanner = Ss01BleScanner.getInstance(context);
            scanner.startScan();

        } else if (deviceType == DeviceModel.MM01) {
            BleScanner bleScanner = BleScanner.getInstance(context);
            bleScanner.startScan();
        }
        else if(deviceType == DeviceModel.MM02){
            Mm02BleScanner bleScanner = Mm02BleScanner.getInstance(context);
            bleScanner.startScan();

        }
        else if (deviceType.equals(DeviceModel.MEIZU)) {
            WatchScanController.getInstance(context).start();

        }
    }

    /**
     * Saves the MAC as the connected address and keeps the listener. For SS01, MM01 and MM02 it
     * then either reuses the service for the address already saved or switches to the new one. For
     * the same address, a connected service reports its state at once, an idle one is told to
     * connect and a missing one is launched. For a different address, the new MAC is saved, the
     * old service is stopped and a new one is started. MEIZU only gets the saved address and the
     * listener.
     */
    public void connectToDevice(Context context, final BluetoothDevice device, ConnectStateListener connectListener) {
        EventBus.getDefault().isRegistered(this);
        // OnConnectionStateChanged reads this key later to tag the DeviceInfo it saves.
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, device.getAddress());

        this.connectListener = connectListener;
        if (this.deviceType == DeviceModel.SS01) {
            // The test ignores letter case; a null saved address fails it, so a first pairing
            // takes the switch-address branch.
            if (device.getAddress().equalsIgnoreCase(PreferenceStore.getInstance(context).getBleMacAddress())) {
                if (ss01Service != null) {
                    if (ss01Service.getConnectionState().getState() == ConnectionState.CONNECTED) {
                        this.connectListener.onConnectStateChanged(ss01Service.getConnectionState());
                    } else {
                        ss01Service.connectToDevice(device);
                    }
                } else {
                    // When the launched service posts its instance, OnSS01ServiceInstanceRecived
                    // stores it and reports its state to connectListener.
                    SS01BluetoothHandlerService.launch(context);
                }
            } else {
                LogUtil.log(TAG, "stopService called from connectToDevice 1====");
                // The SS01 launch takes no address argument, unlike the MM01 and MM02 start calls,
                // so the new address is written to PreferenceStore before StopService is posted
                // and the service is relaunched.
                PreferenceStore.getInstance(context).setBleMacAddress(device.getAddress());
                EventBus.getDefault().post(new StopService());
                SS01BluetoothHandlerService.launch(context);
            }
        } else if (this.deviceType == DeviceModel.MM01) {
            if (device.getAddress().equalsIgnoreCase(PreferencesManager.getInstance(context).getBleMacAddress())) {
                if (mm01Service != null) {
                    if (mm01Service.getConnectionState().getState() == ConnectionState.CONNECTED) {
                        this.connectListener.onConnectStateChanged(mm01Service.getConnectionState());
                    } else {
                        mm01Service.connectToDevice(device);
                    }
                    // For MM01 and MM02, startSync runs on both paths, including right after
                    // connectToDevice has only begun a connection.
                    mm01Service.startSync();
                } else {
                    MM01BluetoothHandlerService.start(context, device.getAddress());
                }
            } else {
                PreferencesManager.getInstance(context).setBleMacAddress(device.getAddress());
                MM01BluetoothHandlerService.stop(context);
                MM01BluetoothHandlerService.start(context, device.getAddress());
            }
        } else if (this.deviceType == DeviceModel.MM02) {
            if (device.getAddress().equalsIgnoreCase(Mm02Preferences.getInstance(context).getBleMacAddress())) {
                if (mm02Service != null) {
                    if (mm02Service.getConnectionState().getState() == ConnectionState.CONNECTED) {
                        this.connectListener.onConnectStateChanged(mm02Service.getConnectionState());
                    } else {
                        mm02Service.connectToDevice(device);
                    }
                    mm02Service.startSync();
                } else {
                    MM02BluetoothHandlerService.start(context, device.getAddress());
                }
            } else {
                Mm02Preferences.getInstance(context).saveBleMacAddress(device.getAddress());
                MM02BluetoothHandlerService.stop(context);
                MM02BluetoothHandlerService.start(context, device.getAddress());
            }
        }
        else if (this.deviceType == DeviceModel.MEIZU){

        }

    }


    /**
     * The MAC is saved both as the common connected address and in MeizuPreferences, which
     * connectWatch reads later, before WatchInfoFragment replaces the content of R.id.container.
     */
    public void showWatchInfo(AppCompatActivity activity, WatchInfo watchInfo) {
        PreferenceUtils.saveValue(activity, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, watchInfo.getMac());

        MeizuPreferences.getInstance(activity).setBleMacAddress(watchInfo.getMac());
        WatchInfoFragment fragment = WatchInfoFragment.newInstance(watchInfo);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * The fragment from SyncFragment.getInstance is removed, added to R.id.content and committed,
     * and its startSync runs immediately afterwards.
     */
    public void showFragment(Context context, FragmentManager fragmentManager, FragmentArgs fragmentArgs) {
        SyncFragment fragment = SyncFragment.getInstance(fragmentArgs);

        FragmentTransaction fragmentTransaction = (fragmentManager).beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.add(R.id.content, fragment).commit();
        fragmentTransaction.hide(fragment);
        fragment.startSync();
    }

    /**
     * A successful unpair clears the saved SS01 address and posts StopService; a failed one is
     * only logged and keeps the address.
     */
    @Subscribe
    public void onWatchUnPairedSS01(WatchUnpair watchUnpair) {
        if (watchUnpair.getStatus()) {

            LogUtil.log(TAG, "onStopService posted from onWatchUnPairedSS01 ====");
            LogUtil.log(TAG, "address is empty 2 ====");
            PreferenceStore.getInstance(context).setBleMacAddress("");
            EventBus.getDefault().post(new StopService());
        } else {
            LogUtil.log(TAG, "SS01 Unpairing failed ====");
        }
    }

    /**
     * Clears the selected model's service reference and saved address. SS01 asks the watch to
     * unpair through a CalibrationCommand, and its service is stopped by onWatchUnPairedSS01 if a
     * successful WatchUnpair event comes back. MM01 and MM02 post StopService directly.
     */
    public void disconnect(Context context) {
        LogUtil.log(TAG, "disconnect ====");
        if (deviceType == DeviceModel.SS01) {
            ss01Service = null;
            LogUtil.log(TAG, "address is empty 3 ====");
            PreferenceStore.getInstance(context).setBleMacAddress("");
            EventBus.getDefault().post(new CalibrationCommand(CalibrationAction.UNPAIR));
        }
        if ((deviceType == DeviceModel.MM01)) {
            mm01Service = null;
            PreferencesManager.getInstance(context).setBleMacAddress("");
            EventBus.getDefault().post(new StopService());
        }
        // The MEIZU branch is an else of this MM02 test only; since each model matches a single
        // test, the chain still runs exactly one branch.
        if ((deviceType == DeviceModel.MM02)) {
            mm02Service = null;
            Mm02Preferences.getInstance(context).saveBleMacAddress("");
            EventBus.getDefault().post(new StopService());
        }
        else if (deviceType == DeviceModel.MEIZU) {
            // Runs only when MSettings has a non-null bind MAC and MeizuServiceManager has an
            // instance; the manual-disconnect flag is set before disconnectMeizu.
            if (MSettings.getInstance().getBindWatchMac() != null) {
                CmdSenderProxy.unBindWatch();
                if (MeizuServiceManager.getInstance() != null) {
                    MeizuPreferences.getInstance(context).setBleMacAddress("");
                    MeizuPreferences.getInstance(context).setManualDisconnectMeizuTriggered(true);
                    disconnectMeizu();
                }
            }
        }
    }
    /**
     * Stores the posted service and passes it to meizuServiceListener when one is set.
     */
    @Subscribe
    public void onMeizuServiceInstanceReceived(MeizuBluetoothHandlerService service) {
        meizuService = service;
        if (meizuServiceListener != null) {
            meizuServiceListener.onServiceReady(meizuService);
        }
    }

    /**
     * Reads the service from MeizuServiceManager on every call instead of using the meizuService
     * field; returns null when the manager has no instance.
     */
    public MeizuBluetoothHandlerService getMeizuService() {
        MeizuServiceManager manager = MeizuServiceManager.getInstance();
        return manager != null ? manager.getService() : null;
    }

    /**
     * Delivered on the main thread; the instance is kept and, if a listener is set, its current
     * connection state is reported at once. The MM01 and MM02 handlers below work the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSS01ServiceInstanceRecived(SS01BluetoothHandlerService instance) {
        this.ss01Service = instance;
        if (connectListener != null) {
            connectListener.onConnectStateChanged(ss01Service.getConnectionState());
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMM01ServiceInstanceRecived(MM01BluetoothHandlerService instance) {
        this.mm01Service = instance;
        if (connectListener != null) {
            connectListener.onConnectStateChanged(instance.getConnectionState());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMM02ServiceInstanceRecived(MM02BluetoothHandlerService instance) {
        this.mm02Service = instance;
        if (connectListener != null) {
            connectListener.onConnectStateChanged(instance.getConnectionState());
        }
    }

    @Subscribe
    public void onDeviceSynced(DeviceSyncedEvent event) {
    }

    /**
     * Delivered on the posting thread. Every state goes to connectListener; on CONNECTED the
     * pending flags are reset and a DeviceInfo is saved for the connected MAC, marked active with
     * model, colour and the current time.
     */
    @Subscribe
    public void OnConnectionStateChanged(ConnectionStateHolder connectionState) {
        if (connectListener != null) {
            connectListener.onConnectStateChanged(connectionState);
        }
        if (connectionState.getState() == ConnectionState.CONNECTED) {
            FitnessRepository.resetPendingFlags(context);
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setActive(true);
            String macAddress = PreferenceUtils.getValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
            // The device is chosen for sleep when there is no latest sleep session, or when that
            // session's MAC equals the connected one ignoring case; otherwise the flag keeps the
            // DeviceInfo default.
            if (FitnessRepository.getLatestSleepSession(context) == null) {
                deviceInfo.setChoosenForSleep(true);
            } else {
                if (FitnessRepository.getLatestSleepSession(context).getMacAddress().equalsIgnoreCase(macAddress)) {
                    deviceInfo.setChoosenForSleep(true);
                }
            }

            deviceInfo.setMacAddress(macAddress);
            deviceInfo.setDeviceType(deviceType.toString());
            deviceInfo.setDeviceColor(AppPreferences.getInstance(context).getWatchColor().toString());
            deviceInfo.setLastActiveTimestamp(System.currentTimeMillis());
            FitnessRepository.saveSleepSession(context, deviceInfo);
        }
    }

    public void setConnectListener(ConnectStateListener connectListener) {
        this.connectListener = connectListener;
    }

    public void clearConnectListener() {
        this.connectListener = null;
    }

    /**
     * Stores the callback, then asks the connected service to schedule a walk read for the date;
     * the outcome arrives as a WalkResponse in OnFiveMinuteDataReceived. Throws RuntimeException
     * "Device disconnected" when the service is missing or not CONNECTED. For MEIZU nothing
     * happens and the callback is not stored.
     */
    public void readWalkData(Date date, int numDays, int frequency, WalkDataCallback callback) {
        if (deviceType == DeviceModel.SS01) {
            // Stored before the connection check, so even after a throw this callback is the one
            // that a later WalkResponse reaches.
            walkCallback = callback;
            LogUtil.log(TAG, "ReadWalkDataDataFromWatch called mWalkDataResult is ==== " + walkCallback);
            if (ss01Service != null) {
                if (ss01Service.getConnectionState().getState() == ConnectionState.CONNECTED) {
                    ss01Service.scheduleDailyWalk(date);
                } else {
                    throw new RuntimeException("Device disconnected");
                }
            } else {
                throw new RuntimeException("Device disconnected");
            }
        } else if (deviceType == DeviceModel.MM01) {
            walkCallback = callback;
            if (mm01Service != null) {
                if (mm01Service.getConnectionState().getState() == ConnectionState.CONNECTED) {
                    mm01Service.scheduleDailyWalk(date);
                } else {
                    throw new RuntimeException("Device disconnected");
                }
            } else {
                throw new RuntimeException("Device disconnected");
            }
        }
        else if (deviceType == DeviceModel.MM02) {
            walkCallback = callback;
            if (mm02Service != null) {
                if (mm02Service.getConnectionState().getState() == ConnectionState.CONNECTED) {
                    mm02Service.scheduleDailyWalk(date);
                } else {
                    throw new RuntimeException("Device disconnected");
                }
            } else {
                throw new RuntimeException("Device disconnected");
            }
        }
}

    /**
     * Handles only SS01; for other models the call returns without storing or calling the
     * callback. Unlike the walk read, it passes date, numDays and frequency to scheduleSleepSync,
     * and it throws the same exceptions as readWalkData.
     */
    public void readSleepData(Date date, int numDays, int frequency, SleepDataCallback callback) {
        if (deviceType == DeviceModel.SS01) {
            sleepCallback = callback;
            if (ss01Service != null) {
                if (ss01Service.getConnectionState().getState() == ConnectionState.CONNECTED) {

                    ss01Service.scheduleSleepSync(date, numDays, frequency);
                } else {
                    throw new RuntimeException("Device disconnected");
                }
            } else {
                throw new RuntimeException("Device disconnected");
            }
        }
    }

    /**
     * Returns the state name of the selected model's service. If no reference is held, it adopts
     * the service's static instance; if none exists, it starts the service (MM01 and MM02 with a
     * null address) and returns null. MEIZU reports WatchManagerProxy's state. For example, SS01
     * with a held, connected service returns ConnectionState.CONNECTED.toString().
     */
    public String getConnectStateName() {
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {
            if (ss01Service != null) {
                return ss01Service.getConnectionState().getState().toString();
            } else {
                if (SS01BluetoothHandlerService.getInstance() != null) {
                    ss01Service = SS01BluetoothHandlerService.getInstance();
                    return ss01Service.getConnectionState().getState().toString();
                } else {
                    SS01BluetoothHandlerService.launch(context);
                }
            }
        } else if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.MM01) {
            if (mm01Service != null) {
                return mm01Service.getConnectionState().getState().toString();
            } else {
                if (MM01BluetoothHandlerService.getInstance() != null) {
                    mm01Service = MM01BluetoothHandlerService.getInstance();
                    return mm01Service.getConnectionState().getState().toString();
                } else {
                    MM01BluetoothHandlerService.start(context, null);
                }
            }
        }
        else if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.MM02) {
            if (mm02Service != null) {
                return mm02Service.getConnectionState().getState().toString();
            } else {
                if (MM02BluetoothHandlerService.getInstance() != null) {
                    mm02Service = MM02BluetoothHandlerService.getInstance();
                    return mm02Service.getConnectionState().getState().toString();
                } else {
                    MM02BluetoothHandlerService.start(context, null);
                }
            }
        }
        else if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.MEIZU) {
            return WatchManagerProxy.getConnectState().toString();

        }

        return null;
    }

    /**
     * The status matches "success" in any letter case, e.g. "SUCCESS", and any other status means
     * failure. Walk and sleep results go to the callbacks stored by the last read request, which
     * stay set, and onSuccess receives null in both cases here. Other activity types are ignored.
     */
    @Subscribe
    public void OnFiveMinuteDataReceived(WalkResponse response) {
        LogUtil.log(TAG, "OnFiveMinuteDataReceived called ==== " + walkCallback);
        if (response.getActivityType() == ActivityType.WALK) {
            if (response.getStatus().equalsIgnoreCase("success")) {
                if (walkCallback != null) {
                    walkCallback.onSuccess(null);
                }
            } else {
                if (walkCallback != null) {
                    walkCallback.onFailure();
                }
            }
        } else if (response.getActivityType() == ActivityType.SLEEP) {
            if (response.getStatus().equalsIgnoreCase("success")) {
                sleepCallback.onSuccess(null);
            } else {
                sleepCallback.onFailure();
            }
        }
    }

    /**
     * Stores the callback for the watch's later reply. For SS01, the alert payload is written to
     * PreferenceStore before sendSedentaryAlert, which takes no arguments; other models send the
     * settings through CmdSenderProxy. Both paths call onSuccess immediately, so for SS01 the
     * callback can fire again from onWatchResponseRecived. The model is chosen through
     * AppPreferences, not deviceType.
     */
    public void setSedentaryAlert(IdleAlertModel idleAlert, SedentaryCallback sedentaryCallback) {
        this.sedentaryCallback = sedentaryCallback;
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {

            PreferenceStore.getInstance(context).setSedentaryAlert(idleAlert.toPayload());
            ss01Service.sendSedentaryAlert();
            this.sedentaryCallback.onSuccess();
        }
        else {
            CmdSenderProxy.setSedentaryInfo(idleAlert.toSedentaryInfo());
            this.sedentaryCallback.onSuccess();
        }
    }

    /**
     * Despite the name, it only turns off the sedentary alert on the SS01 service, and it does
     * nothing for other models or when no service is held.
     */
    public void cancelSs01Sync() {
        if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01 && ss01Service != null) {

           ss01Service.turnOffSedentaryAlert();
        }
    }

    /**
     * Only the two sedentary results are handled: success notifies the callback and uploads band
     * settings, failure notifies it, and any other result is ignored.
     */
    @Subscribe
    public void onWatchResponseRecived(DataHolder response) {
        if (response.getData() == SyncResult.SEDENTARY_SUCCESS) {
            sedentaryCallback.onSuccess();
            BandSettingsManager.uploadBandSettings(context);
        }
        if (response.getData() == SyncResult.SEDENTARY_FAILURE) {
            sedentaryCallback.onFailure();
        }

    }

    /**
     * MEIZU only; the service is looked up from MeizuServiceManager twice, once for the null test
     * and once for the call.
     */
    public void stopMeizuSync() {
        if (deviceType.equals(DeviceModel.MEIZU)) {
            if (getMeizuService() != null) {
                getMeizuService().stopSync();
            }
        }
    }

    /**
     * Meizu only: the service copies the firmware image out of its assets and starts the update;
     * progress comes back through getOTAUpdate.
     */
    public void startOta() {
        if (deviceType.equals(DeviceModel.MEIZU) && getMeizuService() != null) {
            getMeizuService().extractOtaImage();
        }
    }

    /**
     * Progress events go to the current otaListener; without one they are dropped.
     */
    @Subscribe
    public void getOTAUpdate(WatchOtaProgressEvent event) {
        if (otaListener != null) {
            otaListener.onOtaProgress(event);
        }
    }

    public void setOtaListener(OtaProgressListener otaListener) {
        this.otaListener = otaListener;
    }

    /**
     * Returns the current instance without creating one, so it is null before the first
     * getInstance and after clearInstance.
     */
    public static WatchManager getCachedInstance() {
        return instance;
    }

    /**
     * Unregisters the instance from EventBus and unbinds its SS01 service connection if one was
     * made. It then drops the reference so the next getInstance rebuilds for the current model.
     */
    public static void clearInstance(Object owner) {
            if (instance != null) {
                EventBus.getDefault().unregister(instance);
                if (instance.serviceConnection != null) {
                    instance.context.unbindService(instance.serviceConnection);
                }
            }
            instance = null;
    }

    /**
     * MEIZU only; completion comes back as a FactoryReset event, which onFactoryResetDone handles.
     */
    public void restoreFactory() {
        if (deviceType.equals(DeviceModel.MEIZU)) {
            CmdSenderProxy.restoreFactory();
        }
    }

    @Subscribe
    public void onFactoryResetDone(FactoryReset event) {
        if (factoryResetListener != null) {
            factoryResetListener.reset();
        }
    }

    public void setFactoryResetListener(IFactoryReset factoryResetListener) {
        this.factoryResetListener = factoryResetListener;
    }


    /**
     * Reads the saved BleDeviceInfo twice and returns its battery level, or 0 when nothing is
     * saved.
     */
    public int getBatteryLevel(Context context) {
        if (BleDeviceInfo.getSaved(context) != null) {
            return BleDeviceInfo.getSaved(context).getBatteryLevel();
        } else {
            return 0;
        }

    }

    /**
     * For MEIZU, requires MeizuServiceManager.getInstance() to be non-null; disconnect checks this
     * before calling.
     */
    public void disconnectMeizu() {
        if (deviceType.equals(DeviceModel.MEIZU)) {
            MeizuServiceManager.getInstance().disconnect();
        }
        else if (deviceType.equals(DeviceModel.SS01)){
        }
    }

    /**
     * Returns the address saved by connectToDevice or showWatchInfo, or an empty string when none
     * is saved.
     */
    public String getConnectedMacAddress(Context context) {
        return PreferenceUtils.getValue(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
    }

    /**
     * The target is dropped without notice when no service is held, or for MEIZU unless the watch
     * state is AUTHED.
     */
    public void setTargetStep(int targetStep) {
        if (deviceType == DeviceModel.SS01) {
            if (ss01Service != null) {
                ss01Service.setActivityTarget(targetStep);
            }
        }
        else if (deviceType == DeviceModel.MM01) {
            if (mm01Service != null) {
                mm01Service.setActivityTarget(targetStep);
            }
        }
        else if (deviceType == DeviceModel.MM02) {
            if (mm02Service != null) {
                mm02Service.setActivityTarget(targetStep);
            }
        }

        else if (deviceType == DeviceModel.MEIZU) {
            if (WatchManagerProxy.getConnectState().equals(ConnectState.AUTHED)) {
                CmdSenderProxy.setTargetStep(targetStep);
            }
        }
    }



    /**
     * MEIZU has no branch here; stopMeizuScan stops its scan.
     */
    public void stopScan() {
        if (deviceType == DeviceModel.SS01) {
            Ss01BleScanner.getInstance(context).stopScan();
        }
        else if (deviceType == DeviceModel.MM01) {
            BleScanner.getInstance(context).stopScan();
        }
        else if (deviceType == DeviceModel.MM02) {
            Mm02BleScanner.getInstance(context).stopScan();
        }
    }

    /**
     * Requests only a battery-level read, and only when connected; exceptions are printed and
     * swallowed.
     */
    public void flushSs01Data() {
        try {
            if (ss01Service != null) {
                if (ss01Service.getConnectionState().getState() == ConnectionState.CONNECTED) {
                    ss01Service.readBatteryLevel();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only after the fitness summary goal has been saved. It then stops the MM01 or MM02
     * service, chosen by DialogUtils rather than deviceType, both by posting StopService and by
     * calling the service's stop; SS01 and MEIZU keep running.
     */
    @Subscribe
    public void onAppWentBackGround(AppWentBackground appWentBackground) {
        if (!Prefs.isFitnessSummaryGoalSaved(context)) {
        }
        else{
            if (DialogUtils.getDeviceType(context) == DeviceModel.MM01) {
                EventBus.getDefault().post(new StopService());
                MM01BluetoothHandlerService.stop(context);
            }  else if(DialogUtils.getDeviceType(context) == DeviceModel.MM02){
                EventBus.getDefault().post(new StopService());
                MM02BluetoothHandlerService.stop(context);
            }
        }
    }

    /**
     * For MEIZU, posts a connect request for the address in MeizuPreferences unless the state is
     * already CONNECTING or AUTHED, so repeated calls do not restart a link in progress. SS01 only
     * makes sure its Bluetooth service is running, and MM01 and MM02 have no branch.
     */
    public void connectWatch(Context context) {
        if (deviceType == DeviceModel.MEIZU) {
            if (WatchManagerProxy.getConnectState() != ConnectState.CONNECTING &&
                    WatchManagerProxy.getConnectState() != ConnectState.AUTHED) {
                WatchInfo watchInfo = new WatchInfo();
                watchInfo.setMac(MeizuPreferences.getInstance(context).getBleMacAddress());
                MEvent.post(new BleConnWatchCtrlEvent(watchInfo));
            }
        } else if (deviceType == DeviceModel.SS01) {
            DeviceServiceUtils.ensureBluetoothService(context);
        }
    }

    // Forwards the request to the SS01 service when connected, otherwise completes the listener at once.
    public void requestResponse(SS01BluetoothHandlerService.ResponseListener responseListener) {
        if (ss01Service != null) {
            if (ss01Service.getConnectionState().getState() == ConnectionState.CONNECTED) {
                ss01Service.requestResponse(responseListener);
            } else {
                responseListener.onComplete();
            }
        } else {
            responseListener.onComplete();
        }
    }
}
