/*
 * Builds the profile fragment from the launching intent's extras and then acts as its sign-up
 * callback target. setupProfileFragment copies the extras into the fragment's arguments under the
 * same keys. An existing user always gets EDIT_PROFILE, whatever type the intent carries. One
 * progress dialog, created during setup, is shown and hidden through showProgress.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.social.server.SignUpResponse;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;
import lanvivel.commons.social.ui.OnFragmentInteractionListener;
import lanvivel.commons.social.ui.ProfileActivityWallet;

import com.renvaria.android.titanconnected.R;

import unnamed.ProfileDetailsFragment;
import unnamed.AppUtils;
import unnamed.AnalyticsManager;
import unnamed.EventBuilder;
import unnamed.UiAction;
import unnamed.AnalyticsEvent;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import unnamed.ButtonName;
import unnamed.Prefs;
import unnamed.ApiClient;
import android.support.v4.app.FragmentManager;

/**
 * Hosts the profile details fragment and receives its sign-up callbacks. It closes with RESULT_OK
 * on success, RESULT_CANCELED when the error mentions expiry, and
 * ProfileActivityWallet.RESULT_BACK_PRESSED when the user backs out.
 */
public class ProfileDetailsActivityMicromotor extends CloveBaseActivity implements SignUpValidationCallBacks, OnFragmentInteractionListener  {


    private static String className = "";
    private ProgressDialog progressDialog;
    private ProfileDetailsFragment profileFragment;

    @Override
    public String getScreenName() {
        return ScreenName.profile_details_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);
        className = getClass().getSimpleName();
        setupProfileFragment();
    }

    /**
     * Reads each extra with a default: false for the booleans, null for the strings.
     */
    private void setupProfileFragment() {
        SignUpType signUpType = SignUpType.fromIntent(getIntent());
        String verificationCode = getIntent().getStringExtra("phone-verification-code-key");
        boolean isCloveUser = getIntent().getBooleanExtra("is-clove-user", false);
        String deviceMacId = getIntent().getStringExtra("ble-device-address");
        boolean isExistingUser = getIntent().getBooleanExtra("is-existing-user-key", false);

        // For example, a new-account type arriving with is-existing-user-key true is replaced by
        // EDIT_PROFILE.
        signUpType = isExistingUser ? SignUpType.EDIT_PROFILE : signUpType;

        Bundle args = new Bundle();
        args.putSerializable("CloveAppSignUpType", signUpType);
        args.putString("phone-verification-code-key", verificationCode);
        args.putBoolean("is-clove-user", isCloveUser);
        args.putString("ble-device-address", deviceMacId);
        args.putBoolean("is-existing-user-key", isExistingUser);

        FragmentManager fragmentManager = getSupportFragmentManager();
        profileFragment = ProfileDetailsFragment.newInstance();
        profileFragment.setArguments(args);

        // The fragment is added under the tag "profile" and placed on the back stack.
        fragmentManager.beginTransaction().replace(R.id.fragment_contain_sign_up_details, profileFragment, "profile").addToBackStack(null).commit();
        // The dialog is created here, so showProgress relies on this setup having run first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
    }

    @Override
    public void onNavigate(int direction) {
    }

    @Override
    public void showProgress(boolean isShowProgress) {
        if (isShowProgress) {
            progressDialog.show();
        } else {
            // Dismissal is guarded so a closing activity or a never-shown dialog is skipped.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
                progressDialog.dismiss();
        }
    }

    /**
     * Caches the returned user, refreshes the analytics properties and resets ApiClient, then
     * after a 500 ms delay hides the progress dialog and closes with RESULT_OK.
     */
    @Override
    public void onSignUpSuccess(SignUpType signUpType, SignUpResponse apiResponse) {
        Prefs.saveUserData(this, apiResponse.getData());
        AnalyticsManager.getInstance().updateUserProperties(this);
        ApiClient.reset();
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
    public void onSignUpFailure(SignUpType signUpType, String errorMessage) {
        // The match is a case-sensitive substring check, so "token expired" closes with
        // RESULT_CANCELED while "Expired" falls through to the toast. An empty or null message
        // shows the generic auth message.
        if (errorMessage != null) {
            String token = "expire";
            if (errorMessage.contains(token)) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        makeCloveToast(this, AppUtils.isEmptyString(errorMessage) ? getResources().getString(R.string.auth_message) : errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Backing out clears the social sign-in flag and closes with RESULT_BACK_PRESSED. The
        // exception is when the photo container is visible: then Back only steps back within it.
        View photoContainer = findViewById(R.id.fragment_contain_details);
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_contain_sign_up_details) instanceof ProfileDetailsFragment
                && photoContainer.getVisibility() != View.VISIBLE) {
            // The superclass handling runs first, then the event is logged, the social sign-in
            // flag is cleared and the result is set before the activity finishes.
            super.onBackPressed();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(this.getScreenName()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_social_login_screen.toString())
            );
            Prefs.setSocialSignInDone(getApplicationContext(), false);
            setResult(ProfileActivityWallet.RESULT_BACK_PRESSED);
            finish();
        } else {
            View view = findViewById(R.id.fragment_contain_details);
            // While the photo container is visible, Back reopens the camera options and the
            // activity stays open.
            if (view.getVisibility() == View.VISIBLE) {
                profileFragment.profilePhotoFragment.showCameraOptions();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(this.getScreenName()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_photo_selection_screen.toString())
                );
            } else {
                Prefs.setSocialSignInDone(getApplicationContext(), false);
                setResult(ProfileActivityWallet.RESULT_BACK_PRESSED);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button goes through the same back handling, and the superclass
            // still receives the item.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
