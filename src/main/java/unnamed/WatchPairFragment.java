/*
 * Draws one step of watch pairing, chosen by the "connection_state" argument, and routes the main
 * button from that step. initViews points the layout ViewStub at a layout for the state and
 * inflates it. It then sets the text of the start button. In the DEVICE_LISTING state it also
 * lists devices kept in the activity-scoped DeviceListViewModel, rescans when the rotate image is
 * tapped, and connects the chosen device through the host. onClick uses the same state to open the
 * pairing fragment, start calibration, finish the host with a device address, or ask for Bluetooth
 * before discovery. onActivityResult handles request code 0 for Bluetooth and request code 11 for
 * calibration. The host reference comes from onAttach, and the click handlers depend on it.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.model.entities.StopService;
import lanvivel.commons.util.WatchPairedTickMarkAnimation;

import com.renvaria.android.titanconnected.ui.activities.CalibrationActivity;
import com.renvaria.android.titanconnected.ui.activities.SplashActivityMicromotor;
import com.renvaria.android.titanconnected.ui.activities.WatchPairActivityMicromotor;
import com.renvaria.android.titanconnected.ui.activities.WatchPairActivityMicromotor.ConnectionState;
import com.renvaria.android.titanconnected.ui.viewmodel.DeviceListViewModel;

import renvaria.com.ss01.ui.activities.SS01CalibrationActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.content.ContextCompat;

public class WatchPairFragment extends CloveBaseFragment implements View.OnClickListener {

    private static final String TAG = "akb";
    /**
     * Holds the one fragment that getInstance creates.
     */
    private static WatchPairFragment instance;
    public DeviceListAdapter adapter;
    /**
     * Set by the adapter callback in setupDeviceList when a row is tapped. The pair button refuses
     * to connect while it is still null.
     */
    BluetoothDevice selectedDevice;
    private WatchPairActivityMicromotor pairingActivity;
    /**
     * connectionState comes from the arguments and drives both initViews and onClick.
     * deviceAddress is filled only in the PAIRED branch.
     */
    private String connectionState, deviceAddress;
    /**
     * Found in whatever status layout was inflated. The delayed calibration callback in
     * onActivityResult uses it.
     */
    private WatchPairedTickMarkAnimation tickAnimation;
    private TextView messageText;
    private View statusView;
    /**
     * Looked up only in the DEVICE_LISTING branch and null in every other state, so
     * setupDeviceList checks it before use.
     */
    private Button pairButton;
    /**
     * Assigned by setupDeviceList. The refresh click tests it for null because no list exists
     * before that call.
     */
    private RecyclerView deviceList;

    /**
     * Creates the fragment on the first call and caches it in the static field, so every later
     * call returns that same object.
     */
    public static WatchPairFragment getInstance() {
        if (instance == null) {
            instance = new WatchPairFragment();
        }

        return instance;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pair_your_smartwatch_micromotor, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        initViews(v);
    }

    /**
     * A ViewStub can be inflated only once, so each state branch sets its layout resource and then
     * inflates exactly once.
     */
    private void initViews(View v) {
        Button root = (Button) v.findViewById(R.id.btn_start);
        root.setOnClickListener(this);
        ViewStub myStub = (ViewStub) v.findViewById(R.id.layout_status_search_watch);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The stored string is compared with each ConnectionState name, ignoring case. For
            // example, "paired" still selects the PAIRED branch.
            connectionState = bundle.getString("connection_state");


            if (connectionState != null) {
                if (connectionState.equalsIgnoreCase(ConnectionState.SEARCHING.toString())) {
                    myStub.setLayoutResource(R.layout.layout_scawn_watch);
                    statusView = myStub.inflate();
                    // Only the searching layout gets a model-specific device image through
                    // setDeviceImage.
                    setDeviceImage((ImageView) statusView.findViewById(R.id.imgstatus_searching_watch));
                    root.setText(getString(R.string.scan_for_smartwatch));
                } else if (connectionState.equalsIgnoreCase(ConnectionState.FOUND.toString())) {
                    myStub.setLayoutResource(R.layout.layout_status_watch_found);
                    statusView = myStub.inflate();
                    root.setText(getString(R.string.connect));

                } else if (connectionState.equalsIgnoreCase(ConnectionState.NOT_FOUND.toString())) {
                    myStub.setLayoutResource(R.layout.layout_status_watch_not_found);
                    statusView = myStub.inflate();

                } else if (connectionState.equalsIgnoreCase(ConnectionState.PAIRING.toString())) {
                    myStub.setLayoutResource(R.layout.layout_status_watch_pairing_in_progress);
                    statusView = myStub.inflate();

                } else if (connectionState.equalsIgnoreCase(ConnectionState.PAIRED.toString())) {
                    deviceAddress = bundle.getString("ble-device-address");
                    myStub.setLayoutResource(R.layout.layout_status_pairing_success);
                    statusView = myStub.inflate();

                } else if (connectionState.equalsIgnoreCase(ConnectionState.PAIRING_CANCELLED.toString())) {
                    myStub.setLayoutResource(R.layout.layout_status_pairing_cancelled);
                    // Posts a StopService event on the default EventBus. Its subscribers are told
                    // before the cancelled layout is inflated.
                    EventBus.getDefault().post(new StopService());
                    statusView = myStub.inflate();

                } else if (connectionState.equalsIgnoreCase(ConnectionState.DEVICE_LISTING.toString())) {
                    // If the device type matches none of the three models, setLayoutResource is
                    // not called and the stub inflates the layout it already had.
                    if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.SS01) {
                        myStub.setLayoutResource(R.layout.layout_status_watch_found_ss01);
                    } else if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.MM01) {
                        myStub.setLayoutResource(R.layout.layout_status_watch_found_mm01);

                    } else if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.MM02) {
                        myStub.setLayoutResource(R.layout.layout_status_watch_found_mm02);
                    }
                    statusView = myStub.inflate();
                    ImageView rotateImage = statusView.findViewById(R.id.rotate_image);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation);
                    pairButton = v.findViewById(R.id.btn_scan_pair);
                    // The rotate image is the refresh control. A tap starts the spin, empties the
                    // adapter, hides the list background and pair button, and then starts a new
                    // scan.
                    rotateImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rotateImage.startAnimation(animation);
                            // The adapter is not null here because setupDeviceList runs below
                            // before any click can reach this handler.
                            adapter.clearDevices();
                            adapter.refresh();
                            if (deviceList != null) {
                                deviceList.setBackground(null);
                                pairButton.setVisibility(View.GONE);
                            }
                            try {
                                WatchManager.getCachedInstance().startScanWithTimeout(new ScanListener() {
                                    @Override
                                    public void onDevicesFound(String s, List<BluetoothDevice> deviceList) {
                                        rotateImage.clearAnimation();
                                        animation.cancel();
                                        // The results go through the activity-scoped ViewModel,
                                        // and setupDeviceList reads them back from there and
                                        // builds a new adapter.
                                        ViewModelProviders.of(getActivity()).
                                                get(DeviceListViewModel.class).setDevices(deviceList);
                                        setupDeviceList();

                                    }

                                    @Override
                                    public void onWatchFound(WatchInfoHolder watchInfoHolder) {

                                    }
                                }, 15000l);
                            } catch (Exception ex) {
                                rotateImage.clearAnimation();
                                animation.cancel();
                                ex.printStackTrace();
                                if (ex.getMessage() != null) {
                                    // The toast appears only when the exception message equals the
                                    // scan_already_running string text. Other failures just stop
                                    // the spin and print the stack trace.
                                    if (ex.getMessage().equalsIgnoreCase(getResources().getString(R.string
                                            .scan_already_running))) {
                                            makeToast(R.string.scan_already_running, Toast.LENGTH_SHORT).show();

                                    }
                                }
                            }

                        }
                    });
                    // Builds the first list from whatever the ViewModel already holds, before any
                    // refresh.
                    setupDeviceList();
                    TextView title = statusView.findViewById(R.id.tv_pair_your_smart_watch_with_title);
                    // In listing mode the start button is hidden, and the pair button does its
                    // job.
                    root.setVisibility(View.GONE);
                    pairButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedDevice == null) {
                                Toast.makeText(getActivity(), "Please choose a device to pair", Toast
                                        .LENGTH_SHORT).show();
                            } else {
                                // The scan is stopped before the connect call. After that, the
                                // list, buttons and spinner are hidden and the in-progress panel
                                // is shown.
                                pairingActivity.connectionManager.stopScan();
                                // The scan is stopped first, as the existing comment says. Then
                                // the host is asked to connect the device last tapped in the list.
                                pairingActivity.connectDevice(selectedDevice);
                                View layout = statusView.findViewById(R.id.layout_status_pairing_in_distress);
                                layout.setVisibility(View.VISIBLE);
                                deviceList.setVisibility(View.GONE);
                                pairButton.setVisibility(View.GONE);
                                View progressBar = statusView.findViewById(R.id.progress_circular);
                                progressBar.setVisibility(View.INVISIBLE);
                                rotateImage.setVisibility(View.GONE);
                                title.setText(getString(R.string.pairing_in_progress));

                            }

                        }
                    });

                }

            }
        }
        // These lookups run for every state. A view that the inflated layout lacks comes back
        // null, which is why imageView and txtHint are checked before use.
        TextView txtHint = statusView.findViewById(R.id.txt_hint);
        ImageView imageView = statusView.findViewById(R.id.img_status);
        messageText = statusView.findViewById(R.id.txt_welcome_message);
        tickAnimation = statusView.findViewById(R.id.pairingTickAnimation);

        if (imageView != null) {
            // A stored colour of "white", in any letter case, picks the white image. Every other
            // value, including rose gold, shows the blue image.
            if (MeizuPreferences.getInstance(pairingActivity).getWatchColor().equalsIgnoreCase("white")) {
                imageView.setImageResource(R.drawable.ic_watch_white_ghazipur);
            } else {
                imageView.setImageResource(R.drawable.ic_watch_blue_ghazipur);
            }
        }
        if (txtHint != null) {
            txtHint.setOnClickListener(this);
        }

        if (connectionState.equalsIgnoreCase(ConnectionState.PAIRED.toString())) {
            root.setText(getString(R.string.done));
        }
        // INVISIBLE hides the button but keeps its space. The host's connection manager is then
        // asked to show the host's watchInfo.
        if (connectionState.equalsIgnoreCase(ConnectionState.PAIRING.toString())) {
            root.setVisibility(View.INVISIBLE);
            pairingActivity.connectionManager.showWatchInfo(pairingActivity, pairingActivity.watchInfo);
        }

    }


    /**
     * Only two model cases set an image. For every other model the image from the layout stays as
     * it is.
     */
    private void setDeviceImage(ImageView imgDevice) {
        switch (DialogUtils.getDeviceType(getActivity())) {
            case SS01:
                imgDevice.setImageResource(R.drawable.ic_ss_01_yof_ghazipur);
                break;
            case MEIZU:
                imgDevice.setImageResource(R.drawable.micro_motor_device);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the pair button if it exists and gives the list its background and a vertical layout
     * manager. It then builds a new adapter over the ViewModel's device list.
     */
    private void setupDeviceList() {
        if (pairButton != null) {
            pairButton.setVisibility(View.VISIBLE);
        }

        deviceList = statusView.findViewById(R.id.device_list);
        deviceList.setBackground(ContextCompat.getDrawable(pairingActivity, R.drawable.device_list_bg));
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DeviceListViewModel deviceListViewModel = ViewModelProviders.of(getActivity()).
                get(DeviceListViewModel.class);
        // The cast needs the ViewModel to return an ArrayList. Any other List type makes it throw.
        ArrayList<BluetoothDevice> list = (ArrayList<BluetoothDevice>) deviceListViewModel.getDevices();
        // The callback only records the tapped device. Connecting waits for the pair button.
        adapter = new DeviceListAdapter(list, getActivity(), new BluetoothDeviceCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                selectedDevice = device;
            }
        });

        deviceList.setAdapter(adapter);


    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            if (connectionState != null) {
                if (connectionState.equalsIgnoreCase(ConnectionState.FOUND.toString())) {
                    // FOUND moves on by asking the host to show its pairing fragment.
                    pairingActivity.showPairingFragment();

                } else if (connectionState.equalsIgnoreCase(ConnectionState.PAIRED.toString())) {
                    // Models that need calibration start it with request code 11 until the
                    // calibrated flag is set. After that the first model syncs watch info and SS01
                    // returns its address. MM01 and MM02 finish at once, each reading the address
                    // from its own preference store.
                    if (AppPreferences.getInstance(getActivity()).getSelectedDeviceModel() == DeviceModel.MEIZU) { // show
                        // calibration
                        if (!AppPreferences.getInstance(getContext()).isWatchCalibrated()) {
                            Intent calibrateIntent = new Intent(pairingActivity, CalibrationActivity.class);
                            startActivityForResult(calibrateIntent, 11);
                        } else {
                            DeviceServiceUtils.syncWatchInfo(pairingActivity);
                        }
                    } else if (AppPreferences.getInstance(getActivity()).getSelectedDeviceModel() == DeviceModel
                            .SS01) {
                        if (!AppPreferences.getInstance(getContext()).isWatchCalibrated()) {
                            Intent calibrateIntent = new Intent(pairingActivity, SS01CalibrationActivity.class);
                            startActivityForResult(calibrateIntent, 11);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("ble-device-address", PreferenceStore.getInstance(pairingActivity).getBleMacAddress());
                            pairingActivity.setResult(Activity.RESULT_OK, intent);
                            pairingActivity.finish();
                        }
                    } else if (AppPreferences.getInstance(getActivity()).getSelectedDeviceModel() == DeviceModel
                            .MM01) {
                        Intent intent = new Intent();
                        intent.putExtra("ble-device-address", PreferencesManager.getInstance(pairingActivity).getBleMacAddress());
                        pairingActivity.setResult(Activity.RESULT_OK, intent);
                        pairingActivity.finish();
                    } else if (AppPreferences.getInstance(getActivity()).getSelectedDeviceModel() == DeviceModel
                            .MM02) {
                        Intent intent = new Intent();
                        intent.putExtra("ble-device-address", Mm02Preferences.getInstance(pairingActivity).getBleMacAddress());
                        pairingActivity.setResult(Activity.RESULT_OK, intent);
                        pairingActivity.finish();
                    }
                } else if (connectionState.equalsIgnoreCase(ConnectionState.SEARCHING.toString())
                        || connectionState.equalsIgnoreCase(ConnectionState.PAIRING_CANCELLED.toString())
                        || connectionState.equalsIgnoreCase(ConnectionState.NOT_FOUND.toString())) {

                    // Request code 0 passed here is the code that onActivityResult checks to
                    // continue or to show the Bluetooth-needed toast.
                    if (!pairingActivity.connectionManager.isBluetoothEnabled()) {
                        AppUtils.logEvent(LegacyEventType.kh_open.toString(), EventBuilder.create().setScreenName(ScreenName.bluetooth_dialog.toString()));
                        AppUtils.requestBluetoothEnable(pairingActivity, 0);
                    } else {
                        showNextScreen();
                    }
                }
            }
        } else if (v.getId() == R.id.txt_hint) {
            // Clears the watch-selected flag before opening the splash screen, and then finishes
            // the pairing host.
            Prefs.setWatchSelected(pairingActivity, false);
            Intent intent = new Intent(pairingActivity, SplashActivityMicromotor.class);
            startActivity(intent);
            pairingActivity.finish();
        }
    }


    /**
     * Discovery starts on the host before the container is replaced. The replace removes this
     * fragment in favour of PleaseWaitFragment.
     */
    private void showNextScreen() {
        pairingActivity.startDiscovery();
        pairingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentPairingContainer,
                PleaseWaitFragment.getInstance()).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                showNextScreen();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.bluetooth_dialog.toString()).setUiElementName(ButtonName.allow_button.toString()).setDescription(UiAction.open_pair_your_smart_watch_screen.toString()));

            } else {
                makeToast(getString(R.string.message_need_bluetooth), Toast.LENGTH_SHORT).show();

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.bluetooth_dialog.toString()).setUiElementName(ButtonName.deny_button.toString()).setDescription(UiAction.cancel_bluetooth_dialog.toString()));
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                // Saving the flag makes the next Done tap skip calibration and take the sync or
                // finish path.
                AppPreferences.getInstance(getContext()).setWatchCalibrated(true);

                // A Handler created here posts to this thread's looper. After 500 ms it shows the
                // calibrated message and resets the tick animation found in the status layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageText.setText(getString(R.string.calibrated_message));
                        tickAnimation.reset(pairingActivity);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host leaves pairingActivity null, and the handlers above use pairingActivity.
        if (context instanceof WatchPairActivityMicromotor) {
            this.pairingActivity = (WatchPairActivityMicromotor) context;
        }
    }
}
