/*
 * Launches the app's screens, mostly through implicit intents keyed by custom action strings; one
 * explicit intent targets DndActivity. It also opens the system app-details settings, shares a
 * location by text message and starts a background service. Methods taking a requestCode use
 * startActivityForResult, so the calling activity receives the outcome in onActivityResult under
 * that code; the others do not wait for a result. Several call overridePendingTransition right
 * after the start so the animation applies to that transition. Extra keys are string literals that
 * each target screen must read with the same spelling. shareLocation wraps sendLocationMessage and
 * turns any exception into a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.dnd.DndActivity;
import lanvivel.commons.social.server.SignUpType;

public class IntentNavigator {

    /**
     * This resolves only to a screen whose intent filter declares this action; if there is none,
     * startActivityForResult throws ActivityNotFoundException.
     */
    public static void openPhoneValidation(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("PhoneValidationWalletIF");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSignup(Activity activity, SignUpType signUpType,
                                  String phoneVerificationCode, boolean isExistingUser,
                                  int requestCode) {
        Intent intent = new Intent();
        intent.setAction("SignupActionWalletIF");
        // signUpType receives the intent before launch, so whatever it adds goes with this start.
        signUpType.addToIntent(intent);
        // Receivers look up extras by exact key, so renaming a key here breaks the receiving
        // screen.
        intent.putExtra("phone-verification-code-key", phoneVerificationCode);
        intent.putExtra("is-existing-user-key", isExistingUser);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPhysicalWalletScreen(Context context) {
        Intent intent = new Intent();
        intent.setAction("physicalwalletscreen");
        // With CLEAR_TOP, if the target is already in the task, the activities above it are
        // finished and it comes forward instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openAlarmMicro(Context context) {
        Intent intent = new Intent();
        intent.setAction("AlarmMicroIF");
        context.startActivity(intent);
    }

    public static void openSafetyDashboard(Context context, int fragmentPos, boolean isFromNetwork) {
        Intent intent = new Intent();
        intent.setAction("SafetyDashboard");
        // The key is spelled "frament_pos" and must be read under exactly that spelling.
        intent.putExtra("frament_pos", fragmentPos);
        intent.putExtra("isFromNetwork", isFromNetwork);
        context.startActivity(intent);
    }

    public static void openCloveOnlyBluetooth(Activity activity,
                                              int requestCode, boolean isExistingUser) {
        Intent intent = new Intent();
        intent.setAction("CloveOnlyBluetoothActivityIF");
        // This uses the key isExistingUser, while the signup methods use is-existing-user-key.
        // Each receiver reads only the key it expects.
        intent.putExtra("isExistingUser", isExistingUser);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSignupWithDevice(Activity activity, SignUpType signUpType,
                                            String phoneVerificationCode, boolean isExistingUser,
                                            String bleDeviceAddress, int requestCode) {
        Intent intent = new Intent();
        // Same action as openSignup, with the device address and a true is-clove-user flag added.
        // One screen serves both flows, and the extras tell them apart.
        intent.setAction("SignupActionWalletIF");
        signUpType.addToIntent(intent);
        intent.putExtra("phone-verification-code-key", phoneVerificationCode);
        intent.putExtra("ble-device-address", bleDeviceAddress);
        intent.putExtra("is-existing-user-key", isExistingUser);
        intent.putExtra("is-clove-user", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openFirstTimeSafetyNetworkSetup(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("FirstTimeSafetyNetworkSetupWizardIntent");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDnd(Activity activity, int requestCode) {
        // An explicit component, so this launch does not depend on an intent filter.
        Intent intent = new Intent(activity, DndActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openFirstTimeHelpWalkthrough(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("FirstTimeHelpWalkthroughIntent");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPhoneValidationModify(Context context) {
        Intent intent = new Intent();
        // Same action as openPhoneValidation, but started without a result and with the modify
        // flag set to true.
        intent.setAction("PhoneValidationWalletIF");
        intent.putExtra("is-modify-phone-number-scenario-key", true);
        context.startActivity(intent);
    }

    public static void openThinkingAboutYou(Activity activity) {
        // Passing the action to the constructor is the same as calling setAction.
        Intent intent = new Intent("ThinkingAboutYouWihtSlideLayoutIf");
        activity.startActivity(intent);
        // overridePendingTransition must come after the start call to affect this transition.
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    public static void openFitnessNewCloversInvites(Activity activity, boolean isFromNetwork) {
        Intent intent = new Intent("FitnessNewCloversInvitesActivityIf");
        // is_from_dashboard is always true from this helper; isFromNetwork comes from the caller.
        intent.putExtra("is_from_dashboard", true);
        intent.putExtra("isFromNetwork", isFromNetwork);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Asks a user without fitness clovers to add some; OK opens the invites screen (the context is
     * the showing activity).
     */
    public static void showFitnessCloverPrompt(final Context context) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(R.string.fitness_clovers)
                .setMessage(R.string.add_remove_clovers)
                .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The cast requires the dialog's context to be an Activity; any other
                        // Context throws ClassCastException when OK is tapped.
                        openFitnessNewCloversInvites((Activity) context, true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void shareLocation(Context context, String message, SharedLocation sharedLocation) {
        try {
            sendLocationMessage(context, message, sharedLocation);
        } catch (Exception e) {
            e.printStackTrace();
            CloveBaseActivity.makeCloveToast(context, context.getString(R.string.cannot_share_loc), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openAppPermissionSettings(Activity activity) {
        Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
        i.putExtra("extra_pkgname", activity.getApplication().getPackageName());

        // Opens the system app-details screen for this package. NEW_TASK starts it in its own
        // task, NO_HISTORY drops it once the user leaves, and EXCLUDE_FROM_RECENTS keeps it out of
        // the recents list.
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.setData(Uri.parse("package:" + activity.getApplication().getPackageName()));
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(localIntent);
    }

    public static void openAppOnBoarding(Activity activity) {
        Intent intent = new Intent("appOnBoarding");
        activity.startActivity(intent);
    }

    public static void sendLocationMessage(Context context, String message, SharedLocation sharedLocation) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Returns null when no default SMS app is set. In that case setPackage is skipped, and
            // any app that accepts plain-text sends may handle the intent.
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The body holds the person's name, the caller's message and a map query URL built
            // from the latitude and longitude.
            String locMsg = sharedLocation.getName() + " needs your help.\n"
                    + message
                    + " \nCurrent Location:\n" + "http://maps.google.com/?q=" + sharedLocation.getLatitude()
                    + "," + sharedLocation.getLongitude();
            sendIntent.putExtra(Intent.EXTRA_TEXT, locMsg);

            if (defaultSmsPackageName != null)
                sendIntent.setPackage(defaultSmsPackageName);

            context.startActivity(sendIntent);
        } else {
            // Before KitKat only the caller's message is placed in sms_body; the name and
            // coordinates are not added.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("sms_body", message);
            context.startActivity(sendIntent);
        }
    }

    public static void startRetrieveService(final Context context) {

        // The start runs on a new thread, so this method returns at once. Errors from the start
        // surface on that thread, not on the caller's.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent("MMFitnessCloversRetrieveServiceIf");
                // setPackage limits the service intent to this app. Android 5.0 and later reject
                // implicit service intents.
                serviceIntent.setPackage(context.getPackageName());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android 8.0 onward startForegroundService is used. The started service
                    // must then call startForeground within a few seconds, or the system raises an
                    // error.
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        });
        thread.start();
    }

    public static void openCloveOnboarding(Activity activity, int requestCode) {
        Intent intent = new Intent("CloveOnboardingWalletIF");
        activity.startActivityForResult(intent, requestCode);
        // Fade animations replace the default transition for this launch.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void openMobileNoVerification(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("MobileNoVerificationWalletIF");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openClovePair(Activity activity, int requestCode, boolean isExistingUser) {
        Intent intent = new Intent();
        intent.setAction("ClovePairWalletIF");
        // Uses the isExistingUser key, as openCloveOnlyBluetooth does.
        intent.putExtra("isExistingUser", isExistingUser);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openCloveSocialSignIn(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("CloveSocialSignInWalletIF");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openCloveProfileDetails(Activity activity, SignUpType signUpType,
                                               String phoneVerificationCode, boolean isExistingUser,
                                               String bleDeviceAddress, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("CloveProfileDetailsWalletIF");
        // Same extras as openSignupWithDevice, under a different action.
        signUpType.addToIntent(intent);
        intent.putExtra("phone-verification-code-key", phoneVerificationCode);
        intent.putExtra("ble-device-address", bleDeviceAddress);
        intent.putExtra("is-existing-user-key", isExistingUser);
        intent.putExtra("is-clove-user", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openUpdateProfile(Activity activity) {
        Intent intent = new Intent();
        // Extras and the action can be set in any order before the start.
        intent.putExtra("is-clove-user", true);
        intent.setAction("UpdateProfileMicroIf");
        activity.startActivity(intent);
    }

    public static void openMobileNoVerificationMicro(Activity activity, int requestCode, boolean isModifyPhoneNumber) {
        Intent intent = new Intent();
        intent.setAction("MobileNoVerificationMicroIF");
        // Shares the modify-phone-number key with openPhoneValidationModify, but here the value
        // comes from the caller.
        intent.putExtra("is-modify-phone-number-scenario-key", isModifyPhoneNumber);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void openSocialSignInMicro(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("SocialSignInMicroIF");
        activity.startActivityForResult(intent, requestCode);
        // Short-duration fades, the same pair the following screen launchers use.
        activity.overridePendingTransition(R.anim.fade_in_short_duration, R.anim.fade_out_short_duration);
    }

    public static void openProfileDetailsMicro(Activity activity, SignUpType signUpType,
                                               String phoneVerificationCode, boolean isExistingUser,
                                               String bleDeviceAddress, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("ProfileDetailsMicroIF");
        // Same extras as openCloveProfileDetails, under a different action.
        signUpType.addToIntent(intent);
        intent.putExtra("phone-verification-code-key", phoneVerificationCode);
        intent.putExtra("ble-device-address", bleDeviceAddress);
        intent.putExtra("is-existing-user-key", isExistingUser);
        intent.putExtra("is-clove-user", true);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in_short_duration, R.anim.fade_out_short_duration);
    }

    public static void openWatchSelectorMicro(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("WatchSelectorMicroIF");
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in_short_duration, R.anim.fade_out_short_duration);
    }

    public static void openWatchPairMicro(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("WatchPairMicroIF");
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in_short_duration, R.anim.fade_out_short_duration);
    }

    public static void openFitnessSummaryMicro(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("FitnessSummaryMicroIF");
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in_short_duration, R.anim.fade_out_short_duration);
    }

    public static void openDashboardMicroTest(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // REORDER_TO_FRONT moves an existing instance of the target to the front of its task
        // instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction("DashboardMicroTest");
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in_short_duration, R.anim.fade_out_short_duration);
    }

    public static void openHelpFeedback(Context context) {
        Intent intent = new Intent("HelpFeedbackIF");
        context.startActivity(intent);
    }

    public static void openSs01TimeZone(Context context) {
        // These three methods differ only in the action string; each names a secondary time zone
        // screen in a different package.
        Intent intent = new Intent("renvaria.com.ss01.ui.activities.ActivitySecondaryTimeZone");
        context.startActivity(intent);
    }

    public static void openMm01TimeZone(Context context) {
        Intent intent = new Intent("renvaria.com.mm01.ui.activities.ActivitySecondaryTimeZone");
        context.startActivity(intent);
    }

    public static void openMm02TimeZone(Context context) {
        Intent intent = new Intent("renvaria.com.mm02.ui.activities.ActivitySecondaryTimeZone");
        context.startActivity(intent);
    }

    public static void openWatchFeatures(Activity activity, int requestCode, String source) {
        Intent intent = new Intent("WatchFeaturesActivityIF");
        // The caller's source string goes to the features screen under
        // watch_features_activity_source.
        intent.putExtra("watch_features_activity_source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openConfigureSettings(Activity activity, int requestCode) {
        Intent intent = new Intent("ConfigureSettingsActivityIF");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDeviceFirmwareUpdate(Activity activity, int requestCode) {
        Intent intent = new Intent("DeviceFirmwareUpdateSS01IF");
        activity.startActivityForResult(intent, requestCode);
    }
}
