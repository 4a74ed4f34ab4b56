/*
 * Hosts a step-by-step profile form that swaps fragments in one container in the fixed order name,
 * email, gender, date of birth, picture. setupFragments builds all five once from the launching
 * intent's extras and shows the name step. Fragments then report Next or back through onNavigate,
 * and goToNextView or handleBackNavigation pick the neighbour by checking which fragment type is
 * currently in the container. Because the same instances are put back in, each fragment keeps its
 * fields across steps. The sign-up callbacks either store the returned user data and close with
 * RESULT_OK, or show a toast.
 */
package lanvivel.commons.social.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.social.server.SignUpResponse;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import unnamed.R;
import unnamed.ScreenName;
import unnamed.ButtonName;
import unnamed.Prefs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ProfileActivityWallet extends CloveBaseActivity implements SignUpValidationCallBacks, OnFragmentInteractionListener {

    /**
     * Descriptions logged with the back-button event; EXIT_APP is only a log value, and
     * handleBackNavigation replaces nothing when it is chosen.
     */
    private static final String EXIT_APP = "exit_app";
    private static final String OPEN_PROFILE_NAME_SCREEN = "open_profile_name_screen";
    private static final String OPEN_PROFILE_EMAIL_SCREEN = "open_profile_email_screen";
    private static final String OPEN_PROFILE_GENDER_SCREEN = "open_profile_gender_screen";
    private static final String OPEN_PROFILE_DOB_SCREEN = "open_profile_dob_screen";
    /**
     * Result code set when the hardware back key leaves the flow, distinct from the RESULT_OK set
     * after a successful sign-up.
     */
    public static final int RESULT_BACK_PRESSED = -11;
    /**
     * Set to the simple class name in onCreate; empty until then.
     */
    private static String TAG = "";
    /**
     * Each step fragment is created once in setupFragments and the same instance is reused on
     * every forward or back move, so its fields survive leaving and returning.
     */
    private ProfileNameFragment profileNameFragment;
    private ProfileEmailFragment profileEmailFragment;
    private ProfileGenderFragment profileGenderFragment;
    private ProfileDOBFragment profileDobFragment;
    private ProfilePictureFragment profilePictureFragment;
    private ProgressDialog progressDialog;

    /**
     * Action codes passed to onNavigate; any value other than NEXT_BUTTON, including
     * PREVIOUS_BUTTON, moves back one step.
     */
    public static final int PREVIOUS_BUTTON = 2;
    public static final int NEXT_BUTTON = 1;
    private ActionBar supportActionBar;
    /**
     * Holds the last back-navigation description; it is reassigned only when the container holds
     * one of the five step types, otherwise the previous value (or the initial empty string) is
     * logged.
     */
    private String top_back_button_action = "";

    @Override
    public String getScreenName() {
        return ScreenName.profile_details_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        TAG = this.getClass().getSimpleName();
        // Fragments and the progress dialog are created here, so showProgress(true) must not
        // run before onCreate.
        setupFragments();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Null-checked here and in the up-button helpers below, so a missing action bar only skips
        // the toolbar changes.
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);

        }
    }

    /**
     * Called by the step fragments while setting up their views to show the toolbar up arrow,
     * which leads to onSupportNavigateUp.
     */
    public void showBackButton() {
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
    }

    public void hideUpButton() {
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void setupFragments() {
        // Missing boolean extras default to false and missing strings come back null; all of them
        // are copied into one shared arguments bundle.
        SignUpType signUpType = SignUpType.fromIntent(getIntent());
        String phoneVerificationCode = getIntent().getStringExtra("phone-verification-code-key");
        boolean isCloveUser = getIntent().getBooleanExtra("is-clove-user", false);
        String bleDeviceAddress = getIntent().getStringExtra("ble-device-address");
        boolean isExistingUser = getIntent().getBooleanExtra("is-existing-user-key", false);

        // An existing user always gets EDIT_PROFILE, overriding whatever type the intent carried.
        if (isExistingUser) {
            signUpType = SignUpType.EDIT_PROFILE; // Edit profile
        }
        // This one Bundle object is set as the arguments of several fragments, so they all read
        // identical values.
        Bundle bundle = new Bundle();
        bundle.putSerializable("CloveAppSignUpType", signUpType);
        bundle.putString("phone-verification-code-key", phoneVerificationCode);
        bundle.putBoolean("is-clove-user", isCloveUser);
        bundle.putString("ble-device-address", bleDeviceAddress );
        bundle.putBoolean("is-existing-user-key", isExistingUser);


        FragmentManager fragmentManager = getSupportFragmentManager();

        profileNameFragment = ProfileNameFragment.newInstance();
        profileNameFragment.setArguments(bundle);

        profileGenderFragment = ProfileGenderFragment.newInstance();
        profileGenderFragment.setArguments(bundle);

        // The email step is the only one given no arguments bundle.
        profileEmailFragment = ProfileEmailFragment.newInstance();

        profileDobFragment = ProfileDOBFragment.newInstance();
        profileDobFragment.setArguments(bundle);

        profilePictureFragment = ProfilePictureFragment.newInstance();
        profilePictureFragment.setArguments(bundle);

        // add profile name fragment to Activity
        fragmentManager.beginTransaction()
                .replace(R.id.containerLayout, profileNameFragment, "profile")
                .commit();

        // Created once here and reused by showProgress; it is not shown yet.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");

    }

    /*
             * fragments are added to activity layout
             * switch between fragments
             */
    public void goToNextView() {
        // Picks the next step from the type in the container; for example, with the gender step
        // showing, Next puts the date-of-birth fragment in. The picture step is last, so Next
        // there changes nothing.
        FragmentManager childFragmentManager = getSupportFragmentManager();
        Fragment fragment = childFragmentManager.findFragmentById(R.id.containerLayout);

        if (fragment instanceof ProfileNameFragment) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.containerLayout, profileEmailFragment, "email")
                    .commit();

        } else if (fragment instanceof ProfileEmailFragment) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.containerLayout, profileGenderFragment, "gender")
                    .commit();
        } else if (fragment instanceof ProfileGenderFragment) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.containerLayout, profileDobFragment, "dob")
                    .commit();
        } else if (fragment instanceof ProfileDOBFragment) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.containerLayout, profilePictureFragment, "profile_picture")
                    .commit();
        } else if (fragment instanceof ProfilePictureFragment) {

        }
    }


    /*
             * Handle back button event
             * Go back to previous fragments
             */
    public void handleBackNavigation() {
        // Mirror of goToNextView: replaces the current step with the previous one and records
        // which screen was reopened. On the name step nothing is replaced.
        FragmentManager childFragmentManager = getSupportFragmentManager();
        Fragment fragment = childFragmentManager.findFragmentById(R.id.containerLayout);
        if (fragment instanceof ProfileNameFragment) {
            top_back_button_action = EXIT_APP;


        } else if (fragment instanceof ProfileEmailFragment) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.containerLayout, profileNameFragment, "name")
                    .commit();
            top_back_button_action = OPEN_PROFILE_NAME_SCREEN;

        } else if (fragment instanceof ProfileGenderFragment) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.containerLayout, profileEmailFragment, "profile")
                    .commit();
            top_back_button_action = OPEN_PROFILE_EMAIL_SCREEN;

        } else if (fragment instanceof ProfileDOBFragment) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.containerLayout, profileGenderFragment, "gender")
                    .commit();
            top_back_button_action = OPEN_PROFILE_GENDER_SCREEN;

        } else if (fragment instanceof ProfilePictureFragment) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.containerLayout, profileDobFragment, "dob")
                    .commit();
            top_back_button_action = OPEN_PROFILE_DOB_SCREEN;
        }
        // Logged on every call, including when no fragment was swapped.
        AppUtils.logEvent(LegacyEventType.kh_tap
                        .toString(),
                EventBuilder.create()
                        .setScreenName(ScreenName.profile_details_screen.toString())
                        .setUiElementName(ButtonName.back_button
                                .toString())
                        .setDescription(top_back_button_action));


    }


    @Override
    public void onNavigate(int action) {
        // Only the value 1 goes forward; every other action goes back.
        if (action == NEXT_BUTTON) {
            goToNextView();
        } else {
            handleBackNavigation();
        }
    }


    // Show/hide full screen progress dialog
    @Override
    public void showProgress(boolean show) {
        // Showing assumes onCreate already built the dialog; hiding is skipped when there is no
        // dialog, it is not visible, or the activity is finishing.
        if (show) {
            progressDialog.show();
        } else if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSignUpSuccess(SignUpType signUpType, SignUpResponse response) {
        // The user data is saved and ApiClient is reset right away; only hiding the dialog and
        // closing are delayed.
        Prefs.saveUserData(this, response.getData());
        ApiClient.reset();


        // After 500 ms the progress dialog is hidden and the activity finishes with RESULT_OK; new
        // Handler() binds to the looper of the thread calling this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                setResult(RESULT_OK);
                finish();
            }
        }, 500);


    }

    @Override
    public void onSignUpFailure(SignUpType signUpType, String message) {
        String toastMessage = message;
        // An empty or missing message falls back to the no-internet text, so a blank failure still
        // shows something.
        if (AppUtils.isEmptyString(message)) {
            toastMessage = getResources().getString(R.string.no_internet_message);
        }
        makeCloveToast(this, toastMessage, Toast.LENGTH_SHORT).show();

    }


    /*
* Navigate back to previous fragment
*/
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow steps back one fragment and reports the event as handled.
        handleBackNavigation();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The hardware back key bypasses the step logic: it clears the social sign-in flag, sets
        // RESULT_BACK_PRESSED and lets the default back handling run.
        Prefs.setSocialSignInDone(getApplicationContext(), false);
        setResult(RESULT_BACK_PRESSED);
        super.onBackPressed();
    }

}
