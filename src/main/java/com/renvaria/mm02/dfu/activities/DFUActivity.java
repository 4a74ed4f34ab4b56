/*
 * Offers a firmware update for the connected watch and runs it with the Nordic DFU library.
 * onCreate compares the reported hardware and firmware versions with the bundled release. On a
 * match it shows the up-to-date layout and stops there. Otherwise it copies the bundled zip to
 * storage, builds a progress dialog and registers a DFU progress listener. The update button shows
 * that dialog, and seven seconds later startDfu hands the zip and the device to DfuService.
 * Listener callbacks then drive the bar, the label and the dialog title until completion, abort or
 * error.
 */
package com.renvaria.mm02.dfu.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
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

import com.renvaria.mm02.bluetooth.MM02BluetoothHandlerService;
import com.renvaria.mm02.dfu.service.DfuService;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;

public class DFUActivity extends CloveBaseActivity {

	/**
	 * Taken from the service's connectedDevice in onCreate, and read again in startDfu if it is
	 * still null.
	 */
	private BluetoothDevice bluetoothDevice;
	public TextView percentText;
	public ProgressBar progressBar;
	private boolean autoRestart;
	private String errorMessage;
	private boolean transferCompleted;
	ImageView tickImage;
	ProgressDialog progressDialog;
	TextView versionText;
	RelativeLayout upToDateLayout, newFirmwareLayout;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dfu);

		bindViews();

		// The action bar can be absent, depending on the theme, so the title and up button are set
		// only when it exists.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.firmware_update));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// Both versions must be non-empty before comparing; otherwise the update screen is
		// offered. Example: hardware "V3" with firmware "v1.11.00" matches case-insensitively, so
		// onCreate returns early, with no zip copied, no dialog built and no listener registered.
		if(!AppUtils.isEmptyString(BleDeviceInfo.getInstance().getFirmwareVersion()) && !AppUtils.isEmptyString(BleDeviceInfo.getInstance().getHardwareVersion())){
			if(BleDeviceInfo.getInstance().getHardwareVersion().equalsIgnoreCase("v2") && BleDeviceInfo.getInstance().getFirmwareVersion().equalsIgnoreCase("v1.11.00")){
				showUpToDate();
				return;
			} else if(BleDeviceInfo.getInstance().getHardwareVersion().equalsIgnoreCase("v3") && BleDeviceInfo.getInstance().getFirmwareVersion().equalsIgnoreCase("v1.11.00")){
				showUpToDate();
				return;
			}
		}


		// May be null when nothing is connected; startDfu retries the lookup before giving up.
		bluetoothDevice = MM02BluetoothHandlerService.connectedDevice;

		// The shown version matches both the version compared above and the suffix of the bundled
		// zip's name.
		versionText.setText("v1.11.00");
		String fileName = "Octane_1760_v0.3_v1.11.00.zip";
		// Copies the bundled asset out to a real file, so that startDfu can pass the library a
		// plain file path.
		File file = AppUtils.copyAssetToStorage(fileName, this);
		firmwarePath = file.getAbsolutePath();


		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(R.string.dfu_status_connecting));

		// Callbacks from DfuService reach progressListener through this helper; onDestroy removes
		// the registration.
		DfuServiceListenerHelper.registerProgressListener(this, progressListener);

	}

	private void bindViews() {
		percentText = (TextView) findViewById(R.id.dfu_per);
		progressBar = (ProgressBar) findViewById(R.id.dfu_progress);
		tickImage = (ImageView) findViewById(R.id.tick_animate);
		versionText = (TextView) findViewById(R.id.version);
		upToDateLayout = (RelativeLayout) findViewById(R.id.firmware_up_to_date_layout);
		newFirmwareLayout = (RelativeLayout) findViewById(R.id.new_firmware_available_layout);

		findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnUpdateFirmwareClicked(view);
			}
		});
	}

	private void showUpToDate(){
		upToDateLayout.setVisibility(View.VISIBLE);
		newFirmwareLayout.setVisibility(View.GONE);
	}

	/**
	 * Also reached from the update button wired in bindViews. On the up-to-date path firmwarePath
	 * stays null, so the click does nothing.
	 */
	public void OnUpdateFirmwareClicked(View view){
		if(!AppUtils.isEmptyString(firmwarePath)){
			// Created before the listener is registered and reused afterwards. Progress callbacks
			// retitle it, and they assume it exists.
			if(progressDialog == null){
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(getResources().getString(R.string.dfu_status_connecting));
			}
			// The dialog cannot be dismissed, which keeps the user on this screen through the
			// 7-second wait and the whole upload.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			// Showing a dialog on a finishing activity can fail with a bad window token, so it is
			// skipped in that case; the DFU start is still scheduled.
			if (!isFinishing()) {
				progressDialog.show();
			}
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					startDfu();
				}
			}, 7000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow behaves like back, and the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Absolute path of the copied firmware zip. It is null until onCreate takes the update path.
	 */
	private String firmwarePath;

	public void startDfu() {

		// The device may have connected since onCreate, so the service's field is read again. If
		// it is still null, the dialog is dismissed and nothing is started.
		if (bluetoothDevice == null) {
			bluetoothDevice = MM02BluetoothHandlerService.connectedDevice;
		}
		if (bluetoothDevice == null) {
			progressDialog.dismiss();
			return;
		}

		// Keeps no bond, does not force DFU mode, and asks for a packet receipt notification after
		// every 12 packets. It also allows the buttonless switch into secure DFU.
		final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress()).setDeviceName(bluetoothDevice.getName()).setKeepBond(false)
				.setForceDfu(false).setPacketsReceiptNotificationsEnabled(true)
				.setPacketsReceiptNotificationsValue(12)
				.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);


		// A null URI makes the library use the file path instead.
		starter.setZip(null, firmwarePath);

		// The upload runs inside DfuService; progress comes back only through progressListener.
		starter.start(this, com.renvaria.mm02.dfu.service.DfuService.class);
	}

	/**
	 * Restarts the app's Bluetooth handler service once the watch has taken the new firmware.
	 */
	public  void startBluetoothService(){
		startService(new Intent(this, MM02BluetoothHandlerService.class));
	}

	private void onUploadCanceled() {
		Toast.makeText(this, "Upload canceled", Toast.LENGTH_SHORT).show();
	}

	private void showError(String message) {
		Toast.makeText(this, "Error occured" + message,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Switches to the up-to-date layout, restarts the Bluetooth service and closes the screen
	 * after 5 seconds.
	 */
	private void onTransferCompleted() {
		showUpToDate();
		Toast.makeText(this, "Transfer completed", Toast.LENGTH_SHORT).show();
		startBluetoothService();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 5000);
	}


	/**
	 * Every callback writes to progressDialog, so it is created in onCreate before this listener is
	 * registered.
	 */
	private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
		@Override
		public void onDeviceConnecting(final String deviceAddress) {
			// Stages without a byte count use an indeterminate bar. Each stage callback writes the
			// same status string to the dialog title and to the label.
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
		public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
			// Switches to a determinate bar. Example: percent 42 sets the bar to 42 and formats 42
			// into both the dialog title and the label.
			progressBar.setIndeterminate(false);
			progressBar.setProgress(percent);
			progressDialog.setTitle(getResources().getString(R.string.dfu_uploading_percentage,  percent));
			percentText.setText(getString(R.string.dfu_uploading_percentage, percent));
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

			// With autoRestart set, completion handling and cancelling the DFU notification wait
			// 200 ms. Otherwise completion runs at once and the notification is left alone.
			if (autoRestart) {
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onTransferCompleted();

						// Cancel the DFU notification
						final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(283);
					}
				}, 200);
			} else {
				transferCompleted = true;
				onTransferCompleted();
			}
		}

		@Override
		public void onDfuAborted(final String deviceAddress) {
			// Dismisses the dialog, then 200 ms later shows the cancel toast and removes the DFU
			// notification.
			percentText.setText(R.string.dfu_status_aborted);
			progressDialog.dismiss();
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onUploadCanceled();

					// Cancel the DFU notification
					final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(283);
				}
			}, 200);
		}

		@Override
		public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
			// The error text is always shown as a toast. Only the autoRestart branch cancels the
			// notification; the other branch keeps the message in errorMessage.
			progressDialog.dismiss();
			if (autoRestart) {
				showError(message);
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Cancel the DFU notification
						final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(283);
					}
				}, 200);
			} else {
				errorMessage = message;
				showError(message);
			}
		}
	};

	@Override
	public String getScreenName() {
		return null;
	}
}
