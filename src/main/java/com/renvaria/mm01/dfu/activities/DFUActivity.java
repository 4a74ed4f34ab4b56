/*
 * Runs a firmware update of the connected device over Bluetooth with the Nordic DFU library, using
 * a package bundled in the app's assets. onCreate first compares the reported hardware and
 * firmware versions; a device already on the bundled version gets the up-to-date layout, and setup
 * stops there. Otherwise onCreate records the connected device, copies the package to storage,
 * creates the progress dialog and registers the progress listener. Tapping update stops the app's
 * BLE service, shows the dialog and starts the DFU service seven seconds later. The listener's
 * callbacks mirror progress in the UI and start the BLE service again when the update ends.
 */
package com.renvaria.mm01.dfu.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.entities.BleDeviceInfo;
import lanvivel.commons.model.entities.StopService;

import com.renvaria.mm01.bluetooth.MM01BluetoothHandlerService;
import com.renvaria.mm01.dfu.service.DfuService;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import org.greenrobot.eventbus.EventBus;

public class DFUActivity extends CloveBaseActivity {

    public TextView statusText;
    public ProgressBar progressBar;
    ImageView tickImage;
    TextView versionText;
    RelativeLayout upToDateLayout;
    RelativeLayout newFirmwareLayout;
    ProgressDialog progressDialog;
    /**
     * Chooses between the delayed and immediate paths in onDfuCompleted and between the two
     * branches in onError.
     */
    private boolean finishOnComplete;
    private String errorMessage;
    private BluetoothDevice device;
    private String zipPath;
    private boolean transferDone;
    private Handler handler = new Handler();

    public void OnUpdateFirmwareClicked(View view) {
        // Acts only when onCreate prepared the package path and found a connected device; after
        // the up-to-date early return, device stays null and a tap does nothing.
        if (!AppUtils.isEmptyString(zipPath) && device != null) {
            // The BLE service is told to stop first so the DFU library can make its own connection
            // to the device.
            stopBleService();
            // The dialog is created before the listener is registered and reused on later clicks.
            // Making it non-cancelable keeps it up for the whole update.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getResources().getString(R.string.dfu_status_connecting));
            }
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                progressDialog.show();
            }

