/*
 * Lets the user pick one of four watch models, each shown as a tile, and hands off to the host
 * activity for the next step. Every tile click stores the model under CONNECTED_DEVICE and in
 * AppPreferences, resets fitness values and calls WatchManager.getInstance. When a cached manager
 * exists, its connect listener is switched to this fragment first. The host's
 * showFragmentForDevice then runs and the choice is logged. Only the Meizu tile also starts
 * MeizuBluetoothHandlerService, as a foreground service on Android O and later. The host must be a
 * WatchSelectorActivityMicromotor, since onAttach casts to it without checking.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.meizuapp.bluetooth.MeizuBluetoothHandlerService;
import com.renvaria.android.titanconnected.ui.activities.WatchSelectorActivityMicromotor;
import android.support.v4.app.Fragment;

public class WatchSelectorFragment extends Fragment implements View.OnClickListener, ConnectStateListener {

    /**
     * Read by getInstance, which returns it when set and otherwise a new, unstored fragment.
     */
    private static WatchSelectorFragment instance;
    private WatchSelectorActivityMicromotor activity;

    public static WatchSelectorFragment getInstance() {
        if (instance == null) {
            return new WatchSelectorFragment();
        }
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_watch_selector, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each tile routes to onClick, which tells them apart by view id.
        RelativeLayout rlMeizu = view.findViewById(R.id.rlMeizu);
        rlMeizu.setOnClickListener(this);
        RelativeLayout rlSS01 = view.findViewById(R.id.rlSS01);
        rlSS01.setOnClickListener(this);
        RelativeLayout rlMM01 = view.findViewById(R.id.rlMM01);
        rlMM01.setOnClickListener(this);
        RelativeLayout rlMM02 = view.findViewById(R.id.rlMM02);
        rlMM02.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlMeizu) {
            // The four branches follow the same steps in the same order, differing in model
            // constant, service start and the logged description.
            PreferenceUtils.saveValue(activity, CloveCommonPreferenceKey.CONNECTED_DEVICE, DeviceModel.MEIZU.toString());
            AppPreferences.getInstance(activity).setSelectedDeviceModel(DeviceModel.MEIZU);
            AppPreferences.getInstance(activity).resetFitnessValues(activity);
            // getInstance runs whether or not a cached manager exists; only with a cached one is
            // its listener switched to this fragment first.
            if (WatchManager.getCachedInstance() != null) {
                WatchManager.getCachedInstance().setConnectListener(this);
                WatchManager.getInstance(activity);
            } else {
                WatchManager.getInstance(activity);
            }
            // From Android O a service started this way must be started with
            // startForegroundService and must then call startForeground itself; earlier versions
            // use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(new Intent(activity, MeizuBluetoothHandlerService.class));
            } else {
                activity.startService(new Intent(activity, MeizuBluetoothHandlerService.class));
            }
            activity.showFragmentForDevice();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.pick_your_watch_screen.toString())
                    .setUiElementName(ButtonName.available_watches_button.toString())
                    .setDescription(UiAction.open_watch_colour_screen.toString())
                    .addParam(EventBuilder.ParamKey.kh_watch_selected.toString(), DeviceModel.MEIZU.toString()));

        } else if (view.getId() == R.id.rlSS01) {
            PreferenceUtils.saveValue(activity, CloveCommonPreferenceKey.CONNECTED_DEVICE, DeviceModel.SS01.toString());
            AppPreferences.getInstance(activity).setSelectedDeviceModel(DeviceModel.SS01);
            AppPreferences.getInstance(activity).resetFitnessValues(activity);
            if (WatchManager.getCachedInstance() != null) {
                WatchManager.getCachedInstance().setConnectListener(this);
                WatchManager.getInstance(activity);
            } else {
                WatchManager.getInstance(activity);
            }
            // Unlike Meizu, SS01 starts no Bluetooth service here before moving on.
            activity.showFragmentForDevice();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.pick_your_watch_screen.toString())
                    .setUiElementName(ButtonName.available_watches_button.toString())
                    .setDescription(UiAction.open_pair_your_smart_watch_screen.toString())
                    .addParam(EventBuilder.ParamKey.kh_watch_selected.toString(), DeviceModel.SS01.toString()));

        }else if (view.getId()==R.id.rlMM01){
            PreferenceUtils.saveValue(activity, CloveCommonPreferenceKey.CONNECTED_DEVICE, DeviceModel.MM01.toString());
            AppPreferences.getInstance(activity).setSelectedDeviceModel(DeviceModel.MM01);
            AppPreferences.getInstance(activity).resetFitnessValues(activity);
            if (WatchManager.getCachedInstance() != null) {
                WatchManager.getCachedInstance().setConnectListener(this);
                WatchManager.getInstance(activity);
            } else {
                WatchManager.getInstance(activity);
            }
            activity.showFragmentForDevice();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.pick_your_watch_screen.toString())
                    .setUiElementName(ButtonName.available_watches_button.toString())
                    .setDescription(UiAction.open_pair_your_smart_watch_screen.toString())
                    .addParam(EventBuilder.ParamKey.kh_watch_selected.toString(), DeviceModel.MM01.toString()));

        }else if (view.getId() == R.id.rlMM02) {
            PreferenceUtils.saveValue(activity, CloveCommonPreferenceKey.CONNECTED_DEVICE, DeviceModel.MM02.toString());
            AppPreferences.getInstance(activity).setSelectedDeviceModel(DeviceModel.MM02);
            AppPreferences.getInstance(activity).resetFitnessValues(activity);
            if (WatchManager.getCachedInstance() != null) {
                WatchManager.getCachedInstance().setConnectListener(this);
                WatchManager.getInstance(activity);
            } else {
                WatchManager.getInstance(activity);
            }
            activity.showFragmentForDevice();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.pick_your_watch_screen.toString())
                    .setUiElementName(ButtonName.available_watches_button.toString())
                    .setDescription(UiAction.open_pair_your_smart_watch_screen.toString())
                    .addParam(EventBuilder.ParamKey.kh_watch_selected.toString(), DeviceModel.MM02.toString()));

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The unchecked cast throws ClassCastException if the fragment is attached to any other
        // host.
        activity = (WatchSelectorActivityMicromotor) context;
    }

    /**
     * Registered on the cached manager so that a watch chosen before no longer reports to the
     * screen that held it; this screen shows no connection state.
     */
    @Override
    public void onConnectStateChanged(ConnectionStateHolder connectionState) {
    }
}
