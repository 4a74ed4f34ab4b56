/*
 * Shows the paired watch's identity, firmware and app version, and starts firmware updates,
 * factory reset and calibration from that screen. onCreateView inflates the layout, fills the
 * fields from MSettings and MeizuPreferences or from the saved BleDeviceInfo depending on the
 * device model, and wires the click handlers. For the MSettings-backed watch, a firmware update
 * runs through WatchManager OTA and reports back through onOtaProgress. For SS01, a firmware row
 * click posts a charging query on EventBus. The reply, a backup step and DFUActivity follow in
 * that order across the two @Subscribe handlers and onActivityResult.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.model.IFactoryReset;
import lanvivel.commons.model.Version;
import lanvivel.commons.model.entities.BleDeviceInfo;

import renvaria.com.ss01.dfu.activities.DFUActivity;
import renvaria.com.ss01.ui.activities.ActivityConnectToCharge;
import renvaria.com.ss01.ui.activities.SS01CalibrationActivity;

import net.veltalio.lib.event.WatchOtaProgressEvent;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.MSettings;
import net.veltalio.lib.util.WatchManagerProxy;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives OTA progress directly from WatchManager through OtaProgressListener, and charging and
 * backup replies through EventBus. Both paths update the same progressDialog field.
 */
public class DeviceInfoFragment extends CloveBaseFragment implements
        OtaProgressListener {

    private static final String TAG = "aji";
    private final int mode = 1;
    ActionListener listener;
    private ProgressDialog progressDialog;
    /**
     * Watch firmware threshold for the MSettings-backed model. A reported watch version below it
     * shows the update badge and offers the OTA; it also appears in every update and success
     * message.
     */
    private long targetVersion = 10841l;
    private TextView modelText;
    private TextView serialText;
    private ImageView infoIcon;
    private LinearLayout infoLayout;
    private TextView macText;
    private TextView hwVersionText;
    private TextView romTypeText;
    private TextView versionText;
    private TextView factoryResetText;
    private ImageView infoIcon2;
    private RelativeLayout firmwareRow;
    private ImageView updateBadge;
    private TextView firmwareLabel;
    /**
     * Set only when an OTA or factory reset is started, so onDestroy checks it for null before
     * detaching the listener.
     */
    private WatchManager otaManager;
    private Context context;
    /**
     * Debounce flag for the SS01 charging query. It is set when the query is posted and cleared
     * either by the reply handler or by a 10-second timer, whichever comes first.
     */
    private boolean chargeCheckPending;
    private AlertDialog calibrationDialog;
    private TextView actionText;


    /**
     * Passed to WatchManager in performFactoryReset; reset() is called back once the watch reports
     * the reset, and only shows a toast.
     */
    IFactoryReset factoryResetCallback = new IFactoryReset() {
        @Override
        public void reset() {
            makeToast(getString(R.string.factory_reset_done), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.device_info, container, false);
        // Cached before initViews because the click handlers and EventBus subscribers later use
        // this field rather than calling getActivity() again.
        context = getActivity();
        initViews(rootView);

        // Registration is paired with the unregister in onDestroyView, so the @Subscribe handlers
        // only run while this fragment's views exist.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (calibrationClickListener != null)
            calibrationClickListener = null;


        // Done last so no EventBus reply can reach the handlers after the views are torn down.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment as OTA listener so WatchManager stops calling onOtaProgress on a
        // destroyed fragment.
        if (otaManager != null) {
            otaManager.setOtaListener(null);
        }

    }

    /**
     * Binds every view, chooses which rows show for the current device model, fills the values and
     * attaches the firmware, factory-reset and calibration click handlers. Needs context to be set
     * first.
     */
    private void initViews(View rootView) {

        // The header belongs to the host activity's layout, not to rootView, so it is looked up
        // through getActivity().
        TextView headerText = (TextView) getActivity().findViewById(R.id.header_title_text);
        headerText.setText(getString(R.string.compamen_dev_info));

        macText = (TextView) rootView.findViewById(R.id.watch_mac);
        modelText = (TextView) rootView.findViewById(R.id.watch_model);

        serialText = (TextView) rootView.findViewById(R.id.watch_serial);

        //meizu
        infoLayout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        infoIcon = (ImageView) rootView.findViewById(R.id.info_icon);

        hwVersionText = (TextView) rootView.findViewById(R.id.hw_version);

        //rom type
        romTypeText = (TextView) rootView.findViewById(R.id.wathc_rom_type);
        LinearLayout romTypeLayout = (LinearLayout) rootView.findViewById(R.id.rom_type_layout);
        ImageView info2Icon = (ImageView) rootView.findViewById(R.id.info_icon2);

        firmwareLabel = (TextView) rootView.findViewById(R.id.firmware_label);
        versionText = (TextView) rootView.findViewById(R.id.watch_version);
        factoryResetText = (TextView) rootView.findViewById(R.id.watch_factory_reset);

        infoIcon2 = (ImageView) rootView.findViewById(R.id.info_icon3);
        firmwareRow = (RelativeLayout) rootView.findViewById(R.id.firmware_row);
        updateBadge = (ImageView) rootView.findViewById(R.id.update_badge);

        TextView appVersionText = (TextView) rootView.findViewById(R.id.app_version);
        //App version
        try {
            // Looks up this app's own package. The version is shown as name(code), for example
            // 3.2(45); the exception is only logged and the field is left unchanged.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionText.setText(pinfo.versionName + "(" + pinfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Shows the stored firmware version first. For SS01, MM01 and MM02 it is overwritten
        // further down from BleDeviceInfo.
        String fwVersion = MeizuPreferences.getInstance(getContext()).getFirmwareVersion();
        versionText.setText(fwVersion);
        // Only this model shows the info and ROM-type rows and compares the watch version against
        // targetVersion. If MSettings has no instance, the badge and label keep their layout
        // defaults.
        if (DialogUtils.getDeviceType(getActivity()) == DeviceModel.MEIZU) {

            infoLayout.setVisibility(View.VISIBLE);
            infoIcon.setVisibility(View.VISIBLE);

            romTypeLayout.setVisibility(View.VISIBLE);
            info2Icon.setVisibility(View.VISIBLE);

            MSettings mSettings = MSettings.getInstance();
            if (mSettings != null) {
                // getWatchVersion is parsed as a long. A value of 10840 shows the badge and the
                // update label, while 10841 or more hides it.
                if (Long.valueOf(mSettings.getWatchVersion()) < targetVersion) {
                    updateBadge.setVisibility(View.VISIBLE);
                    firmwareLabel.setText("Firmware Update");

                } else {
                    updateBadge.setVisibility(View.GONE);
                    firmwareLabel.setText("Firmware Version");

                }
            }
        } else {
            romTypeLayout.setVisibility(View.GONE);
            info2Icon.setVisibility(View.GONE);

            infoLayout.setVisibility(View.GONE);
            infoIcon.setVisibility(View.GONE);
        }
        // The firmware row behaves differently per model. The MSettings-backed watch goes to an
        // OTA dialog, SS01 goes to the charging check before DFU, and the MM01 and MM02 branches
        // do nothing.
        firmwareRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the selected model from AppPreferences here, while the rest of the method
                // uses DialogUtils.getDeviceType.
                if (AppPreferences.getInstance(getContext()).getSelectedDeviceModel().equals(DeviceModel.MEIZU)) {

                    if (WatchManagerProxy.getConnectState()
                            .equals(ConnectState.AUTHED)) {

                        String fv = MeizuPreferences.getInstance(getContext()).getFirmwareVersion();
                        // throws if the stored firmware version is not numeric
                        Long.parseLong(fv);

                        MSettings mSettings = MSettings.getInstance();
                        if (mSettings != null) {
                            // Same threshold as in the badge check. Below it, a dialog offers the
                            // update with action firmware_update; otherwise a dialog with an empty
                            // action only informs and closes.
                            if (Long.valueOf(mSettings.getWatchVersion()) < targetVersion) {
                                if (WatchManagerProxy.getConnectState()
                                        .equals(ConnectState.AUTHED)) {

                                    showAlertDialog(getActivity(), getString(R.string.firmware_update_pop) + " " + targetVersion, "OK", "firmware_update");
                                } else {
                                    makeToast(getString(R.string.ota_fw_update_not_connect_watch), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {

                                showAlertDialog(getActivity(), getString(R.string.uptodateversion) + " " + targetVersion, "OK", "");

                            }
                        } else {
                            makeToast(getString(R.string.unableget_version), Toast.LENGTH_SHORT)
                                    .show();
                        }

                    } else {
                        makeToast(R.string.ota_fw_update_not_connect_watch, Toast.LENGTH_SHORT).show();
                    }
                } else if (DialogUtils.getDeviceType(context) == DeviceModel.SS01) {
                    // The version string comes from the last saved BleDeviceInfo, and
                    // VersionParser splits it into major and minor numbers.
                    String deviceSwVersion = BleDeviceInfo.getSaved(context).getFirmwareVersion();
                    Version deviceVersion = VersionParser.parseVersion(deviceSwVersion);
                    // Update is needed below 2.26. For example 1.40 (major 1) and 2.25 (minor 25)
                    // qualify, while 2.26 and 3.0 do not, so the click does nothing for them.
                    if (deviceVersion.getMajor() < 2 ||
                            (deviceVersion.getMajor() == 2 && deviceVersion.getMinor() < 26)) {
                        // Connection is checked by comparing the cached manager's state name
                        // case-insensitively with the CONNECTED constant's name.
                        if (WatchManager.getCachedInstance().getConnectStateName().
                                equalsIgnoreCase(BleState.CONNECTED.toString())) {
                            // Ignores repeat taps while a charging query is outstanding, so only
                            // one query is posted per 10 seconds or per reply.
                            if (!chargeCheckPending) {
                                chargeCheckPending = true;
                                Handler h = new Handler();
                                // Clears the flag after 10 seconds even if no reply arrives, so
                                // the user can tap again.
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chargeCheckPending = false;
                                    }
                                }, 10 * 1000);
                                // The reply arrives as a ToggleState event and is handled by
                                // OnDeviceIsChargingResponseRecieved.
                                CalibrationCommand command = new CalibrationCommand(CalibrationAction.IS_CHARGING);
                                EventBus.getDefault().post(command);
                            }
                        } else {
                            makeToast(R.string.ota_fw_update_not_connect_watch, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (DialogUtils.getDeviceType(context) == DeviceModel.MM01) {
                } else if (DialogUtils.getDeviceType(context) == DeviceModel.MM02) {
                }
            }
        });

        MSettings mSettings = MSettings.getInstance();
        if (DialogUtils.getDeviceType(context) == DeviceModel.MEIZU) {
            // Each field falls back to an empty string when MSettings has no instance or the value
            // is empty.
            macText.setText(mSettings != null
                    && !AppUtils.isEmptyString(mSettings.getBindWatchMac()) ? mSettings
                    .getBindWatchMac() : "");
            modelText.setText("Nimbus 90099");
            serialText.setText(mSettings != null && !AppUtils.isEmptyString(mSettings.getWatchSN()) ? mSettings.getWatchSN() : "");
            hwVersionText.setText(mSettings != null ? "" + mSettings.getWatchHWVersion() : "");
            romTypeText.setText(mSettings != null ? "" + mSettings.getWatchRomType() : "");

            serialText.setText(MeizuPreferences.getInstance(getContext()).getWatchSerialNumber());
            // Factory reset is offered only for this model and only while the watch is AUTHED. The
            // confirmation dialog's button calls performFactoryReset.
            factoryResetText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (AppPreferences.getInstance(getContext()).getSelectedDeviceModel().equals(DeviceModel.MEIZU)) {
                        if (WatchManagerProxy.getConnectState().equals(
                                ConnectState.AUTHED)) {

                            showActionDialog(getActivity(), getString(R.string.factory_reset_pop), getString(R.string.okay), "factory_reset");

                        } else {
                            makeToast(R.string.ota_fw_update_not_connect_watch, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else if (DialogUtils.getDeviceType(context) == DeviceModel.SS01 ||
                DialogUtils.getDeviceType(context) == DeviceModel.MM01 ||
                DialogUtils.getDeviceType(context) == DeviceModel.MM02) {

            // If no device info has been saved, the fields keep the values set earlier and the
            // factory-reset row stays visible.
            BleDeviceInfo deviceInfo = BleDeviceInfo.getSaved(context);
            if (deviceInfo != null) {
                macText.setText(PreferenceStore.getInstance(context).getBleMacAddress());
                modelText.setText(deviceInfo.getModelNumber());
                serialText.setText(deviceInfo.getSerialNumber());
                hwVersionText.setText(deviceInfo.getHardwareVersion());
                versionText.setText(deviceInfo.getFirmwareVersion());
                if (DialogUtils.getDeviceType(context) == DeviceModel.MM01) {
                    if (BleDeviceInfo.getSaved(context).getFirmwareVersion().equalsIgnoreCase("v1.09.00")) {
                        updateBadge.setVisibility(View.GONE);
                    } else {
                        updateBadge.setVisibility(View.GONE);
                    }
                } else if (DialogUtils.getDeviceType(context) == DeviceModel.SS01) {
                    String deviceSwVersion = BleDeviceInfo.getSaved(context).getFirmwareVersion();
                    Version deviceVersion = VersionParser.parseVersion(deviceSwVersion);
                    // Same 2.26 threshold as the click handler, so the badge appears exactly when
                    // tapping the row would start the charging check.
                    if (deviceVersion.getMajor() < 2 || (deviceVersion.getMajor() == 2 && deviceVersion.getMinor() < 26)) {
                        //show warning
                        updateBadge.setVisibility(View.VISIBLE);
                    } else {
                        updateBadge.setVisibility(View.GONE);
                    }
                } else if (DialogUtils.getDeviceType(context) == DeviceModel.MM02) {
                    if (BleDeviceInfo.getSaved(context).getFirmwareVersion().equalsIgnoreCase("v1.11.00")) {
                        updateBadge.setVisibility(View.GONE);
                    } else {
                        updateBadge.setVisibility(View.GONE);
                    }
                }
                // BLE models hide the factory-reset row and its icon, since that action is only
                // wired for the other model.
                infoIcon2.setVisibility(View.GONE);
                factoryResetText.setVisibility(View.GONE);
            }
        }
        actionText = (TextView) rootView.findViewById(R.id.calibration_text);
        // Calibration is delegated to the host activity when it implements ActionListener;
        // otherwise the tap does nothing.
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onActionRequested();
                }
            }
        });
    }

    @Override
    public void onOtaProgress(WatchOtaProgressEvent event) {

        // Clamps progress to the range 0 to 100, so -5 becomes 0 and 130 becomes 100 before it
        // reaches the dialog.
        int progress = event.progress;
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        // Status 2 moves the bar, 4 closes the dialog and reports success, and 5 reports failure;
        // any other status is ignored.
        switch (event.status) {
            case 2:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
                break;
            // On success, the badge and label switch to the up-to-date state, and the stored and
            // shown version become targetVersion only when MSettings has an instance.
            case 4:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showAlertDialog(getActivity(), "Firmware Version " + targetVersion + " \n successfully updated", "OK", "");
                updateBadge.setVisibility(View.GONE);
                firmwareLabel.setText("Firmware Version");
                if (MSettings.getInstance() != null) {
                    MeizuPreferences.getInstance(getContext()).setFirmwareVersion(String.valueOf(targetVersion));
                    versionText.setText(String.valueOf(targetVersion));
                }
                break;
            case 5:
                //出错弹框
                showAlertDialog(getActivity(), "Firmware Version " + targetVersion + " \n update failed", "RETRY", "firmware_update");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the custom_popup layout with a title, a close icon and one action button. The action
     * name picks what the button runs after dismissing: firmware_update, factory_reset, or, for
     * any other value, nothing.
     */
    public void showAlertDialog(final Activity activity, final String title, final String buttonText, String actionName) {

        final String action = actionName;
        View view = View.inflate(activity, R.layout.custom_popup, null);

        TextView firmware_version_id = (TextView) view.findViewById(R.id.firmware_version);
        firmware_version_id.setText(title);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);


        final AlertDialog alertDialog;
        // When the activity is finishing, no dialog is shown and the listeners below still get
        // attached to the unshown view, guarded by the null check.
        if (!activity.isFinishing()) {
            alertDialog = builder.show();
            if (alertDialog.getWindow() != null)
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else {
            alertDialog = null;
        }

        ImageView closeDialogButton = (ImageView) view.findViewById(R.id.close_dialog);
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        Button dialogActionBtn = (Button) view.findViewById(R.id.dialog_action);
        dialogActionBtn.setText(buttonText);

        dialogActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Compared case-insensitively. An empty action, as used for the info dialogs,
                // matches neither branch.
                if (action.equalsIgnoreCase("firmware_update")) {
                    startFirmwareUpdate();
                } else if (action.equalsIgnoreCase("factory_reset")) {
                    performFactoryReset();
                }
            }
        });
    }

    /**
     * Works like showAlertDialog but inflates common_error_view; it is used for the factory-reset
     * confirmation.
     */
    public void showActionDialog(final Activity activity, String firmwareUpdate, String buttonText, String actionName) {


        final String action = actionName;
        View view = View.inflate(activity, R.layout.common_error_view, null);

        TextView firmwareVersion = (TextView) view.findViewById(R.id.firmware_version);
        firmwareVersion.setText(firmwareUpdate);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);


        final AlertDialog dialog;
        if (!activity.isFinishing()) {
            dialog = builder.show();
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else {
            dialog = null;
        }

        ImageView closeDialog = (ImageView) view.findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        Button dialogActionBtn = (Button) view.findViewById(R.id.dialog_action);
        dialogActionBtn.setText(buttonText);

        dialogActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (action.equalsIgnoreCase("firmware_update")) {
                    startFirmwareUpdate();
                } else if (action.equalsIgnoreCase("factory_reset")) {
                    performFactoryReset();
                }
            }
        });
    }

    /**
     * The factory-reset listener is set before restoreFactory so the completion callback is in
     * place when the command is sent.
     */
    private void performFactoryReset() {
        otaManager = WatchManager.getInstance(getContext());
        otaManager.registerEventBus();
        otaManager.setFactoryResetListener(factoryResetCallback);
        otaManager.restoreFactory();
    }

    /**
     * Builds a non-cancelable horizontal progress dialog. The listener and EventBus registration
     * are set before startOta so the first progress events reach onOtaProgress.
     */
    private void startFirmwareUpdate() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.firmware_updating));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);

        otaManager = WatchManager.getInstance(getContext());
        otaManager.setOtaListener(this);
        otaManager.registerEventBus();

        otaManager.startOta();
        // The dialog is shown after startOta, and only if the activity is still present, so later
        // progress updates are skipped when it is not showing.
        if (getActivity() != null && !getActivity().isFinishing())
            progressDialog.show();
    }

    /**
     * Reply to the IS_CHARGING query. It clears the debounce flag, then either starts the backup
     * step, asks the user to charge, or opens the charging screen when the watch is not charging.
     */
    @Subscribe
    public void OnDeviceIsChargingResponseRecieved(ToggleState toggleState) {
        chargeCheckPending = false;
        if (toggleState.isEnabled()) {
            // Uses the battery level from the saved device info and needs at least 25, so 25
            // proceeds and 24 only shows the charge toast.
            if (BleDeviceInfo.getSaved(context).getBatteryLevel() >= 25) {
                // Reuses an existing dialog, for example one left from an earlier attempt, rather
                // than creating a second one.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                }
                progressDialog.setMessage(getString(R.string.backup_data));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Posting EnabledFlag starts the backup, whose completion comes back as a
                // SwitchState to OnDataBackUpCompleted.
                EnabledFlag enabledFlag = new EnabledFlag();
                EventBus.getDefault().post(enabledFlag);
            } else {
                showToast();
            }
        } else {
            openChargeActivity();
        }
    }

    private View.OnClickListener calibrationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent calibrationIntent = new Intent(context, SS01CalibrationActivity.class);
            startActivity(calibrationIntent);
            calibrationDialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * Opens the DFU screen for the current model. Only SS01 uses startActivityForResult, with
     * request code 1, which onActivityResult checks.
     */
    private void startDfu() {
        if (DialogUtils.getDeviceType(context) == DeviceModel.SS01) {
            Intent dfuIntent = new Intent(context, DFUActivity.class);
            startActivityForResult(dfuIntent, 1);
        } else if (DialogUtils.getDeviceType(context) == DeviceModel.MM01) {
            Intent intent = new Intent(context, com.renvaria.mm01.dfu.activities.DFUActivity.class);
            startActivity(intent);
        } else if (DialogUtils.getDeviceType(context) == DeviceModel.MM02) {
            Intent intent = new Intent(context, com.renvaria.mm02.dfu.activities.DFUActivity.class);
            startActivity(intent);

        }
    }

    private void showToast() {
        Toast.makeText(context, getString(R.string.charge_watch_toast), Toast.LENGTH_SHORT).show();
    }

    private void openChargeActivity() {
        Intent connectIntent = new Intent(getActivity(), ActivityConnectToCharge.class);
        startActivity(connectIntent);
    }

    /**
     * Ends the backup step by closing its progress dialog. DFU starts only when the reported state
     * is disabled.
     */
    @Subscribe
    public void OnDataBackUpCompleted(SwitchState switchState) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!switchState.isEnabled()) {

            startDfu();
        }
    }

    /**
     * The host activity becomes the listener only if it implements ActionListener; otherwise
     * listener stays null and calibration taps are ignored.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActionListener) {
            this.listener = (ActionListener) context;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the SS01 DFU launch. On success it records the update flag in
        // preferences and closes the host activity.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            PreferenceUtils.saveValue(getActivity(), CloveCommonPreferenceKey.IS_FIRMWARE_UPDATE_SUCCESS, true);
            getActivity().finish();
        }
    }

    /**
     * Implemented by the host activity to handle the calibration tap from this screen.
     */
    public interface ActionListener {
        void onActionRequested();
    }

}
