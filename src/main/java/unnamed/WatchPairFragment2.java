/*
 * Shows one step of the watch pairing flow: the "connection_state" argument picks which layout is
 * inflated into a ViewStub and what the single primary button does when tapped. The host
 * WatchPairActivityMicromotor, captured in onAttach, supplies the connection manager, discovery,
 * device connection and fragment switching. The selected device model, read through DialogUtils or
 * AppPreferences, decides the images, titles and which calibration screen opens. Taps lead to
 * pairing, to restarting discovery through exitPairing (after a Bluetooth enable request when
 * Bluetooth is off), or, once paired, to calibration or to finishing the activity with the watch's
 * BLE address. onActivityResult treats request code 0 as the Bluetooth enable answer and 11 as a
 * calibration result.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.model.entities.StopService;
import lanvivel.commons.util.WatchPairedTickMarkAnimation;

import com.renvaria.android.titanconnected.ui.activities.CalibrationActivity;
import com.renvaria.android.titanconnected.ui.activities.WatchPairActivityMicromotor;
import com.renvaria.android.titanconnected.ui.viewmodel.DeviceListViewModel;
import com.renvaria.mm01.ui.activities.MM01CalibrationActivity;
import com.renvaria.mm02.ui.activities.MM02CalibrationActivity;

import renvaria.com.ss01.ui.activities.SS01CalibrationActivity;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;
import android.arch.lifecycle.ViewModelProviders;

public class WatchPairFragment2 extends CloveBaseFragment implements View.OnClickListener {

    /**
     * Log tag used when onActivityResult logs each request and result code.
     */
    private static final String TAG = "akc";
    private static WatchPairFragment2 instance;
    /**
     * Filled from the "ble-device-address" argument, and only when the state is PAIRED.
     */
    private String deviceAddress;
    /**
     * The raw argument string, compared with ConnectionState's toString() ignoring case both in
     * initViews and in onClick, so the same value chooses the layout and the button's action.
     */
    private String connectionState;
    /**
     * Set in onAttach only when the host is a WatchPairActivityMicromotor; the PAIRING layout, the
     * button actions and exitPairing all dereference it, so this fragment expects to be hosted
     * there.
     */
    private WatchPairActivityMicromotor activity;
    /**
     * The layout inflated from the ViewStub for the current state; all later view lookups in
     * initViews and setupDeviceList search inside it rather than the fragment root.
     */
    private View stateView;
    /**
     * Looked up in whichever state layout was inflated and reset 500 ms after a successful
     * calibration result.
     */
    private WatchPairedTickMarkAnimation tickAnimation;
    private RecyclerView deviceList;
    private DeviceListAdapter deviceAdapter;
    private TextView statusText;
    /**
     * Set by the device list callback when a row is chosen; it stays null until then, which the
     * DEVICE_LISTING button checks before connecting.
     */
    BluetoothDevice selectedDevice;

    /**
     * Returns the stored instance when one is set, otherwise a new fragment that is not stored in
     * the field.
     */
    public static WatchPairFragment2 getInstance() {
        if (instance == null) {
            return new WatchPairFragment2();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_watch_pair_2, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView so the finished view and the fragment arguments
        // are both available.
        initViews(view);
    }

    private void initViews(View v) {
        Button actionButton = v.findViewById(R.id.watch_pair_primary_button);
        actionButton.setOnClickListener(this);
        // A ViewStub can be inflated only once, so each state branch sets the layout resource and
        // then calls inflate a single time.
        ViewStub viewStub = v.findViewById(R.id.connectionState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            connectionState = bundle.getString("connection_state");
            if (connectionState != null) {
                if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.SEARCHING.toString())) {
                    viewStub.setLayoutResource(R.layout.fragment_pair2_layout_searching);
                    stateView = viewStub.inflate();
                    ImageView deviceImage = stateView.findViewById(R.id.device_img);
                    // SEARCHING fills the device image, title and model image from the current
                    // device type.
                    setDeviceImage(deviceImage);
                    setModelTitle(stateView.findViewById(R.id.title_text));
                    showModelImage(stateView.findViewById(R.id.imgModel));
                    actionButton.setText(getString(R.string.watch_pair_find_devices_button));
                } else if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.FOUND.toString())) {
                    viewStub.setLayoutResource(R.layout.fragment_pair2_layout_found);
                    stateView = viewStub.inflate();
                    actionButton.setText(getString(R.string.watch_pair_pair_button));
                } else if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.NOT_FOUND.toString())) {
                    viewStub.setLayoutResource(R.layout.fragment_pair2_layout_not_found);
                    stateView = viewStub.inflate();
                    ImageView deviceImage = stateView.findViewById(R.id.device_img);
                    setDeviceImage(deviceImage);
                    // NOT_FOUND shows the model name for MM01 or MM02 and a generic not-found text
                    // for other models.
                    setModelText(stateView.findViewById(R.id.model_not_found));
                } else if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.PAIRING.toString())) {
                    viewStub.setLayoutResource(R.layout.fragment_pair2_layout_pairing);
                    stateView = viewStub.inflate();
                    // PAIRING has no button action, so the button is hidden while the connection
                    // manager shows the watch's info.
                    actionButton.setVisibility(View.INVISIBLE);
                    activity.connectionManager.showWatchInfo(activity, activity.watchInfo);
                } else if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.PAIRED.toString())) {
                    // Kept only for this state; the later PAIRED actions read the address from the
                    // model's preference store instead.
                    deviceAddress = bundle.getString("ble-device-address");
                    viewStub.setLayoutResource(R.layout.fragment_pair2_layout_paired);
                    stateView = viewStub.inflate();
                    actionButton.setText(getString(R.string.watch_pair_next_button));
                    // Logs that the successfully-paired screen was opened.
                    AppUtils.logEvent(LegacyEventType.kh_open.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.watch_successfully_paired_screen.toString()));
                } else if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.PAIRING_CANCELLED.toString())) {
                    viewStub.setLayoutResource(R.layout.fragment_pair2_layout_failed);
                    stateView = viewStub.inflate();
                    isVisible();
                    actionButton.setText(getString(R.string.watch_pair_try_again_button));
                    // Logs that the pairing-failed screen was opened.
                    AppUtils.logEvent(LegacyEventType.kh_open.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.watch_pairing_failed_screen.toString()));
                } else if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.DEVICE_LISTING.toString())) {
                    viewStub.setLayoutResource(R.layout.fragment_pair_find_devices);
                    stateView = viewStub.inflate();
                    // Builds the list of found devices before the button is wired to connect the
                    // chosen one.
                    setupDeviceList();
                    actionButton.setVisibility(View.VISIBLE);
                    // This is the same button as actionButton, so setting a new listener replaces
                    // the fragment's onClick; in this state the button only connects the selected
                    // device and shows the progress view.
                    final Button actionButton2 = v.findViewById(R.id.watch_pair_primary_button);
                    actionButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedDevice == null) {
                                Toast.makeText(getActivity(), "Please choose a device to pair", Toast.LENGTH_SHORT).show();
                            } else {
                                // Connects through the host activity and then reveals the
                                // pairing_progress view inside the device list layout.
                                activity.connectDevice(selectedDevice);
                                stateView.findViewById(R.id.pairing_progress).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
        // These lookups run for every state; a layout that lacks an id returns null, which is why
        // imgDevice and skipTextView are checked. statusText and tickAnimation may likewise be
        // null for some layouts.
        TextView skipTextView = stateView.findViewById(R.id.not_my_watch_button);
        ImageView imgDevice = stateView.findViewById(R.id.img_device);
        statusText = stateView.findViewById(R.id.txtState);
        tickAnimation = stateView.findViewById(R.id.tick_mark);
        if (imgDevice != null) {
            // A stored colour of "white" in any letter case picks the white watch image; any other
            // value picks the dial image.
            String watchColor = MeizuPreferences.getInstance(activity).getWatchColor();
            if (watchColor.equalsIgnoreCase("white"))
                imgDevice.setImageResource(R.drawable.connect_white);
            else
                imgDevice.setImageResource(R.drawable.ic_pair_watch_dial);
        }
        // Only layouts with a not_my_watch_button get the "not my watch" action routed to onClick.
        if (skipTextView != null)
            skipTextView.setOnClickListener(this);

    }

    /**
     * MM01 and MM02 get their model name; every other type gets the generic not-found text.
     */
    private void setModelText(TextView viewById) {
        if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.MM01) {
            viewById.setText(getResources().getString(R.string.mm01));
        } else if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.MM02) {
            viewById.setText(getResources().getString(R.string.mm02));
        } else
            viewById.setText(getResources().getString(R.string.watch_pair_not_found_text1));
    }

    /**
     * MM01 shows the image the layout already holds, MM02 shows it with its own drawable swapped
     * in, and other models hide it with GONE so it takes no space.
     */
    private void showModelImage(ImageView viewById) {
        if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.MM01) {
            viewById.setVisibility(View.VISIBLE);
        }else if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.MM02) {
            viewById.setVisibility(View.VISIBLE);
            viewById.setImageResource(R.drawable.ic_mm02_connect);
        } else
            viewById.setVisibility(View.GONE);
    }

    /**
     * MM01, MM02 and SS01 each have their own connect title; any other type falls back to the
     * generic device title.
     */
    private void setModelTitle(TextView title_text) {
        if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.MM01) {
            title_text.setText(getResources().getString(R.string.mm01_connect_title));
        }else if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.MM02) {
            title_text.setText(getResources().getString(R.string.mm02_connect_title));
        } else if (DialogUtils.getDeviceType(getActivity())==DeviceModel.SS01){
            title_text.setText(getResources().getString(R.string.ss01_connect_title));
        } else
            title_text.setText(getResources().getString(R.string.prev_device_title));
    }

    /**
     * Device types without a case keep whatever image the layout declares.
     */
    private void setDeviceImage(ImageView deviceImage) {
        switch (DialogUtils.getDeviceType(getActivity())) {
            case SS01:
                deviceImage.setImageResource(R.drawable.ss01_connect_watch_img);
                break;
            case MEIZU:
                deviceImage.setImageResource(R.drawable.meizu_connect_device);
                break;
            case MM01:
                deviceImage.setImageResource(R.drawable.mm01_connect_device);
                break;
            case MM02:
                deviceImage.setImageResource(R.drawable.ic_mm02_connect_big);
                break;
        }
    }

    /**
     * Fills the RecyclerView with the devices held by DeviceListViewModel and records the user's
     * choice in selectedDevice.
     */
    private void setupDeviceList() {
        deviceList = stateView.findViewById(R.id.rv);
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Scoped to the host activity, so this is the same ViewModel instance that anything else
        // calling ViewModelProviders.of with that activity receives.
        DeviceListViewModel deviceListViewModel = ViewModelProviders.of(getActivity()).get(DeviceListViewModel.class);
        // The cast requires getDevices to return an ArrayList; any other List type would throw
        // ClassCastException here.
        ArrayList<BluetoothDevice> devices = (ArrayList<BluetoothDevice>) deviceListViewModel.getDevices();
        deviceAdapter = new DeviceListAdapter(devices, getActivity(), new BluetoothDeviceCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice bluetoothDevice) {
                // Each choice overwrites the previous one, so the last tapped device is the one
                // connected.
                selectedDevice = bluetoothDevice;
            }
        });
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    public void onClick(View v) {
        // The primary button acts on connectionState; the not-my-watch text finishes the activity
        // with code 44.
        if (v.getId() == R.id.watch_pair_primary_button) {
            if (connectionState != null) {
                if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.FOUND.toString())) {
                    // FOUND moves on to the pairing fragment and logs the pair-button tap.
                    activity.showPairingFragment();
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.pair_your_smart_watch_screen.toString())
                            .setUiElementName(ButtonName.pair_watch_button.toString())
                            .setDescription(UiAction.start_pairing_with_watch.toString()));
                } else if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.PAIRED.toString())) {
                    ///Go to next screen
                    if (getActivity() instanceof WatchPairActivityMicromotor) {
                        WatchPairActivityMicromotor pairActivity = (WatchPairActivityMicromotor) getActivity();
                    }

                    // PAIRED branches on the selected model: an uncalibrated watch opens that
                    // model's calibration with request code 11. A calibrated Meizu syncs watch
                    // info, while calibrated SS01, MM01 and MM02 return RESULT_OK with the BLE
                    // address from their own preference store and finish.
                    if (AppPreferences.getInstance(getActivity()).getSelectedDeviceModel() == DeviceModel.MEIZU) {
                        if (!AppPreferences.getInstance(getContext()).isWatchCalibrated()) {
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                    .setScreenName(ScreenName.watch_successfully_paired_screen.toString())
                                    .setUiElementName(ButtonName.next_button.toString())
                                    .setDescription(UiAction.open_calibrate_screen.toString()));
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult under code 11.
                            startActivityForResult(new Intent(activity, CalibrationActivity.class), 11);
                        } else {
                            // A calibrated Meizu syncs watch info and logs the tap, but does not
                            // finish the activity here.
                            DeviceServiceUtils.syncWatchInfo(activity);
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                    .setScreenName(ScreenName.watch_successfully_calibrated_screen.toString())
                                    .setUiElementName(ButtonName.next_button.toString())
                                    .setDescription(UiAction.open_share_info_screen.toString()));
                        }
                    } else if (AppPreferences.getInstance(getActivity()).getSelectedDeviceModel() == DeviceModel.SS01) {
                        if (!AppPreferences.getInstance(getContext()).isWatchCalibrated()) {
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                    .setScreenName(ScreenName.watch_successfully_paired_screen.toString())
                                    .setUiElementName(ButtonName.next_button.toString())
                                    .setDescription(UiAction.open_calibrate_screen.toString()));
                            startActivityForResult(new Intent(activity, SS01CalibrationActivity.class), 11);
                        } else {
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                    .setScreenName(ScreenName.watch_successfully_calibrated_screen.toString())
                                    .setUiElementName(ButtonName.next_button.toString())
                                    .setDescription(UiAction.open_share_info_screen.toString()));
                            Intent intent = new Intent();
                            // SS01 reads its address from PreferenceStore; MM01 and MM02 read it
                            // from PreferencesManager and Mm02Preferences.
                            intent.putExtra("ble-device-address", PreferenceStore.getInstance(activity).getBleMacAddress());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    } else if (AppPreferences.getInstance(getActivity()).getSelectedDeviceModel() == DeviceModel.MM01) {
                        if (!AppPreferences.getInstance(getContext()).isWatchCalibrated()) {
                            Intent intent = new Intent(activity, MM01CalibrationActivity.class);
                            // Started from the activity, not the fragment, so the result goes to
                            // the host activity's onActivityResult rather than to this fragment's
                            // handler for code 11.
                            getActivity().startActivityForResult(intent, 11);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("ble-device-address", PreferencesManager.getInstance(activity).getBleMacAddress());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    } else if (AppPreferences.getInstance(getActivity()).getSelectedDeviceModel() == DeviceModel.MM02) {
                        if (!AppPreferences.getInstance(getContext()).isWatchCalibrated()) {
                            Intent intent = new Intent(activity, MM02CalibrationActivity.class);
                            getActivity().startActivityForResult(intent, 11);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("ble-device-address", Mm02Preferences.getInstance(activity).getBleMacAddress());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }

                } else if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.SEARCHING.toString())
                        || connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.PAIRING_CANCELLED.toString())
                        || connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.NOT_FOUND.toString())) {
                    //Enable bluetooth, and start the process
                    if (!activity.connectionManager.isBluetoothEnabled()) {
                        // With Bluetooth off, logs the Bluetooth dialog and requests enabling with
                        // request code 0; exitPairing then runs only when that result comes back
                        // as RESULT_OK.
                        AppUtils.logEvent(LegacyEventType.kh_open.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.bluetooth_dialog.toString()));
                        AppUtils.requestBluetoothEnable(activity, 0);
                    } else {
                        // With Bluetooth already on, discovery restarts at once.
                        exitPairing();
                    }
                    // Only SEARCHING and PAIRING_CANCELLED log a tap here; NOT_FOUND logs nothing.
                    if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.SEARCHING.toString()))
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.pair_your_smart_watch_screen.toString())
                                .setUiElementName(ButtonName.start_pairing_button.toString())
                                .setDescription(UiAction.start_searching_for_watch.toString()));

                    else if (connectionState.equalsIgnoreCase(WatchPairActivityMicromotor.ConnectionState.PAIRING_CANCELLED.toString())) {
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.watch_pairing_failed_screen.toString())
                                .setUiElementName(ButtonName.try_again_button.toString())
                                .setDescription(UiAction.start_searching_for_watch.toString()));
                    }
                }
            }
        } else if (v.getId() == R.id.not_my_watch_button) {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.pair_your_smart_watch_screen.toString())
                    .setUiElementName(ButtonName.not_my_watch_button.toString())
                    .setDescription(UiAction.open_pick_your_watch_screen.toString()));
            // Result code 44 lets the caller tell the "not my watch" choice apart from RESULT_OK
            // and RESULT_CANCELED.
            activity.setResult(44);
            activity.finish();
        }
    }

    /**
     * Drops the current watch connection before starting a new scan: a cached WatchManager is
     * disconnected, otherwise a StopService event goes out on the default EventBus. Discovery then
     * starts and PleaseWaitFragment replaces the content of parent_layout.
     */
    private void exitPairing() {
        if (WatchManager.getCachedInstance() != null) {
            WatchManager.getCachedInstance().disconnect(getActivity());
        } else {
            //no cached watch manager, so stop the service
            EventBus.getDefault().post(new StopService());
        }
        activity.startDiscovery();

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.parent_layout, PleaseWaitFragment.getInstance()).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the Bluetooth enable request: RESULT_OK restarts discovery, and any other
        // result shows a toast and logs a deny.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                //Bluetooth enabled, so start pairing
                exitPairing();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.bluetooth_dialog.toString())
                        .setUiElementName(ButtonName.allow_button.toString())
                        .setDescription(UiAction.open_pair_your_smart_watch_screen.toString()));

            } else {
                //bluetooth still not enabled
                makeToast(getString(R.string.pair_connection_message1), Toast.LENGTH_SHORT).show();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.bluetooth_dialog.toString())
                        .setUiElementName(ButtonName.deny_button.toString())
                        .setDescription(UiAction.cancel_bluetooth_dialog.toString()));
            }
        } else if (requestCode == 11) {
            // Only a successful calibration marks the watch calibrated; any other result leaves
            // the flag unchanged.
            if (resultCode == Activity.RESULT_OK) {
                AppPreferences.getInstance(activity).setWatchCalibrated(true);
                // The Handler is tied to the calling thread's Looper, so the update runs on that
                // thread 500 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(getString(R.string.watch_pair_calibration_finished_text));
                        tickAnimation.reset(activity);
                    }
                }, 500);
            }
        }
        // Logs every result, including request codes this fragment does not handle.
        LogUtil.log(TAG, "OnActivity Result " + requestCode + " " + resultCode);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts of another type leave activity unset.
        if (context instanceof WatchPairActivityMicromotor) {
            activity = (WatchPairActivityMicromotor) context;
        }
    }
}
