/*
 * Hosts the profile sign-up screen and relays between its launch intent and a SignUpFragment. On
 * creation it reads the sign-up type and extras, copies them into fragment arguments, and puts the
 * fragment in sign_in_container. The fragment reports back through the SignUpValidationCallBacks
 * methods implemented here. showProgress toggles the overlay, success stores the user id and
 * finishes with RESULT_OK, and failure shows a toast. Activity results and back presses are passed
 * on to the fragment or resolved against its two containers.
 */
package lanvivel.commons.social.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.social.SocialUtils;
import lanvivel.commons.social.server.SignUpResponse;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ApiClient;

public class SignUpActivity extends CloveBaseActivity implements
		SignUpValidationCallBacks {
	private final int BACK_TIME_INTERVAL = 3000;
	private final String TAG = SignUpActivity.class.getSimpleName();
	SignUpFragment signUpFragment;
	private long mBackPressed;
	private LinearLayout progressContainer;
	private boolean mIsExistingUser;
	private boolean mIsCloveUser;
	private String mVerificationCode;
	private String mBleDeviceAddress;

	/**
	 * Replaced in initFragment by the type read from the launch intent; onBackPressed reads it to
	 * decide whether back may leave edit mode.
	 */
	private SignUpType signUpType = SignUpType.NEW_PROFILE;

	@Override
	public String getScreenName() {
		return SignUpActivity.class.getSimpleName();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		progressContainer = (LinearLayout) findViewById(R.id.sign_in_progressContainer);
		SocialUtils.verifySignature();
		initFragment();
	}

	/**
	 * Extras are kept in fields because onBackPressed needs mIsExistingUser later. Each bundle key
	 * matches the key the fragment reads in onCreateView.
	 */
	private void initFragment() {
		setToolbarTitle(R.string.profile);
		signUpType = SignUpType.fromIntent(getIntent());

		mVerificationCode = getIntent().getStringExtra(
				"phone-verification-code-key");

		mIsCloveUser = getIntent().getBooleanExtra("is-clove-user",
				false);
		mBleDeviceAddress = getIntent().getStringExtra(
				"ble-device-address");

		mIsExistingUser = getIntent().getBooleanExtra(
				"is-existing-user-key", false);
		signUpFragment = new SignUpFragment();
		Bundle bundle = new Bundle();
        // Only NEW_PROFILE and EDIT_PROFILE attach the fragment. Edit mode passes no verification
        // code and forces the existing-user flag to true.
        switch (signUpType) {
            case NEW_PROFILE:
                bundle.putSerializable("CloveAppSignUpType",
                        signUpType);
                bundle.putString("phone-verification-code-key",
                        mVerificationCode);
                bundle.putBoolean("is-clove-user", mIsCloveUser);
                bundle.putString("ble-device-address", mBleDeviceAddress);
                bundle.putBoolean("is-existing-user-key", mIsExistingUser);
                signUpFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.sign_in_container, signUpFragment)
                        .commit();
                break;
            case EDIT_PROFILE:
                bundle.putSerializable("CloveAppSignUpType",
                        SignUpType.EDIT_PROFILE);
                bundle.putBoolean("is-existing-user-key", true);
                bundle.putBoolean("is-clove-user", mIsCloveUser);
                bundle.putString("ble-device-address", mBleDeviceAddress);
                signUpFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.sign_in_container, signUpFragment)
                        .commit();
                break;
        }
	}

	@Override
	public void showProgress(boolean show) {
		if (show) {
			progressContainer.setVisibility(View.VISIBLE);
		} else {
			progressContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the upload service on success. The new server id is stored under USER_ID before
	 * ApiClient is reset. Closing waits 500 ms; after that the progress overlay is hidden, the
	 * caller receives RESULT_OK and the activity finishes.
	 */
	@Override
	public void onSignUpSuccess(final SignUpType signUpType, SignUpResponse response) {
		PreferenceUtils.saveValue(this, CloveCommonPreferenceKey.USER_ID, response.getData().getId());
		ApiClient.reset();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showProgress(false);
				setResult(Activity.RESULT_OK);
				finish();
			}
		}, 500);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    /**
     * Every result is handed to the fragment whatever the request code, so the fragment's login
     * and photo flows can read it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        signUpFragment.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * A null or empty message falls back to the no-internet text. onSignInCancelled passes "", so
	 * a cancelled login also shows that text.
	 */
	@Override
	public void onSignUpFailure(SignUpType signUpType, String message) {
		makeCloveToast(
				SignUpActivity.this,
				AppUtils.isEmptyString(message) ? getResources().getString(
						R.string.no_internet_message) : message,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The activity is left when the social options are already visible, for an existing user, or
	 * in edit mode; in the last two the fragment never shows the social container.
	 */
	@Override
	public void onBackPressed() {
		// On a new sign-up, back leaves the manual form for the social options first
		if (signUpFragment.mSocialSignupContainer.getVisibility() == View.VISIBLE
				|| mIsExistingUser
				|| signUpType == SignUpType.EDIT_PROFILE) {
			super.onBackPressed();
		} else {
			signUpFragment.mManualSignupContainer.setVisibility(View.GONE);
			signUpFragment.mSocialSignupContainer.setVisibility(View.VISIBLE);
		}
	}

}