            // give the BLE service time to release the device before starting DFU
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDfu();
                }
            }, 7000);


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        bindViews();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.firmware_update));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Both versions must be reported. Hardware v2 or v3 running v1.09.00 counts as current,
        // compared ignoring case, so "V3" with "V1.09.00" also matches. Any other combination
        // falls through to offer the update.
        if (!AppUtils.isEmptyString(BleDeviceInfo.getInstance().getFirmwareVersion()) && !AppUtils.isEmptyString(BleDeviceInfo.getInstance().getHardwareVersion())) {
            if (BleDeviceInfo.getInstance().getHardwareVersion().equalsIgnoreCase("v2") && BleDeviceInfo.getInstance().getFirmwareVersion().equalsIgnoreCase("v1.09.00")) {
                showUpToDate();
                return;
            } else if (BleDeviceInfo.getInstance().getHardwareVersion().equalsIgnoreCase("v3") && BleDeviceInfo.getInstance().getFirmwareVersion().equalsIgnoreCase("v1.09.00")) {
                showUpToDate();
                return;
            }

        }
        // The device is read once from the service's static field; if nothing is connected at this
        // moment it stays null, and the update button has no effect.
        device = MM01BluetoothHandlerService.connectedDevice;
        versionText.setText("v1.09.00");

        // Copies the bundled package out of assets so the DFU library can read it from a file
        // path.
        zipPath = AppUtils.copyAssetToStorage("Octane_1759_v0.3_v1.09.00.zip", this).getAbsolutePath();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dfu_status_connecting));

        // Registration ties the progress callbacks to this activity until onDestroy unregisters
        // them.
        DfuServiceListenerHelper.registerProgressListener(this, progressListener);
    }

    private void bindViews() {
        statusText = (TextView) findViewById(R.id.dfu_per);
        progressBar = (ProgressBar) findViewById(R.id.dfu_progress);
        tickImage = (ImageView) findViewById(R.id.tick_animate);
        versionText = (TextView) findViewById(R.id.version);
        upToDateLayout = (RelativeLayout) findViewById(R.id.firmware_up_to_date_layout);
        newFirmwareLayout = (RelativeLayout) findViewById(R.id.new_firmware_available_layout);

        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnUpdateFirmwareClicked(v);
            }
        });
    }

    /**
     * Shows the up-to-date panel and hides the new-firmware panel; used both for a device that is
     * already current and after a successful transfer.
     */
    private void showUpToDate() {
        upToDateLayout.setVisibility(View.VISIBLE);
        newFirmwareLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void startDfu() {

        // Requires a non-null device, which OnUpdateFirmwareClicked checks. The bond is not kept
        // after the update, and DFU is not forced. The device sends a packet receipt notification
        // after every 12 packets, and buttonless switching into DFU mode is allowed on Secure DFU.
        final DfuServiceInitiator initiator = new DfuServiceInitiator(device.getAddress())
                .setDeviceName(device.getName())
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(true)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // From Android 8.0, notifications need a channel, and the DFU service shows a notification
        // while it runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }

        // No content URI is given, so the library reads the package from the file path copied in
        // onCreate.
        initiator.setZip(null, zipPath);

        initiator.start(this, DfuService.class);
    }

    /**
     * Every callback updates both the inline status and the dialog title. They rely on
     * progressDialog existing, which holds because onCreate creates it before registering this
     * listener.
     */
    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {

            progressBar.setIndeterminate(true);
            progressDialog.setTitle(getResources().getString(R.string.dfu_status_connecting));
            statusText.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            progressDialog.setTitle(getResources().getString(R.string.dfu_status_starting));
            statusText.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            progressDialog.setTitle(getResources().getString(R.string.dfu_status_switching_to_dfu));
            statusText.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // Once real percentages arrive, the bar switches to determinate mode. For example,
            // percent 42 sets the bar to 42 and fills 42 into the uploading string for both the
            // dialog title and the status text.
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
            progressDialog.setTitle(getResources().getString(R.string.dfu_uploading_percentage, percent));
            statusText.setText(getString(R.string.dfu_uploading_percentage, percent));

        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            progressDialog.setTitle(getResources().getString(R.string.dfu_status_validating));
            statusText.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            progressBar.setIndeterminate(true);
            progressDialog.setTitle(getResources().getString(R.string.dfu_status_disconnecting));
            statusText.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            statusText.setText(R.string.dfu_status_completed);
            progressDialog.dismiss();
            // With finishOnComplete set, the success steps and the cancel of notification id 283
            // run 200 ms later; otherwise transferDone is set and success handling runs at once.
            if (finishOnComplete) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTransferSuccess();
                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);

            } else {
                transferDone = true;
                onTransferSuccess();
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {

            // On abort, the BLE service is started again right away, while the cancel toast and
            // the notification removal wait 200 ms.
            statusText.setText(R.string.dfu_status_aborted);
            progressDialog.dismiss();
            startBleService();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTransferCanceled();
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }
            }, 200);


        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {

            // Every error dismisses the dialog, starts the BLE service again and shows the
            // library's message in a toast; the second branch also keeps the message in
            // errorMessage.
            progressDialog.dismiss();
            startBleService();
            if (finishOnComplete) {
                showError(message);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);


            } else {
                errorMessage = message;
                showError(message);
            }
        }
    };

    public void stopBleService() {
        Intent service = new Intent(getApplicationContext(), MM01BluetoothHandlerService.class);
        // Stopping is requested by posting a StopService event on the default EventBus for
        // subscribers to act on.
        EventBus.getDefault().post(new StopService());
    }

    public void startBleService() {
        Intent serviceIntent = new Intent(this, MM01BluetoothHandlerService.class);
        // Starts the BLE handler service again once an update has ended in success, abort or
        // error.
        startService(serviceIntent);
    }

    private void showError(final String error) {

        // The library's message is appended straight after the fixed prefix.
        Toast.makeText(this, "Error occured" + error, Toast.LENGTH_SHORT).show();
    }

    private void onTransferSuccess() {

        showUpToDate();
        Toast.makeText(this, "Transfer completed", Toast.LENGTH_SHORT).show();
        startBleService();
        // The activity closes 5 seconds after success, leaving the up-to-date panel and the toast
        // visible in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);


    }

    private void onTransferCanceled() {
        // Only shows a toast; the BLE service was already started again by onDfuAborted.
        Toast.makeText(this, "Upload canceled", Toast.LENGTH_SHORT).show();
    }

}
