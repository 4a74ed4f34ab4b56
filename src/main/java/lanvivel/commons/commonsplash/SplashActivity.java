/*
 * Acts as the launch screen: it checks device and app setup, starts background work, then steps
 * the user through onboarding by launching one sub-activity at a time. onCreate, or onDismissed
 * after the vendor dialog, starts services and the contact loader and posts a delayed message.
 * SplashHandler turns that message into initTracking, which calls checkGpsAndProceed, and that
 * method routes to routeCloveApp or routeCloveNetApp to open the next unfinished step for a
 * result. onActivityResult records each step in Prefs or in the verificationCode, existingUser and
 * bleDeviceAddress fields, then calls checkGpsAndProceed again. The loop ends when a route opens a
 * final screen and finishes, or when a cancelled step other than the help walkthrough finishes the
 * activity.
 */
package lanvivel.commons.commonsplash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.CloveCommonApplication.ApplicationType;
import lanvivel.commons.model.server.AngelNetwork;
import lanvivel.commons.model.server.AngelNetworkBelongsToModel;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.social.server.SignUpType;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.IntentNavigator;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import unnamed.XiaomiPermissionDialog;
import android.app.AlertDialog;

public class SplashActivity extends CloveBaseActivity implements XiaomiPermissionDialog.PermissionDialogListener {

	private final static String TAG = "SplashActivity";

	private Context context;

	/**
	 * Three seconds pass between posting the message and initTracking, so routing starts only
	 * after the splash has shown for that long.
	 */
	private final int splashDelayMs = 3000;
	/**
	 * What code of the delayed message. SplashHandler matches it and onDestroy removes it, so both
	 * must use this value.
	 */
	private final int nextMessageWhat = 111;
	private final SplashHandler handler = new SplashHandler();
	private String verificationCode;
	private boolean existingUser;
	private String bleDeviceAddress;
	private final int gpsRequestCode = 11091;
	/**
	 * Static, so it outlives this activity instance within the process. Once it is true,
	 * checkGpsAndProceed routes without checking the GPS provider.
	 */
	public static boolean gpsDismissed;
	/**
	 * When true, onCreate and onDismissed skip the services and the delayed message, so routing
	 * never starts and the activity stays on the conflict dialog.
	 */
	private boolean otherAppInstalled;
	ApplicationType appType;

	/**
	 * An application that is not a CloveCommonApplication throws ClassCastException and falls back
	 * to UNSUPPORTED, as does any type other than the two handled.
	 */
	public static ApplicationType getAppType(Application mainApplication) {
		ApplicationType appType = ApplicationType.UNSUPPORTED;
		try {
			if (((CloveCommonApplication) mainApplication).getApplicationType() == ApplicationType.APPLICATION_TYPE_CLOVE)
				appType = ApplicationType.APPLICATION_TYPE_CLOVE;
			else if (((CloveCommonApplication) mainApplication).getApplicationType() == ApplicationType.APPLICATION_TYPE_CLOVENET)
				appType = ApplicationType.APPLICATION_TYPE_CLOVENET;
		} catch (ClassCastException cce) {
		}
		return appType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		context = this;
		appType = getAppType(getApplication());

		// The flag is saved before the vendor check, so the check runs once per install even if it
		// stops onCreate here; onDismissed then repeats the remaining steps.
		if(!Prefs.isXiomiCheckDone(this)){
			Prefs.setXiomiCheckDone(this, true);
			if(!AppUtils.handleVendorRestrictions(this)){
				return;
			}
		}

		if (!AppUtils.checkPlayServices(this)) {
			return;
		}

		// finish does not leave onCreate, so the following steps still run, though neither package
		// check matches UNSUPPORTED.
		if (appType == ApplicationType.UNSUPPORTED) {
			finish();
		}

		// If the sibling package is installed on the same phone, a notice is shown and the
		// start-up steps below are blocked.
		if (getAppType(getApplication()) == ApplicationType.APPLICATION_TYPE_CLOVE && isPackageInstalled("com.lanvivel.android.clovenet")) {
			otherAppInstalled = true;
			AppUtils.showOkDialog(context, getString(R.string.clove_clovenet_same_phone_title), getString(R.string.clove_clovenet_same_phone_msg));
		}
		if (getAppType(getApplication()) == ApplicationType.APPLICATION_TYPE_CLOVENET && isPackageInstalled("com.lanvivel.android.clove")) {
			otherAppInstalled = true;
			AppUtils.showOkDialog(context, getString(R.string.clove_clovenet_same_phone_title), getString(R.string.clove_clovenet_same_phone_msg));
		}
		if (!otherAppInstalled) {
			startBackgroundServices();
			AppUtils.startContactLoaderService(context);
			handler.sendEmptyMessageDelayed(nextMessageWhat, splashDelayMs);
		}

		// Runs on every path that reaches this point, including the sibling-package case.
		Prefs.startAngelNetworkService(this);
	}

