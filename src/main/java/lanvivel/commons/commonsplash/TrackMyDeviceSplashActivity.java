/*
 * Runs the splash screen and then acts as the hub of the setup flow: after a three-second delay it
 * checks GPS and the location and SMS permissions, and once they are settled it picks the next
 * setup screen from saved flags and its own fields. Each setup screen is started for a result with
 * its own request code. onActivityResult records the outcome and calls checkPermissionsAndGps
 * again, so the flow loops through the same check and routing until the wallet screen opens and
 * this activity finishes. Cancelling most steps, or a permission dialog, finishes the activity
 * instead.
 */
package lanvivel.commons.commonsplash;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.social.server.SignUpType;

import unnamed.UiAction;
import unnamed.EventBuilder;
import unnamed.AnalyticsEvent;
import unnamed.LegacyEventType;
import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.IntentNavigator;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import unnamed.ScreenName;
import unnamed.XiaomiPermissionDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.RECEIVE_SMS;

public class TrackMyDeviceSplashActivity extends CloveBaseActivity implements XiaomiPermissionDialog.PermissionDialogListener {
    /**
     * Set only from the verification screen's result (request code 1) and held in memory only;
     * while it is empty, routing sends a user who has not finished signup back to verification.
     */
    private String verificationCode;
    /**
     * Set from the same verification result; it decides whether routing sends the user to pairing
     * or the wallet (existing user) or to social sign-in (new user).
     */
    private boolean isExistingUser;
    /**
     * Filled from the pairing result (request code 3) and passed on to the profile details screen.
     */
    private String bleDeviceAddress = "";
    private LocationManager locationManager;
    /**
     * Final and initialised from a literal, so it is a compile-time constant and can serve as a
     * case label in onActivityResult.
     */
    private final int gpsRequestCode = 11091;
    /**
     * Read only by the pre-Android-6 branch of checkPermissionsAndGps, where true lets the flow go
     * on with GPS off; it is set by cancelling the GPS dialog and by the GPS settings result.
     */
    public boolean gpsCheckSkipped;
    private AppCompatActivity activity;
    /**
     * Set when the user is sent to the app's settings page; onResume then continues the flow once
     * fine location is granted.
     */
    private boolean awaitingPermissionSettings;
    /**
     * Remembers, under the fine location permission name, whether that permission has been
     * requested before.
     */
    private SharedPreferences permissionPrefs;
    /**
     * Posts the delayed first check; onDestroy removes it so it never runs after the activity is
     * gone.
     */
    private final Handler splashHandler = new Handler();
    private final Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            checkPermissionsAndGps();
        }
    };

    /**
     * Order matters: index 0 is fine location and index 1 is SMS receipt, and both are always
     * requested together with request code 11.
     */
    String[] permissions = {ACCESS_FINE_LOCATION, RECEIVE_SMS};

    @Override
    public String getScreenName() {
        return ScreenName.main_splash.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_my_device_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the window extend past the screen edges so the splash layout draws behind the
            // system bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        activity = this;

        permissionPrefs = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);

        startLogoAnimations();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        checkActivityState();

        // Matches the three-second logo fade, so no permission or GPS dialog appears before the
        // fade ends.
        splashHandler.postDelayed(splashRunnable, 3000);
    }

    @Override
    public void onDestroy() {
        splashHandler.removeCallbacks(splashRunnable);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult is delivered before onResume, so after returning from settings the case
        // 22 branch asks again when still denied and this check resumes the flow when granted;
        // only fine location is tested here, not SMS.
        if (awaitingPermissionSettings && ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            awaitingPermissionSettings = false;
            onLocationReady();
        }
    }

    private void startLogoAnimations() {
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        final ImageView logoView = (ImageView) findViewById(R.id.logo);
        final ImageView poweredByView = (ImageView) findViewById(R.id.poweredByImageView);
        final ImageView titanTextView = (ImageView) findViewById(R.id.splashTitanText);
        final ImageView titanStarsView = (ImageView) findViewById(R.id.splashTitanStars);

        AppUtils.fadeAlpha(logoView, 0f, 1f, 3000);
        AppUtils.fadeAlpha(poweredByView, 0f, 1f, 3000);
    }

    private void checkActivityState() {
        if (!AppUtils.isActivityRunning(activity)) return;
    }

    /**
     * On Android 6 and later it needs GPS on and both permissions granted before routing; below 6
     * permissions are granted at install, so only GPS is tested, and that test can be skipped.
     * Every successful path ends in onLocationReady.
     */
    private void checkPermissionsAndGps() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Both permissions must be granted; either one alone falls through to the request
                // logic.
                if (ActivityCompat.checkSelfPermission(this, permissions[0])
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, permissions[1])
                        == PackageManager.PERMISSION_GRANTED) {
                    onLocationReady();
                } else {
                    // The system reports a rationale is due when the user has denied before
                    // without blocking further prompts, so an explanation is shown before asking
                    // again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {
                        //Show permission explanation dialog...
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.need_permissions_text));
                        builder.setMessage(getResources().getString(R.string.need_permissions_message));
                        builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                //Show runtime permissions dialog...
                                ActivityCompat.requestPermissions(TrackMyDeviceSplashActivity.this, permissions, 11);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel_caps_off), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                TrackMyDeviceSplashActivity.this.finish();//finishing activity
                            }
                        });
                        //creating alert dialog
                        if (!TrackMyDeviceSplashActivity.this.isFinishing()) {
                            builder.show();
                        }
                    } else if (permissionPrefs.getBoolean(permissions[0], false)) {
                        //Show alert dialog to open settings & allow permission from there.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Reached when no rationale is due but the permission was requested
                        // before, as happens after the user chose not to be asked again, so the
                        // only way forward is the app settings page.
                        builder.setTitle(getResources().getString(R.string.need_permissions_text));
                        builder.setMessage(getResources().getString(R.string.need_permissions_message));
                        builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Set before leaving so onResume knows to continue once the user
                                // comes back with the permission granted.
                                awaitingPermissionSettings = true;
                                Intent permissionSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                permissionSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                // Request code 22 brings control back to onActivityResult, which
                                // asks again if fine location is still denied.
                                startActivityForResult(permissionSettingsIntent, 22);
                                makeCloveToast(getBaseContext(), getResources().getString(R.string.permission_loc_hint), Toast.LENGTH_LONG).show();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel_caps_off), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                TrackMyDeviceSplashActivity.this.finish();//finishing activity
                            }
                        });
                        //creating alert dialog
                        if (!TrackMyDeviceSplashActivity.this.isFinishing()) {
                            builder.show();
                        }
                    } else {
                        //just request the runtime permission
                        ActivityCompat.requestPermissions(this, permissions, 11);
                    }

                    //mark permission as asked
                    SharedPreferences.Editor editor = permissionPrefs.edit();
                    // Written on every path through the denied branch, including the first plain
                    // request. Example: the first launch requests directly and stores true; if the
                    // user then blocks further prompts, the next check finds rationale false and
                    // this flag true and shows the settings dialog.
                    editor.putBoolean(permissions[0], true);
                    editor.apply();
                }
            } else {
                //gps disabled. ask?
                showGpsDialog(true);
            }
        } else {
            //permission doesn't required on Android versions below 6
            //check if gps is enabled.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With GPS off and not yet skipped, the dialog is shown and routing waits for its
            // outcome.
            if (!gpsCheckSkipped && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDialog(false);
                return;
            }
            onLocationReady();
        }
    }

    /**
     * Offers to open the system location settings; OK starts them with gpsRequestCode so
     * onActivityResult can check again, and cancelling sets gpsCheckSkipped and reruns the check.
     */
    private void showGpsDialog(boolean cancelable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setTitle(getString(R.string.enable_gps));
        if (cancelable) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                gpsCheckSkipped = true;
                checkPermissionsAndGps();
            }
        });

        dialog.setMessage(getString(R.string.enablle_gps_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, gpsRequestCode);
                    }
                });
        // Showing a dialog on a finishing activity can throw a window error, so it is not shown
        // then.
        if (!TrackMyDeviceSplashActivity.this.isFinishing()) {
            dialog.show();
        }
    }

    private void onLocationReady() {
        routeToNextScreen();
    }

    @Override
    public void onDismissed() {
        routeToNextScreen();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                boolean allGranted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    AppUtils.logEvent(LegacyEventType.kh_grant_permission.toString(),
                            EventBuilder.create()
                                    .setScreenName(ScreenName.main_splash.toString())
                                    .setDescription(UiAction.allow.toString())
                                    .addParam(EventBuilder.ParamKey.kh_app_permission_id.toString(), "location_permission"));
                    // All Permissions Granted
                    onLocationReady();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[1])
                        ) {
                    // Reached when at least one permission was denied but the system would still
                    // prompt for either one; the denial is logged and the explanation dialog
                    // offers to ask again with code 11.
                    AppUtils.logEvent(LegacyEventType.kh_grant_permission.toString(),
                            EventBuilder.create()
                                    .setScreenName(ScreenName.main_splash.toString())
                                    .setDescription(UiAction.deny.toString())
                                    .addParam(EventBuilder.ParamKey.kh_app_permission_id.toString(), "location_permission"));
                    // Permission Denied
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.need_permissions_text));
                    builder.setMessage(getResources().getString(R.string.need_permissions_message));
                    builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            //Show runtime permissions dialog...

                            ActivityCompat.requestPermissions(TrackMyDeviceSplashActivity.this, TrackMyDeviceSplashActivity.this.permissions, 11);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel_caps_off), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            TrackMyDeviceSplashActivity.this.finish();//finishing activity
                        }
                    });
                    //creating alert dialog
                    if (!TrackMyDeviceSplashActivity.this.isFinishing()) {
                        builder.show();
                    }
                } else {
                    // Permission Denied and Don't never ask again selected
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.unable_to_get_permission_text), Toast.LENGTH_LONG).show();
                    // No rationale for either permission means further prompts are blocked, so the
                    // activity closes.
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Picks the next screen from the signup, onboarding, social sign-in and pairing flags plus
     * verificationCode and isExistingUser. Each screen but the wallet opens with a request code
     * that onActivityResult handles; the wallet path finishes this activity. Example: signup not
     * done, onboarding done, code set, social sign-in not done, isExistingUser true and pairing
     * not done opens pairing with code 3.
     */
    private void routeToNextScreen() {
        if (!PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.IS_SIGNUP_DONE, false)) {
            if (!PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.IS_APP_ONBOARDING_DONE, false)) {
                //Go to app onboarding screen
                IntentNavigator.openCloveOnboarding(this, 4);
                return;
            } else if (AppUtils.isEmptyString(verificationCode)) {
                IntentNavigator.openMobileNoVerification(this, 1);
                return;
            } else if (Prefs.isSocialSignInDone(getApplicationContext())) {
                IntentNavigator.openCloveProfileDetails(
                        TrackMyDeviceSplashActivity.this,
                        SignUpType.NEW_PROFILE,
                        verificationCode,
                        isExistingUser,
                        bleDeviceAddress,
                        2
                );
                return;
            } else {

                // Only reached with social sign-in not done: existing users skip it and go to
                // pairing or the wallet, while new users go to social sign-in with code 5.
                if (isExistingUser) {

                    if (!PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.IS_BT_PAIRING_DONE, false)) {
                        IntentNavigator.openClovePair(this, 3, isExistingUser);

                        return;
                    } else {

                        IntentNavigator.openPhysicalWalletScreen(this);
                        // An existing user with pairing done is recorded as fully signed up before
                        // the activity closes.
                        Prefs.setSignupDone(getApplicationContext(), true);
                        finish();
                        return;
                    }

                } else {

                    IntentNavigator.openCloveSocialSignIn(this, 5);
                    return;
                }
            }
        }
        // Signup done: only pairing can still be outstanding.
        if (!PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.IS_BT_PAIRING_DONE, false)) {
            IntentNavigator.openClovePair(this, 3, isExistingUser);

        } else {

            IntentNavigator.openPhysicalWalletScreen(this);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 4: {
                if (resultCode == Activity.RESULT_OK) {
                    Prefs.setAppOnboardingDone(this, true);
                    checkPermissionsAndGps();
                }
                break;
            }
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    Prefs.setMobileNoVerificationDone(this, true);
                    // These extras feed the routing decision; isExistingUser true also marks
                    // signup done right away.
                    verificationCode = intent.getStringExtra("phone-verification-code-key");
                    isExistingUser = intent.getBooleanExtra("is-existing-user-key", false);
                    if (isExistingUser) Prefs.setSignupDone(getApplicationContext(), true);
                    Prefs.setUserExistCheck(activity, isExistingUser);
                    checkPermissionsAndGps();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    makeCloveToastFromResource(this, R.string.phone_verification_cancelled, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    finish();
                }
                break;
            }
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    Prefs.setSignupDone(getApplicationContext(), true);
                    checkPermissionsAndGps();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    makeCloveToastFromResource(this, R.string.signup_cancelled, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    // A result other than OK or cancel shows a failure toast but reruns the check,
                    // which routes again from the saved flags.
                    makeCloveToastFromResource(this, R.string.signup_failed, Toast.LENGTH_SHORT)
                            .show();
                    checkPermissionsAndGps();
                }
                break;
            }
            case 3: {
                if (resultCode == Activity.RESULT_OK) {
                    Prefs.setBtPairingDone(getApplicationContext(), true);
                    // The intent can be null for a result without data, so the address is read
                    // only when one came back.
                    if (intent != null) bleDeviceAddress = intent.getStringExtra("ble-device-address");
                    checkPermissionsAndGps();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    makeCloveToastFromResource(this, R.string.bt_pairing_cancelled, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    makeCloveToastFromResource(this, R.string.bt_pairing_failed, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
                break;
            }
            case gpsRequestCode: {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Each of these conditions lets the pre-Android-6 check go on without GPS; below
                // Android 6 the flag is always set, so coming back from the settings never reopens
                // the dialog there.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsCheckSkipped = true;
                }
                if (Prefs.isBtPairingDone(this)) gpsCheckSkipped = true;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    //runtime permissions are not used below Android 6, just check gps
                    gpsCheckSkipped = true;
                }
                checkPermissionsAndGps();
                break;
            }
            case 22: {
                // onResume continues once location is granted; otherwise ask again.
                if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    checkPermissionsAndGps();
                }
                break;
            }
            case 5: {
                if (resultCode == Activity.RESULT_OK) {
                    Prefs.setSocialSignInDone(getApplicationContext(), true);
                    checkPermissionsAndGps();
                } else {
                    makeCloveToastFromResource(this, R.string.social_sign_up_failed, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
                break;
            }
            default: {
                // An unexpected request code goes to the base class first, then counts as a signup
                // failure and closes the activity.
                super.onActivityResult(requestCode, resultCode, intent);
                makeCloveToastFromResource(this, R.string.signup_failed, Toast.LENGTH_LONG)
                        .show();
                finish();
                break;
            }
        }
    }
}
