/*
 * Updates the watch firmware over Bluetooth through the Nordic DFU library. onCreate shows the
 * up-to-date panel and stops when the watch reports firmware v2.26.00 on hardware v2 or v3.
 * Otherwise it copies the bundled firmware zip to storage, remembers its path and the connected
 * device, and registers the progress listener. Tapping update posts a StopService event, shows the
 * progress dialog and starts DfuService seven seconds later. The listener then drives the dialog,
 * bar and percentage text until completion, abort or error, and completion finishes the screen
 * after five seconds.
 */
package renvaria.com.ss01.dfu.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.model.entities.BleDeviceInfo;
import lanvivel.commons.model.entities.StopService;

import renvaria.com.ss01.bluetooth.SS01BluetoothHandlerService;
import renvaria.com.ss01.dfu.service.DfuService;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import unnamed.AppUtils;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import com.renvaria.android.titanconnected.R;
import org.greenrobot.eventbus.EventBus;

public class DFUActivity extends AppCompatActivity{

  private Handler handler = new Handler();
  private String firmwarePath;
  /**
   * Read by the completion and error callbacks to choose the delayed, notification-cancelling path
   * over the immediate one.
   */
  private boolean inBackground;
  /**
   * Set only when DFU completes while inBackground is false.
   */
  private boolean dfuCompleted;
  /**
   * Holds the message of an error received while inBackground is false.
   */
  private String pendingError;
  /**
   * Copied from the handler service's connected device in onCreate; stays null if onCreate
   * returned early or no watch was connected.
   */
  private BluetoothDevice bluetoothDevice;
  public TextView percentText;
  public ProgressBar progressBar;
  TextView versionText;
  RelativeLayout firmwareUpToDateLayout;
  RelativeLayout newFirmwareLayout;
  ProgressDialog progressDialog;
  ImageView tickImage;

  /**
   * Does nothing while no firmware file was prepared. That is the case when onCreate returned
   * early for an up-to-date watch. It also does nothing when no watch was connected as the screen
   * opened.
   */
  public void OnUpdateFirmwareClicked(View view) {
    if (!AppUtils.isEmptyString(firmwarePath) && bluetoothDevice != null) {
      // Posts a StopService event on the event bus before DFU is started.
      stopBleService();
      // The dialog is created before the listener is registered and reused on repeated taps. Only
      // the non-cancelable flags are set every time.
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setTitle(getResources().getString(R.string.dfu_status_connecting));
      }
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);

      // A dialog is not shown on a window that is already closing.
      if (!isFinishing()) {
        progressDialog.show();
      }

      // Each tap schedules its own start seven seconds later, so repeated taps schedule repeated
      // DFU starts.
      new Handler(getMainLooper()).postDelayed(new Runnable() {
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

    findViews();
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.firmware_update));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // Both versions must be known; if either is empty the screen goes on to offer the update.
    if ((!AppUtils.isEmptyString(BleDeviceInfo.getInstance().getFirmwareVersion())) && (!AppUtils.isEmptyString(BleDeviceInfo.getInstance().getHardwareVersion()))) {
      String hardwareVersion = BleDeviceInfo.getInstance().getHardwareVersion();
      String firmwareVersion = BleDeviceInfo.getInstance().getFirmwareVersion();

      // Example: hardware "V3" with firmware "v2.26.00" matches case-insensitively and shows the
      // up-to-date panel, while hardware "v1" with the same firmware falls through to the update
      // path.
      if (hardwareVersion.equalsIgnoreCase("v2") && firmwareVersion.equalsIgnoreCase("v2.26.00")) {
        showUpToDateLayout();
        // Returning leaves firmwarePath and bluetoothDevice unset and registers no listener.
        return;
      } else if (hardwareVersion.equalsIgnoreCase("v3") && firmwareVersion.equalsIgnoreCase("v2.26.00")) {
        showUpToDateLayout();
        return;
      }
    }


    bluetoothDevice = SS01BluetoothHandlerService.connectedDevice;
    // The shown version is fixed text matching the bundled zip, not read from the file.
    versionText.setText("v2.26.00");
    // The zip is copied out of the assets because the DFU initiator is given a file path.
    File file = AppUtils.copyAssetToStorage("Titan_1785_v3.0_v2.26.00.zip", this);
    firmwarePath = file.getAbsolutePath();

    // Created here so progress callbacks have a dialog to update; OnUpdateFirmwareClicked reuses
    // it.
    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setIndeterminate(false);
    progressDialog.setTitle(getResources().getString(R.string.dfu_status_connecting));