	/**
	 * When isCancellable is true, the dialog cannot be closed by back or an outside touch, so OK
	 * is the only way out. Otherwise a cancel sets gpsDismissed and re-enters checkGpsAndProceed,
	 * which then routes without GPS. Callers pass true on API 23 and up.
	 */
	private void showGpsDialog(boolean isCancellable) {

		final AlertDialog gpsDialog = new AlertDialog.Builder(SplashActivity.this).create();
		gpsDialog.setTitle(getString(R.string.enable_gps));

		if (isCancellable) {
			gpsDialog.setCanceledOnTouchOutside(false);
			gpsDialog.setCancelable(false);
		}
		gpsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

				gpsDismissed = true;
				checkGpsAndProceed();
			}
		});
		gpsDialog.setMessage(getString(R.string.enablle_gps_message));
		// The result from the settings screen is handled under gpsRequestCode in onActivityResult,
		// which rechecks the provider.
		gpsDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(gpsOptionsIntent, gpsRequestCode);
			}
		});
		gpsDialog.show();
	}

	@Override
	public void onDismissed() {
		if (!AppUtils.checkPlayServices(this)) {
			return;
		}
		if ((appType == ApplicationType.APPLICATION_TYPE_CLOVE && isPackageInstalled("com.lanvivel.android.clovenet"))
				|| (appType == ApplicationType.APPLICATION_TYPE_CLOVENET && isPackageInstalled("com.lanvivel.android.clove"))) {
			otherAppInstalled = true;
			AppUtils.showOkDialog(context, getString(R.string.clove_clovenet_same_phone_title), getString(R.string.clove_clovenet_same_phone_msg));
		}
		if (!otherAppInstalled) {
			startBackgroundServices();
			AppUtils.startContactLoaderService(context);
			handler.sendEmptyMessageDelayed(nextMessageWhat, splashDelayMs);
		}

		Prefs.startAngelNetworkService(this);
	}

	/**
	 * Every step re-enters here, so the GPS condition is evaluated again before each routing
	 * decision. An UNSUPPORTED type finishes instead of routing.
	 */
	private void checkGpsAndProceed() {

		if (gpsDismissed || ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			if (appType == ApplicationType.APPLICATION_TYPE_CLOVE) {
				routeCloveApp();
			} else if (appType == ApplicationType.APPLICATION_TYPE_CLOVENET)
				routeCloveNetApp();
			else {
				finish();
			}
		} else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				showGpsDialog(true);
			} else {

				showGpsDialog(false);
			}
		}
	}

	/**
	 * Stores app type 0. Before signup, the order is phone validation, then Bluetooth pairing,
	 * then signup with the paired device's address. After signup, it opens SOS setup only when the
	 * wizard is not done and the user belongs to a stored angel network; otherwise it opens
	 * onboarding or the wallet screen.
	 */
	private void routeCloveApp() {
		Prefs.saveAppType(getApplicationContext(), 0);
		if (!Prefs.isSignupDone(getApplicationContext())) {
			if (AppUtils.isEmptyString(verificationCode)) {
				// Request codes are 1 phone validation, 2 signup, 3 BT pairing, 4 help walkthrough,
				// 5 SOS setup and 7 DND. Each OK result calls checkGpsAndProceed again, so
				// routing resumes at the next unfinished step.
				IntentNavigator.openPhoneValidation(this, 1);
				// Clearing the pairing flag whenever validation is opened makes the next pass pair
				// again before signup.
				Prefs.setBtPairingDone(getApplicationContext(), false);
			} else {
				if (!Prefs.isBtPairingDone(getApplicationContext())) {
					IntentNavigator.openCloveOnlyBluetooth(this, 3, existingUser);
				} else {
					IntentNavigator.openSignupWithDevice(this, SignUpType.NEW_PROFILE, verificationCode, existingUser, bleDeviceAddress, 2);
				}
			}
		} else {
			ArrayList<AngelNetworkBelongsToModel> angelNetworkBelongsTo = new ArrayList<AngelNetworkBelongsToModel>();
			ArrayList<AngelNetwork> angelNetwork = new ArrayList<AngelNetwork>();
			boolean added = false;

			angelNetworkBelongsTo = Prefs.getUserData(this).getOrganizationBelongsTo();
			angelNetwork = Prefs.getAngelNetwork(this);

			// true when the user belongs to one of the stored angel networks
			if (null != angelNetworkBelongsTo) {
				// Compares every pair of ids; for example, belongs-to ids 4 and 9 against stored
				// ids 9 and 12 set added through the match 9 equals 9.
				for (int i = 0; i < angelNetworkBelongsTo.size(); i++) {
					for (int j = 0; j < angelNetwork.size(); j++) {
						if (angelNetworkBelongsTo.get(i).getId() == angelNetwork.get(j).getId()) {
							added = true;
						}
					}
				}
			}
			if (!Prefs.isSosWizardDone(getApplicationContext()) && added) {
				IntentNavigator.openFirstTimeSafetyNetworkSetup(this, 5);
			}
			else {
				if (!PreferenceUtils.getValue(context, CloveCommonPreferenceKey.IS_APP_ONBOARDING_DONE, false)) {
					IntentNavigator.openAppOnBoarding(this);
				} else {
					IntentNavigator.openPhysicalWalletScreen(this);

				}
				// Only the final screens finish the splash; while SOS setup is open, the activity
				// stays to receive result 5.
				finish();
			}
		}
	}

	/**
	 * Stores app type 1. CloveNet shows the help walkthrough where Clove pairs Bluetooth, and
	 * after signup it steps through DND, then SOS setup, then the wallet screen.
	 */
	private void routeCloveNetApp() {

		Prefs.saveAppType(getApplicationContext(), 1);

		if (!Prefs.isSignupDone(getApplicationContext())) {
			if (AppUtils.isEmptyString(verificationCode)) {
				IntentNavigator.openPhoneValidation(this, 1);
			} else {

				if (!Prefs.isHelpWalkthroughDone(getApplicationContext())) {
					IntentNavigator.openFirstTimeHelpWalkthrough(this, 4);
				} else {
					IntentNavigator.openSignup(this, SignUpType.NEW_PROFILE, verificationCode, existingUser, 2);
				}
			}
		} else if (!Prefs.isDndShown(getApplicationContext())) {
			// An OK result marks the DND screen shown.
			IntentNavigator.openDnd(this, 7);
		} else if (!Prefs.isSosWizardDone(getApplicationContext())) {
			IntentNavigator.openFirstTimeSafetyNetworkSetup(this, 5);
		} else {
			IntentNavigator.openPhysicalWalletScreen(this);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Successful steps save their outcome and call checkGpsAndProceed, which picks the next
		// step. Most cancels and failures show a toast and finish.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// These two values let routing take the post-validation branch on the next pass.
				verificationCode = data.getStringExtra("phone-verification-code-key");
				existingUser = data.getBooleanExtra("is-existing-user-key", false);
				checkGpsAndProceed();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				makeCloveToastFromResource(this, R.string.phone_verification_cancelled, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				finish();
			}
			break;

		case 2:
			if (resultCode == Activity.RESULT_OK) {

				Prefs.setSignupDone(getApplicationContext(), true);
				// Called again here because startBackgroundServices started nothing before signup
				// was saved.
				startBackgroundServices();
				checkGpsAndProceed();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				makeCloveToastFromResource(this, R.string.signup_cancelled, Toast.LENGTH_SHORT).show();
				finish();
			} else { // default failure
				makeCloveToastFromResource(this, R.string.signup_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		case 3:
			if (resultCode == Activity.RESULT_OK) {
				Prefs.setBtPairingDone(getApplicationContext(), true);
				if (data != null)
					bleDeviceAddress = data.getStringExtra("ble-device-address");
				checkGpsAndProceed();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				makeCloveToastFromResource(this, R.string.bt_pairing_cancelled, Toast.LENGTH_SHORT).show();
				finish();
			} else { // default failure
				makeCloveToastFromResource(this, R.string.bt_pairing_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		// Any result marks the walkthrough done, so a cancelled walkthrough still moves on to
		// signup.
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				Prefs.setHelpWalkthroughDone(getApplicationContext(), true);
				checkGpsAndProceed();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Prefs.setHelpWalkthroughDone(getApplicationContext(), true);
				checkGpsAndProceed();
			} else { // default failure
				Prefs.setHelpWalkthroughDone(getApplicationContext(), true);
				checkGpsAndProceed();
			}
			break;

		case 5:
			if (resultCode == Activity.RESULT_OK) {
				Prefs.setSosWizardDone(getApplicationContext(), true);
				checkGpsAndProceed();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				makeCloveToastFromResource(this, R.string.sos_setup_cancelled, Toast.LENGTH_SHORT).show();
				finish();
			} else { // default failure
				makeCloveToastFromResource(this, R.string.sos_setup_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		case 6:
			if (resultCode == Activity.RESULT_OK) {
				Prefs.setConversationWizardDone(getApplicationContext(), true);
				checkGpsAndProceed();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				makeCloveToastFromResource(this, R.string.sos_setup_cancelled, Toast.LENGTH_SHORT).show();
				finish();
			} else { // default failure
				makeCloveToastFromResource(this, R.string.sos_setup_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		case 7:
			if (resultCode == Activity.RESULT_OK) {
				Prefs.setDndShown(getApplicationContext(), true);
				checkGpsAndProceed();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				makeCloveToastFromResource(this, R.string.sos_setup_cancelled, Toast.LENGTH_SHORT).show();
				finish();
			} else { // default failure
				makeCloveToastFromResource(this, R.string.sos_setup_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		// gpsDismissed is set if GPS is now on, if Bluetooth pairing is already done, or if the
		// device is below API 23. If none of these holds, checkGpsAndProceed shows the GPS dialog
		// again.
		case gpsRequestCode:
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (gpsEnabled) {
				gpsDismissed = true;
			}

			if (Prefs.isBtPairingDone(this)) {
				gpsDismissed = true;
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				gpsDismissed = true;
			}
			checkGpsAndProceed();
			break;

		// Any other request code ends the splash with the signup-failed toast.
		default:
			super.onActivityResult(requestCode, resultCode, data);
			makeCloveToastFromResource(this, R.string.signup_failed, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * A non-static inner class, so handling a message calls this activity's initTracking or
	 * finish.
	 */
	class SplashHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			case nextMessageWhat:
				initTracking();
				break;
			default:
				super.handleMessage(message);
				finish();
			}
		}
	}

	/**
	 * Does nothing until signup is saved. For Clove, it also starts a service in the separate BLE
	 * package using an action intent bound to that package; it then starts CloveNetService for
	 * both types.
	 */
	private void startBackgroundServices() {

		if (Prefs.isSignupDone(context)) {
			if (appType == ApplicationType.APPLICATION_TYPE_CLOVE) {
				Intent bluetoothServiceIntent = new Intent("StartBluetoothServiceIf");
				bluetoothServiceIntent.setPackage("com.lanvivel.android.clove.ble");
				startService(bluetoothServiceIntent);
			}
			startService(new Intent(this, CloveNetService.class));
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
	 */
	public boolean isPackageInstalled(String packageName) {
		PackageManager pm = this.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	@Override
	public String getScreenName() {
		return "C1_Splash";
	}

	@Override
	public void onDestroy() {
		// Removing the pending message keeps initTracking from running after the activity is gone.
		handler.removeMessages(nextMessageWhat);
		super.onDestroy();
	}

	/**
	 * Initialises analytics with the id for the app type, then starts routing; UNSUPPORTED
	 * finishes instead.
	 */
	private void initTracking() {

		if (appType == ApplicationType.APPLICATION_TYPE_CLOVE) {

			Analytics.init(this.getApplication(), "CLOVE_ANALYTICS_APP_ID");
			Analytics.setEnvironment("Release");

		} else if (appType == ApplicationType.APPLICATION_TYPE_CLOVENET) {
			Analytics.init(this.getApplication(), "CLOVENET_ANALYTICS_APP_ID");
			Analytics.setEnvironment("Release");

		} else {
			finish();
			return;
		}

		checkGpsAndProceed();
	}
}
