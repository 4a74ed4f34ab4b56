/*
 * Static helpers for the watch and its background services, sharing no state beyond three unit
 * constants. Watch setup gathers stored watch identity into a payload, sends it to a server and
 * then closes the pairing screen with the bound MAC address, whatever the outcome. Service checks
 * query the platform for running services and start missing ones, as foreground services on newer
 * Android. The Bluetooth check relies on getConnectionStateName to decide whether a running
 * service must be stopped through an EventBus event and restarted. Other helpers convert weights,
 * fetch the dashboard banner and swap in the fragment for the selected device model.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import lanvivel.commons.model.entities.StopService;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.social.server.BleAddressUpdatePayload;
import lanvivel.commons.social.server.BleAddressUpdateService;
import lanvivel.commons.social.server.IBleAddressUpdateCallback;

import com.renvaria.android.titanconnected.ui.activities.DashboardActivity;
import com.renvaria.android.titanconnected.ui.activities.WatchPairActivityMicromotor;

import renvaria.com.ss01.bluetooth.SS01BluetoothHandlerService;

import java.text.DecimalFormat;
import java.util.HashMap;

import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.MSettings;
import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class DeviceServiceUtils {

    private static final String LOG_TAG = "akv";
    /**
     * Pounds in one kilogram, multiplied into the weight by convertKgToLb.
     */
    private static Double POUNDS_PER_KG = 2.20462;
    private static Double CM_PER_FOOT = 30.48;        // Feet to centimeters
    private static Double CM_PER_INCH = 2.54;


    /**
     * Returns the weight in pounds with at most one decimal, or "" for null, empty or non-numeric
     * input; for example "70" gives 70 × 2.20462 = 154.3234, formatted as "154.3".
     */
    public static String convertKgToLb(String weight) {
        if (!TextUtils.isEmpty(weight)) {
            // The optional decimal digit means whole results print without ".0": "0" gives "0".
            DecimalFormat decimalFormat = new DecimalFormat("###.#");
            try {
                // Double.valueOf throws NumberFormatException for non-numeric text, a subclass of
                // IllegalArgumentException, so the catch below turns it into "".
                Double value = Double.valueOf(weight);
                weight = decimalFormat.format(value * POUNDS_PER_KG);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return "";
            }
            return weight;
        }
        return "";
    }


    /**
     * Shows a progress dialog, builds the address-update payload from MSettings and preferences,
     * stores a semicolon-joined device string, then sends the payload as JSON; both callbacks
     * dismiss the dialog, store whether the update succeeded and finish the activity with the
     * bound MAC under "ble-device-address".
     */
    public static void syncWatchInfo(final WatchPairActivityMicromotor activity) {
        final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.sync_watch_info_message));
        progressDialog.setMessage(activity.getString(R.string.sync_watch_info_message));
        // The dialog is only shown while the activity is alive, since showing a dialog over a
        // finishing activity can fail.
        if (!activity.isFinishing())
            progressDialog.show();


        try {
            MSettings settings = MSettings.getInstance();

            // The serial number comes from MSettings when it has one, otherwise from
            // MeizuPreferences.
            String serialNumber =settings.getWatchSN() != null ? settings.getWatchSN(): MeizuPreferences.getInstance(activity).getWatchSerialNumber();
            String watchMacId = settings.getBindWatchMac();
            // A null selected model makes toString throw here, which lands in the catch at the end
            // and leaves the activity open.
            String deviceModel = AppPreferences.getInstance(activity).getSelectedDeviceModel().toString();

            BleAddressUpdatePayload bleAddressUpdatePayload = new BleAddressUpdatePayload();
            // A missing MAC is sent as an empty string, while resolveValue below still receives
            // the raw value.
            bleAddressUpdatePayload.setWatchMac(watchMacId!=null?watchMacId:"");
            bleAddressUpdatePayload.setDeviceCode("1");
            bleAddressUpdatePayload.setDeviceModel(deviceModel);
            bleAddressUpdatePayload.setFirmwareVersion(settings.getWatchVersion() != null ? settings.getWatchVersion() : "");
            bleAddressUpdatePayload.setHardwareVersion(String.valueOf(settings.getWatchHWVersion()));
            bleAddressUpdatePayload.setExtraInfo("");
            bleAddressUpdatePayload.setDeviceName("Acme_1234");
            bleAddressUpdatePayload.setChecksum(AppUtils.resolveValue(serialNumber, watchMacId, deviceModel));
            // Stored as "1;Acme_1234;" followed by the resolved value, matching the device code
            // and name set in the payload above.
            String deviceInfo = "1;"
                    + "Acme_1234" + ";"
                    + AppUtils.resolveValue(serialNumber, watchMacId, deviceModel);

            PreferenceUtils.saveValue(activity, CloveCommonPreferenceKey.DEVICE_AGENT, deviceInfo);

            BleAddressUpdateService addressUpdateService = new BleAddressUpdateService(activity, new Gson().toJson(bleAddressUpdatePayload), new IBleAddressUpdateCallback() {
                @Override
                public void onSuccess() {
                    AppUtils.dismissProgressDialog(progressDialog, activity);
                    Prefs.setBleAddressUpdated(activity, true);
                    Intent data = new Intent();
                    data.putExtra("ble-device-address", settings.getBindWatchMac());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }

                // Failure also finishes with RESULT_OK and the same extra; only the stored
                // BLE-address-updated flag, false here, tells the two outcomes apart.
                @Override
                public void onFailure() {
                    AppUtils.dismissProgressDialog(progressDialog, activity);
                    Prefs.setBleAddressUpdated(activity, false);
                    Intent data = new Intent();
                    data.putExtra("ble-device-address", settings.getBindWatchMac());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            });

            addressUpdateService.sendAddressUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissProgressDialog(progressDialog, activity);
            Prefs.setBleAddressUpdated(activity, false);
        }
    }

    /**
     * get connection state name from watch manager
     * In any case not able to fetch the name, return DISCONNECTED by default
     */
    public  static String getConnectionStateName(WatchManager mWatchManager) {
        String connectState = mWatchManager.getConnectStateName();
        if(connectState == null) {
            return ConnectState.DISCONNECTED.toString();
        }
        return connectState;
    }

    /**
     * Requests the homeScreen HTML content with a GET (method 0) and no extra headers; on success
     * it stores the response, marks the banner as read and then asks the dashboard to fetch
     * referral data.
     */
    public static void fetchBanner(DashboardActivity dashboardActivity) {

        String bannerUrl = ApiClient.getInstance().buildUrl("homeScreen?contentType=html");
        HashMap<String, String> headers = new HashMap<>();

        StringRequest stringRequest = new StringRequest(0, bannerUrl, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Prefs.saveDashboardBannerResponse(dashboardActivity, response);
                        PreferenceUtils.saveValue(dashboardActivity, CloveCommonPreferenceKey.IS_BANNER_INFO_READ, true);
                        dashboardActivity.fetchReferral();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            if (error.getClass().equals(NoConnectionError.class)) {

                            } else if (error.getClass().equals(ServerError.class)) {

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // The tag identifies this request in the Volley queue, for example for cancelAll, and
        // disabling the cache makes every call reach the server.
        stringRequest.setTag("banner_api");
        stringRequest.setShouldCache(false);

        ApiClient.getInstance().addRequest(stringRequest);
    }


    /**
     * Replaces the content of frame_layout with the welcome or feature fragment for the selected
     * device model and adds the step to the back stack so Back returns to the previous fragment;
     * any other model leaves the screen unchanged.
     */
    public static void showDeviceFragment(Context context, FragmentManager fragmentManager) {
        FragmentTransaction transactionCompat;

        DeviceModel deviceModel = DialogUtils.getDeviceType(context);
        // Calling equals on the stored model means a null model throws here instead of falling
        // through all branches.
        if (deviceModel.equals(DeviceModel.MEIZU)) {
            WelcomeFlowFragment deviceFragment = WelcomeFlowFragment.newInstance();
            transactionCompat = fragmentManager.beginTransaction();
            transactionCompat.replace(R.id.frame_layout, deviceFragment);
            transactionCompat.addToBackStack(null);
            transactionCompat.commit();
        } else if (deviceModel.equals(DeviceModel.MM01)) {
            WatchFeaturesFragment deviceFragment = WatchFeaturesFragment.newInstance();
            transactionCompat = fragmentManager.beginTransaction();
            transactionCompat.replace(R.id.frame_layout, deviceFragment);
            transactionCompat.addToBackStack(null);
            transactionCompat.commit();
        } else if (deviceModel.equals(DeviceModel.MM02)) {
            Mm02WatchFeaturesFragment deviceFragment = Mm02WatchFeaturesFragment.newInstance();
            transactionCompat = fragmentManager.beginTransaction();
            transactionCompat.replace(R.id.frame_layout, deviceFragment);
            transactionCompat.addToBackStack(null);
            transactionCompat.commit();
        } else if (deviceModel.equals(DeviceModel.SS01)) {
            Ss01WatchFeaturesFragment deviceFragment = Ss01WatchFeaturesFragment.newInstance();
            transactionCompat = fragmentManager.beginTransaction();
            transactionCompat.replace(R.id.frame_layout, deviceFragment);
            transactionCompat.addToBackStack(null);
            transactionCompat.commit();
        }

    }


    /**
     * Starts the SS01 Bluetooth service when it is not running; when it is running but the watch
     * is neither connected nor connecting, it posts StopService and starts the service again two
     * seconds later. From Android 8.0 the service is started as a foreground service, which then
     * has to call startForeground itself.
     */
    public static void ensureBluetoothService(Context context) {
        try {
            // before starting the service, check if it is actually running
            if(!AppUtils.isServiceRunning(SS01BluetoothHandlerService.class.getName(), context)) {
                LogUtil.log(LOG_TAG, "SS01BluetoothHandlerService Not Running, starting service ===");
                Intent service = new Intent(context, SS01BluetoothHandlerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            } else {
                LogUtil.log(LOG_TAG, "SS01BluetoothHandlerService is Running ===");
                /**
                 * check the connection state
                 */
                String connectionState = getConnectionStateName(WatchManager.getCachedInstance());
                LogUtil.log(LOG_TAG, "ConnectionState === " + connectionState);
                // The comparison ignores case, and a null state from the manager has already
                // become DISCONNECTED, which leads to a restart.
                if(!connectionState.equalsIgnoreCase(ConnectionState.CONNECTED.toString())
                        && !connectionState.equalsIgnoreCase(ConnectionState.CONNECTING.toString()) ) {
                    /**
                     * stop the bluetooth service, then start it again
                     */
                    LogUtil.log(LOG_TAG, "Watch not Connected, posting StopService() event and restarting the " +
                            "SS01BluetoothHandlerService service ===");
                    // The stop goes through EventBus, so it only takes effect if the running
                    // service is subscribed to StopService.
                    EventBus.getDefault().post(new StopService());

                    /**
                     * wait for 2 seconds before starting the service
                     */
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            Intent service = new Intent(context, SS01BluetoothHandlerService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(service);
                            } else {
                                context.startService(service);
                            }
                        }
                    }, 2000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the running services for CloveNetService by class name and starts it only when it is
     * absent, as a foreground service from Android 8.0 on.
     */
    public static void ensureCloveNetService(Context context) {
        // first check if the service is running
        boolean serviceRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The loop does not stop at a match; the flag can only turn true, so the result is the
        // same.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CloveNetService.class.getName().equals(service.service.getClassName())) {
                serviceRunning = true;
            }
        }

        if(!serviceRunning) {
            LogUtil.log(LOG_TAG, "Starting Clovenet Service ===");
            Intent intent = new Intent(context, CloveNetService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }
}
