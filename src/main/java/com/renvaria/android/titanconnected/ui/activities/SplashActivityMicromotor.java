/*
 * Launch screen that fades in the splash content and, after a two-second delay, runs the
 * permission and onboarding flow. checkPermissions is the single entry point for that flow. Each
 * screen it opens, through navigateByState or the settings screens, returns through
 * onActivityResult. That method stores the outcome in preferences and calls checkPermissions
 * again, so the flow advances one step per round trip until the dashboard opens and this activity
 * finishes. Results are carried between rounds in verificationCode, existingUser and bleAddress.
 * The permission branches are steered by locationEnabled, returningFromSettings and the
 * "permissionStatus" preferences.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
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
import android.view.View;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.social.server.SignUpType;

import com.renvaria.android.titanconnected.R;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.DeviceServiceUtils;
import unnamed.HideListener;
import unnamed.IntentNavigator;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ScreenName;
import unnamed.SystemUiHider;
import unnamed.Prefs;
import android.app.AlertDialog;
import android.support.v4.app.ActivityCompat;

@SuppressWarnings({"deprecation", "unused"})
public class SplashActivityMicromotor extends CloveBaseActivity implements HideListener {
    private static final String TAG = "SplashActivityMicromotor";
    private final Handler handler = new Handler();
    // All seven are requested together with request code 11, but only the first three (location,
    // SMS, camera) decide whether the flow may continue, both in checkPermissions and in the loop
    // of onRequestPermissionsResult.
    String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG
    };
    // Passed with permissions to AppUtils.sendPermissionResults after every permission result.
    String[] permissionLabels =
            {"LOCATION", "RECEIVE SMS", "CAMERA", "WRITE EXTERNAL STORAGE", "CALL_PHONE", "READ PHONE STATE"};
    // Alias of this, used by the anonymous listeners that need the activity.
    private SplashActivityMicromotor activity;
    private View rootView;
    private LocationManager locationManager;
    // Holds one flag under the location permission's name, recording that the location request has
    // been made before. When no rationale is due, this flag tells a first request apart from a
    // permanent denial.
    private SharedPreferences permissionPrefs;
    // Set when the app details settings screen is opened, so onResume knows to recheck location.
    private boolean returningFromSettings;
    private String verificationCode;
    private String bleAddress;
    // Request code for the location source settings screen. It is a constant initialised final
    // int, so it can serve as a case label in onActivityResult.
    private final int locationRequestCode = 11091;
    // Set by the GPS dialog's cancel or by the location settings result. On devices below
    // Marshmallow it lets checkPermissions proceed even while GPS stays off.
    private boolean locationEnabled;
    // Taken from the verification screen's result. It chooses between the existing-user path and
    // social sign-in in navigateByState.
    private boolean existingUser;

    @Override
    public String getScreenName() {
        return ScreenName.main_splash.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before startDelayedCheck, and rootView must be set before
        // onPostCreate uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        initViews();
        startDelayedCheck();
    }

    private void initViews() {
        rootView = findViewById(R.id.rootView);

        View llSplashContent = findViewById(R.id.llSplashContent);
        View ivStartApp = findViewById(R.id.ivStartApp);

        // Both fades last 1500 ms, shorter than the 2000 ms delay, so they finish before the first
        // step can open another screen.
        AppUtils.fadeAlpha(llSplashContent, 0F, 1F, 1500);
        AppUtils.fadeAlpha(ivStartApp, 0F, 1F, 1500);
    }

    private void startDelayedCheck() {
        // Both fields are read by checkPermissions and showGpsDialog, so they are set before the
        // delayed task is posted.
        permissionPrefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // When AppUtils.checkPlayServices returns false, nothing is posted and the flow does not
        // start from here.
        if (AppUtils.checkPlayServices(activity)) {
            // Posted on the activity's own handler, so onDestroy can remove it if the activity
            // goes away within the two seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    /*
                     * showing splash screen with a timer. This will
                     * be useful when you want to show case your
                     * app logo / company
                     */
                    checkPermissions();
                }
            }, 2000);
        }
    }

    // The steps run in a fixed order. First the configuration screen (request 10) is shown once.
    // Then, on Marshmallow and above, GPS must be on and location, SMS and camera must be granted.
    // Below Marshmallow only GPS, or locationEnabled, is checked. When every check passes, proceed
    // moves on to the next onboarding screen.
    private void checkPermissions() {
        if (!Prefs.isAppConfigurationSettingsShown(activity)) {
            IntentNavigator.openConfigureSettings(activity, 10);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Marshmallow+
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Gps is enabled;
                    // Continue checking other permissions
                    if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(activity, permissions[2]) != PackageManager.PERMISSION_GRANTED) {
                        // A rationale is due after an earlier plain denial, so the user is told
                        // why and all permissions are requested again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(false);

                            builder.setTitle(getResources().getString(R.string.need_location_permission_label));
                            builder.setMessage(getResources().getString(R.string.need_location_permission_message));
                            builder.setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    ActivityCompat.requestPermissions(activity, permissions, 11);

                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                            if (!isFinishing()) {
                                builder.show();
                            }
                        } else {
                            // No rationale and the flag already set means location was denied with
                            // "don't ask again", so the only route left is the app details screen
                            // (request 22), after which onResume resumes the flow. For example, on
                            // a first launch the flag is false, so the request is made directly.
                            // If the user then denies permanently, the next launch finds the flag
                            // true and shows this dialog instead.
                            if (permissionPrefs.getBoolean(permissions[0], false)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setCancelable(false);

                                builder.setTitle(getResources().getString(R.string.need_location_permission_label));
                                builder.setMessage(getResources().getString(R.string.need_location_permission_message));
                                builder.setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        returningFromSettings = true;
                                        Intent i = new Intent(
                                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(i, 22);
                                    }
                                });
                                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                                if (!isFinishing()) {
                                    builder.show();
                                }

                            } else {
                                ActivityCompat.requestPermissions(this, permissions, 11);
                            }
                        }
                        // Written after every branch, so from the second denial on, the settings
                        // route above is chosen.
                        SharedPreferences.Editor editor = permissionPrefs.edit();
                        editor.putBoolean(permissions[0], true);
                        editor.apply();
                    } else {
                        proceed();
                    }

                } else {
                    //  Gps is disable
                    showGpsDialog(true);
                }
            } else {
                // All good below Marshmallow
                if (locationEnabled || ((LocationManager) getSystemService(LOCATION_SERVICE))
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    proceed();
                } else {
                    showGpsDialog(false);
                }
            }
        }
    }

    // With showSettings true the dialog cannot be cancelled, so the Settings button is the only
    // way on. With false, cancelling sets locationEnabled and retries checkPermissions at once.
    private void showGpsDialog(boolean showSettings) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.gps_not_enabled));
        if (showSettings) {
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
        }
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                locationEnabled = true;
                checkPermissions();
            }
        });
        alertDialog.setMessage(getString(R.string.gps_enable_msg_yes));
        // On pressing Settings button
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The result returns under locationRequestCode, where GPS is checked again
                        // and checkPermissions re-runs.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, locationRequestCode);
                    }
                });

        // Showing a dialog while the activity is finishing would fail to attach a window.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only acts after the app details settings were opened. If location is still denied
        // nothing happens. The flag is cleared once location is granted, so proceed runs only once.
        if (returningFromSettings) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                returningFromSettings = false;
                proceed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11) {
            // Check if the required permissions (location, SMS, camera) have been granted
            boolean allGranted = grantResults.length > 0;
            // This loop checks the live grant state of the first three permissions rather than
            // grantResults, so it stops at the first one that is missing.
            for (int i = 0; i < 3 && allGranted; i++) {
                allGranted = ActivityCompat.checkSelfPermission(this, this.permissions[i]) == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                // The required permissions are granted.
                proceed();
            } else {
                // Permission not granted
                // Check if rationale should be shown
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[1])) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);

                    builder.setTitle(getResources().getString(R.string.need_location_permission_label));
                    builder.setMessage(getResources().getString(R.string.need_location_permission_message));
                    builder.setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(activity, SplashActivityMicromotor.this.permissions, 11);

                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }

                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.text_permission_is_ma), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
        // Runs for every request code, after whichever branch above was taken.
        AppUtils.sendPermissionResults(activity, this.permissions, permissionLabels);

    }

    private void proceed() {
        // Proceed to the main part of the app
        navigateByState();
    }


    // Opens the first onboarding step not yet marked done in preferences, using a request code
    // that onActivityResult handles. Before signup, the order is phone verification (1). An
    // existing user then goes through watch pairing (3), watch features (9) and the dashboard (8).
    // A new user goes through social sign-in (5), then profile details (2). After signup, the
    // order is watch selection (6), pairing (3), fitness goal (7), features (9), then the
    // dashboard (8).
    private void navigateByState() {
        if (!PreferenceUtils
                .getValue(activity, CloveCommonPreferenceKey.IS_SIGNUP_DONE,
                        false)) {
            // verificationCode lives only in this instance's memory, so a freshly created splash
            // always starts with verification while signup is incomplete.
            if (AppUtils.isEmptyString(verificationCode)) {
                IntentNavigator.openMobileNoVerificationMicro(activity, 1, false);
            } else {
                if (!Prefs.isSocialSignInDone(getApplicationContext())) {
                    if (existingUser) {
                        // Check if BLE Pairing is done
                        if (!PreferenceUtils
                                .getValue(activity, CloveCommonPreferenceKey.IS_BT_PAIRING_DONE,
                                        false)) {
                            IntentNavigator.openWatchPairMicro(activity, 3);
                        } else {
                            // 2nd Pass
                            if (!AppPreferences.getInstance(activity).isWatchFeaturesFragmentShown()) {
                                IntentNavigator.openWatchFeatures(activity, 9, TAG);
                            } else {
                                // Pairing done
                                DeviceServiceUtils.ensureCloveNetService(activity);

                                // The dashboard is the end of the flow. For existing users the
                                // signup flag is stored here, and the splash closes.
                                IntentNavigator.openDashboardMicroTest(activity, 8);
                                Prefs.setSignupDone(getApplicationContext(), true);
                                finish();
                            }
                        }

                    } else {
                        IntentNavigator.openSocialSignInMicro(activity, 5);
                    }
                } else {
                    // Need to show the profile details screen
                    IntentNavigator.openProfileDetailsMicro(activity, SignUpType.NEW_PROFILE, verificationCode,
                            existingUser, bleAddress, 2);

                }
            }
        } else {
            // Signing up is already completed;
            // Check if watch is already selected
            if (!Prefs.isWatchSelected(activity)) {
                IntentNavigator.openWatchSelectorMicro(activity, 6);
            } else {
                // Check if BLE Pairing is done
                if (!PreferenceUtils
                        .getValue(activity, CloveCommonPreferenceKey.IS_BT_PAIRING_DONE, false)) {
                    IntentNavigator.openWatchPairMicro(activity, 3);
                } else {
                    // Check if fitness goal setting is done
                    if (!Prefs.isFitnessSummaryGoalSaved(activity)) {
                        IntentNavigator.openFitnessSummaryMicro(activity, 7);
                    } else {
                        // 2nd Pass
                        if (!AppPreferences.getInstance(activity).isWatchFeaturesFragmentShown()) {
                            IntentNavigator.openWatchFeatures(activity, 9, TAG);
                        } else {
                            // Pairing done
                            DeviceServiceUtils.ensureCloveNetService(activity);
                            IntentNavigator.openDashboardMicroTest(activity, 8);
                            finish();

                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case matches a request code opened by this flow. The usual pattern is to store the
        // step's flag on success and re-enter checkPermissions, which re-evaluates everything from
        // the top.
        switch (requestCode) {
            // No action here, because onResume rechecks location after the app details screen
            // closes.
            case 22:
                // Returning from settings; onResume continues the flow
                break;

            case 33:
                //            Returning from DND Permission
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Both branches continue the flow. Missing notification policy access only adds a
                // warning toast.
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    makeCloveToast(this, "Find my phone may not work", Toast.LENGTH_SHORT).show();
                    checkPermissions();
                } else {
                    checkPermissions();
                }
                break;

            // On Marshmallow and above, checkPermissions reads the GPS provider directly, so
            // locationEnabled only changes the outcome on older versions.
            case locationRequestCode:
                // Check if GPS is enabled
                if (((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) locationEnabled = true;
                if (Prefs.isBtPairingDone(this)) locationEnabled = true;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) locationEnabled = true;
                checkPermissions();
                break;

            case 1:
                // data is read only on RESULT_OK. Existing users get signup and fitness goal
                // preset, so the later fitness goal step is skipped.
                if (resultCode == RESULT_OK) {
                    Prefs.setMobileNoVerificationDone(SplashActivityMicromotor.this, true);
                    verificationCode = data.getStringExtra("phone-verification-code-key");
                    existingUser = data.getBooleanExtra("is-existing-user-key", false);
                    if (existingUser) {
                        Prefs.setSignupDone(activity, true);
                        Prefs.setFitnessSummaryGoalSaved(activity, true);
                    }
                    Prefs.setUserExistCheck(activity, existingUser);
                    checkPermissions();
                } else if (resultCode == RESULT_CANCELED) {
                    makeCloveToastFromResource(SplashActivityMicromotor.this, R.string.msg_user_cancelled_from_mobile_no_verification, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    finish();
                }
                break;
            case 2:
                // Every result re-enters the flow. Without the signup flag, navigateByState opens
                // profile details again, because social sign-in is still marked done.
                if (resultCode == RESULT_OK) {
                    Prefs.setSignupDone(getApplicationContext(), true);
                    checkPermissions();
                } else if (resultCode == RESULT_CANCELED) {
                    makeCloveToastFromResource(SplashActivityMicromotor.this, R.string.user_registration_error, Toast.LENGTH_SHORT).show();
                    checkPermissions();
                } else {
                    makeCloveToastFromResource(SplashActivityMicromotor.this, R.string.user_registration_error, Toast.LENGTH_SHORT).show();
                    checkPermissions();
                }
                break;
            case 3:
                // Result 44 clears the watch selection and retries, which leads back to watch
                // selection once signup is done. Cancel or any other result also clears the
                // selection but closes the splash.
                if (resultCode == RESULT_OK) {
                    Prefs.setBtPairingDone(getApplicationContext(), true);
                    if (data != null)
                        bleAddress = data.getStringExtra("ble-device-address");
                    checkPermissions();
                } else if (resultCode == 44) {
                    Prefs.setWatchSelected(activity, false);
                    checkPermissions();
                } else if (resultCode == RESULT_CANCELED) {
                    makeCloveToastFromResource(SplashActivityMicromotor.this, R.string.msg_user_cancelled, Toast.LENGTH_SHORT).show();
                    Prefs.setWatchSelected(activity, false);
                    finish();
                } else {
                    makeCloveToastFromResource(SplashActivityMicromotor.this, R.string.msg_failed_to_connect, Toast.LENGTH_SHORT).show();
                    Prefs.setWatchSelected(activity, false);
                    finish();
                }
                break;
            case 5:
                // Any result other than RESULT_OK ends the flow, because social sign-in cannot be
                // skipped.
                if (resultCode == RESULT_OK) {
                    Prefs.setSocialSignInDone(getApplicationContext(), true);
                    checkPermissions();
                } else if (resultCode == RESULT_CANCELED) {
                    makeCloveToastFromResource(SplashActivityMicromotor.this, R.string.user_social_sign_in, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    makeCloveToastFromResource(SplashActivityMicromotor.this, R.string.user_social_sign_in, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 6:
                // A watch must be chosen. Every other result finishes, with a toast explaining
                // why.
                if (resultCode == RESULT_OK) {
                    Prefs.setWatchSelected(activity, true);
                    checkPermissions();
                } else {
                    finish();
                    makeCloveToast(SplashActivityMicromotor.this, getString(R.string.cant_continue_wo_selecting_watch), Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                // Only RESULT_OK stores the fitness goal flag. Any other result shows an error and
                // ends the flow.
                if (resultCode == RESULT_OK) {
                    Prefs.setFitnessSummaryGoalSaved(activity, true);
                    checkPermissions();
                } else {
                    makeCloveToastFromResource(SplashActivityMicromotor.this, R.string.msg_fitness_data_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            case 9:
                // Returning from WatchFeaturesActivity
                AppPreferences.getInstance(activity).setWatchFeaturesFragmentShown(true);
                checkPermissions();
                break;

            case 10:
                // Returning from Configure Settings
                if (resultCode == RESULT_OK) {
                    Prefs.setAppConfigurationSettingsShown(activity, true);
                    checkPermissions();
                } else {
                    finish();
                }
                break;

            // Unknown request codes go to the base class, then end the splash with a toast.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                makeCloveToastFromResource(SplashActivityMicromotor.this, R.string.default_case, Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Called after onCreate, so rootView exists. The system UI is hidden 100 ms later, with
        // this activity as the HideListener.
        SystemUiHider.create(activity, rootView, this).scheduleHide(100);
    }

    @Override
    public void onDestroy() {
        // Drops the pending delayed check so checkPermissions cannot run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Required by HideListener; nothing needs to happen when the system UI hides.
    @Override
    public void onHide() {

    }
}