    // Only reached on the update path; onDestroy unregisters it.
    DfuServiceListenerHelper.registerProgressListener(this, progressListener);
  }

  private void findViews() {
    percentText = findViewById(R.id.dfu_per);
    progressBar = findViewById(R.id.dfu_progress);
    tickImage = findViewById(R.id.tick_animate);
    versionText = findViewById(R.id.version);
    firmwareUpToDateLayout = findViewById(R.id.firmware_up_to_date_layout);
    newFirmwareLayout = findViewById(R.id.new_firmware_available_layout);
    findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        OnUpdateFirmwareClicked(v);
      }
    });
  }

  private void showUpToDateLayout() {
    firmwareUpToDateLayout.setVisibility(View.VISIBLE);
    newFirmwareLayout.setVisibility(View.GONE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
  }

  @Override
  public void onBackPressed() {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home is routed to the empty onBackPressed; the returned value still comes from the
    // superclass.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Each stage callback writes its status to the dialog title, progress bar and percentage text.
   * They rely on the views and progressDialog existing, which holds once onCreate has reached
   * registration.
   */
  private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {

    @Override
    public void onDeviceConnecting(final String deviceAddress) {
      // Stage callbacks make the bar indeterminate because no percentage is known yet;
      // onProgressChanged switches it back.
      progressBar.setIndeterminate(true);
      progressDialog.setTitle(getResources().getString(R.string.dfu_status_connecting));
      percentText.setText(R.string.dfu_status_connecting);
    }

    @Override
    public void onDfuProcessStarting(final String deviceAddress) {
      progressBar.setIndeterminate(true);
      progressDialog.setTitle(getResources().getString(R.string.dfu_status_starting));
      percentText.setText(R.string.dfu_status_starting);
    }

    @Override
    public void onEnablingDfuMode(final String deviceAddress) {
      progressBar.setIndeterminate(true);
      progressDialog.setTitle(getResources().getString(R.string.dfu_status_switching_to_dfu));
      percentText.setText(R.string.dfu_status_switching_to_dfu);
    }

    @Override
    public void onFirmwareValidating(final String deviceAddress) {
      progressBar.setIndeterminate(true);
      progressDialog.setTitle(getResources().getString(R.string.dfu_status_validating));
      percentText.setText(R.string.dfu_status_validating);
    }

    @Override
    public void onDeviceDisconnecting(final String deviceAddress) {
      progressBar.setIndeterminate(true);
      progressDialog.setTitle(getResources().getString(R.string.dfu_status_disconnecting));
      percentText.setText(R.string.dfu_status_disconnecting);
    }

    @Override
    public void onDfuCompleted(final String deviceAddress) {
      percentText.setText(R.string.dfu_status_completed);
      progressDialog.dismiss();

      // With inBackground set, completion handling and cancelling the DFU notification wait 200
      // ms. Otherwise completion is recorded and handled at once, and the notification is left
      // alone.
      if (inBackground) {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            onTransferCompleted();
            final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(DfuService.NOTIFICATION_ID);
          }
        }, 200);
      } else {
        dfuCompleted = true;
        onTransferCompleted();
      }
    }

    @Override
    public void onDfuAborted(final String deviceAddress) {
      percentText.setText(R.string.dfu_status_aborted);
      progressDialog.dismiss();
      // Abort always takes the delayed path, showing a toast and cancelling the DFU notification
      // after 200 ms.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          onUploadCanceled();

          final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          manager.cancel(DfuService.NOTIFICATION_ID);
        }
      }, 200);
    }

    @Override
    public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed,
                                  final int currentPart, final int partsTotal) {
      progressBar.setIndeterminate(false);
      progressBar.setProgress(percent);
      progressDialog.setTitle(getResources().getString(R.string.dfu_status_uploading));
      // The library reports percent from 0 to 100, which matches the default maximum of both the
      // bar and the dialog.
      progressDialog.setProgress(percent);

      //Setting percentage
      percentText.setText(getString(R.string.dfu_uploading_percentage, percent));

    }

    @Override
    public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
      progressDialog.dismiss();
      // Both branches show the error toast; only the inBackground branch cancels the notification,
      // and only the other one stores pendingError.
      if (inBackground) {
        showError(message);

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(DfuService.NOTIFICATION_ID);
          }
        }, 200);
      } else {
        pendingError = message;
        showError(message);
      }
    }
  };

  public void startDfu() {

    // Targets the connected watch by address with packet receipt notifications every 12 packets
    // and no bond kept. In the shown code it runs only from the delayed runnable, after
    // bluetoothDevice was checked for null.
    final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
        .setDeviceName(bluetoothDevice.getName())
        .setKeepBond(false)
        .setForceDfu(false)
        .setPacketsReceiptNotificationsEnabled(true)
        .setPacketsReceiptNotificationsValue(12)
        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);


    // Notification channels exist from Android 8.0 (API 26), and the DFU service's progress
    // notification needs one there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      DfuServiceInitiator.createDfuNotificationChannel(this);
    }

    // The firmware is read from the file path, not from a stream URI
    final Uri fileStreamUri = null;

    starter.setZip(fileStreamUri, firmwarePath);

    starter.start(this, DfuService.class);
  }

  public void stopBleService(){
    new Intent(getApplicationContext(), SS01BluetoothHandlerService.class);
    // Posts StopService on the event bus; stopping the service is left to its subscribers.
    EventBus.getDefault().post(new StopService());
  }

  /**
   * Shows an error message.
   *
   * @param message the error message
   */
  private void showError(final String message) {
    // The message follows the fixed text directly, with no separator.
    Toast.makeText(this, "Error occured" + message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Called when Upload is done
   */
  private void onTransferCompleted() {
    newFirmwareLayout.setVisibility(View.GONE);
    firmwareUpToDateLayout.setVisibility(View.VISIBLE);
    Toast.makeText(this, "Transfer completed", Toast.LENGTH_SHORT).show();
    // Five seconds after the panel switches, the success flag is saved and the screen is finished.
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        PreferenceUtils.saveValue(DFUActivity.this, CloveCommonPreferenceKey.IS_FIRMWARE_UPDATE_SUCCESS, true);
        finish();
      }
    }, 5000);
  }

  /**
   * Called when Upload was canceled
   */
  private void onUploadCanceled() {
    Toast.makeText(this, "Upload canceled", Toast.LENGTH_SHORT).show();
  }

}
