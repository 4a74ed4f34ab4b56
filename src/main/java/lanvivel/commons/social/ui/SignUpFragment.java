/*
 * Collects a user's name, email and profile photo, either typed by hand or filled from a social
 * login run by the SocialLoginFragment base, and sends them for account creation or profile
 * update. Arguments from the host activity set the mode; edit mode and existing users are
 * prefilled from stored user data and open straight on the manual form. A single onClick routes
 * every button. Social logins come back through the onSocial and onSignIn overrides, and the
 * sign-up button validates and then builds a JSON payload for SignUpService. Progress, success and
 * failure all go to the host through callBacks, which is bound in onAttach.
 */
package lanvivel.commons.social.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.social.server.SignUpEmailErrorTypes;
import lanvivel.commons.social.server.SignUpPayLoad;
import lanvivel.commons.social.server.SignUpService;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.IntentNavigator;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import com.google.gson.Gson;
import com.google.android.gms.common.GoogleApiAvailability;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

public class SignUpFragment extends SocialLoginFragment implements
		OnClickListener {

	private final String TAG = SignUpFragment.class.getSimpleName();
	private EditText signUpEmail;
	private EditText signUpName;
	private ImageView signUpImageView;
	private ImageView signUpImageViewLarge;
	private CheckBox signUpTerms;
	/**
	 * The host activity, cast in onAttach. It receives progress changes and the upload outcome,
	 * and the fragment also passes it on to SignUpService.
	 */
	private SignUpValidationCallBacks callBacks;
	private ImageView editProfile;
	private Button manualSignUp;
	private Button emailSignIn;
	private ImageView faceBookSignIn;
	private ImageView googleSignIn;
	/**
	 * Public so the host activity can swap the social and manual containers on back press.
	 */
	public LinearLayout mSocialSignupContainer;

	public LinearLayout mManualSignupContainer;
	private String mExistingUserId;
	private Button mModifyPhoneNumberButton;
	private String mVerificationCode;
	private boolean mIsExistingUser;
	private boolean mIsCloveUser;
	private String mBleDeviceAddress;
	ImageView mGenderMaleIv;
	ImageView mGenderFemaleIv;
	ImageView mGenderWontDiscloseIv;
	private GenderOnClickListner mGenderOnClickListener;
	String socialMediaID;
	String emailId;
	String gender;
	String dob;
	String name;
	/**
	 * True once a remote or social profile image has loaded. validateAndSubmit accepts this in
	 * place of a locally picked photo.
	 */
	boolean mPhotoLoaded = false;

	/**
	 * Overwritten from the arguments in onCreateView. initViews also switches an existing user to
	 * EDIT_PROFILE so that submitSignUp updates instead of creating.
	 */
	SignUpType mSignupType = SignUpType.EDIT_PROFILE;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getString with a default also returns "" when the stored value is null. In edit mode the
		// activity sends no verification code, so mVerificationCode becomes "".
		Bundle bundle = getArguments();
		mIsCloveUser = bundle.getBoolean("is-clove-user", false);
		mVerificationCode = bundle
				.getString("phone-verification-code-key", "");
		mBleDeviceAddress = bundle.getString("ble-device-address", "");
		mIsExistingUser = bundle.getBoolean("is-existing-user-key",
				false);
		mSignupType = (SignUpType) bundle
				.getSerializable("CloveAppSignUpType");
		final View rootView = inflater.inflate(R.layout.fragment_sign_up,
				container, false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Throws if the host does not implement SignUpValidationCallBacks; every later callBacks call
	 * assumes the cast succeeded.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			callBacks = (SignUpValidationCallBacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement the Interface");
		}
		super.onAttach(activity);
	}

	private void initViews(View rootView) {
		signUpEmail = (EditText) rootView.findViewById(R.id.sign_up_email);
		signUpName = (EditText) rootView.findViewById(R.id.sign_up_name);
		signUpImageView = (ImageView) rootView
				.findViewById(R.id.sign_in_camera);
		signUpImageView.setOnClickListener(this);
		signUpImageViewLarge = (ImageView) rootView
				.findViewById(R.id.sign_in_camera_imageview);
		// The large image takes no taps; photo changes go through the small camera view, and
		// editProfile forwards its click to it via performClick.
		signUpImageViewLarge.setOnClickListener(null);
		signUpImageViewLarge.setScaleType(ScaleType.FIT_CENTER);
		editProfile = (ImageView) rootView.findViewById(R.id.edit_profile_pic);
		editProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				signUpImageView.performClick();
			}
		});
		rootView.findViewById(R.id.sign_in_camera_option_rl)
				.setOnClickListener(this);
		faceBookSignIn = (ImageView) rootView.findViewById(R.id.sign_in_fb_option);
		faceBookSignIn.setOnClickListener(this);
		googleSignIn = (ImageView) rootView.findViewById(R.id.sign_in_google_option);
		googleSignIn.setOnClickListener(this);
		emailSignIn = (Button) rootView.findViewById(R.id.sign_up_button);
		emailSignIn.setOnClickListener(this);
		manualSignUp = (Button) rootView.findViewById(R.id.btn_manual_signup);
		manualSignUp.setOnClickListener(this);
		mSocialSignupContainer = (LinearLayout) rootView
				.findViewById(R.id.social_signup_container);
		mManualSignupContainer = (LinearLayout) rootView
				.findViewById(R.id.manual_signup_container);
		getResources().getString(
				R.string.gender_female);
		gender = "";
		mModifyPhoneNumberButton = (Button) rootView
				.findViewById(R.id.sign_up_modify_phone_number);
		mModifyPhoneNumberButton.setOnClickListener(this);

		// Edit mode shows the stored phone number on a button that leads to modifyPhoneNumber. The
		// existing-user branch keeps that button at its layout default and does not set its text.
		if (mSignupType == SignUpType.EDIT_PROFILE) {
			mModifyPhoneNumberButton.setText(Prefs
					.getUserPhoneNo(getActivity()));
			mModifyPhoneNumberButton.setVisibility(View.VISIBLE);
			populateExistingUser();
			mSocialSignupContainer.setVisibility(View.GONE);
			mManualSignupContainer.setVisibility(View.VISIBLE);
			signUpImageView.setVisibility(View.GONE);
			emailSignIn.setText(getString(R.string.update_profile));
		} else if (mIsExistingUser) {
			mSignupType = SignUpType.EDIT_PROFILE;
			populateExistingUser();
			mSocialSignupContainer.setVisibility(View.GONE);
			mManualSignupContainer.setVisibility(View.VISIBLE);
			emailSignIn.setText(getString(R.string.update_profile));
			signUpImageView.setVisibility(View.GONE);
		}

	}

	/**
	 * Without stored user data nothing is filled and mExistingUserId stays null. A BLE address
	 * passed in the arguments takes priority over the stored one.
	 */
	private void populateExistingUser() {
		UserDataModel user = Prefs.getUserData(getActivity()
				.getApplicationContext());
		if (user != null) {
			if (AppUtils.isEmptyString(mBleDeviceAddress)) {
				mBleDeviceAddress = user.getCloveDeviceBleId();
			}
			mExistingUserId = user.getId();
			signUpName.setText(user.getName());
			signUpEmail.setText(user.getEmailId());
			ImageLoader.loadImageWithListener(getActivity(),
					signUpImageViewLarge, user.getDpUrl(),
					new RequestListener() {
						@Override
						public boolean onException(Exception e, Object model,
								Target target,
								boolean isFirstResource) {
							// Returning false in both callbacks leaves Glide's own handling of the
							// target in place; only the mPhotoLoaded flag is recorded.
							mPhotoLoaded = false;
							return false;
						}

						@Override
						public boolean onResourceReady(Object resource,
								Object model,
								Target target,
								boolean isFromMemoryCache,
								boolean isFirstResource) {
							mPhotoLoaded = true;
							return false;
						}
					}, user.getProfilePictureName());
		}
	}

	/**
	 * The name must hold at least one non-space character; for example "   " becomes "" after the
	 * whitespace strip and is rejected. Each error goes through onSignInError, which also hides
	 * the progress that onClick showed.
	 */
	private void validateAndSubmit() {
		if (signUpName.getText() == null
				|| AppUtils.isEmptyString(signUpName.getText().toString())) {
			onSignInError(SignUpEmailErrorTypes
					.getErrorMessage(SignUpEmailErrorTypes.NOT_VALID_NAME));
			return;
		} else {
			try {
				String strTmp = signUpName.getText().toString()
						.replaceAll("\\s+", "");
				if (strTmp.length() == 0) {
					onSignInError(SignUpEmailErrorTypes
							.getErrorMessage(SignUpEmailErrorTypes.NOT_VALID_NAME));
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The photo requirement is met by the inherited photo or by a loaded remote or social
		// image.
		if (photo == null && !mPhotoLoaded) {
			onSignInError(SignUpEmailErrorTypes
					.getErrorMessage(SignUpEmailErrorTypes.NO_IMAGE));
			return;
		}

		// The email is copied as typed and is not checked here.
		name = signUpName.getText().toString();
		emailId = signUpEmail.getText().toString();
		submitSignUp();

	}

	/**
	 * The checks are separate ifs, but a view id matches at most one branch.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sign_in_camera || id == R.id.sign_in_camera_option_rl
				|| id == R.id.sign_in_camera_imageview) {
			showPhotoOptionsDialog();
		}

		if (id == R.id.sign_in_fb_option) {
			// Progress stays on until the base class reports data, a cancel or an error, and each
			// of those hides it.
			callBacks.showProgress(true);
			loginWithFacebook();
		}

		if (id == R.id.sign_in_google_option) {
			callBacks.showProgress(true);
			// 0 means Google Play services are available
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == 0) {
				// Any exception while starting Google sign-in is reported as an internal error
				// rather than being thrown.
				try {
					startGoogleSignIn();
				} catch (Exception e) {
					onSignInError(getResources().getString(
							R.string.social_google_internal_error));
				}
			} else {
				onSignInError(getResources().getString(
						R.string.social_google_error));
			}
		}

		if (id == R.id.sign_up_button) {
			callBacks.showProgress(true);
			validateAndSubmit();
		}
		if (id == R.id.sign_up_modify_phone_number) {
			modifyPhoneNumber();
		}

		if (id == R.id.btn_manual_signup) {
			mManualSignupContainer.setVisibility(View.VISIBLE);
			mSocialSignupContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The host activity finishes right after the phone validation screen opens, without setting a
	 * result.
	 */
	private void modifyPhoneNumber() {
		IntentNavigator.openPhoneValidationModify(getActivity());
		getActivity().finish();

	}

	/**
	 * Reads the profile fields from the social bundle, defaulting each to "", and switches to the
	 * manual form so the user can review them. The profile image URL is loaded twice: once as a
	 * bitmap that is saved for upload, and once into the large view for display.
	 */
	@Override
	protected void onSocialDataReceived(Bundle bundle, int loginType) {
		callBacks.showProgress(false);
		mManualSignupContainer.setVisibility(View.VISIBLE);
		mSocialSignupContainer.setVisibility(View.GONE);

		name = bundle.getString("social_Name", "");
		dob = bundle.getString("social_birthDay", "");
		socialMediaID = bundle.getString("social_socialLink", "");
		gender = bundle.getString("social_gender", "");
		emailId = bundle.getString("social_email", "");
		String profileImageURL = bundle.getString("social_profileImage", "");
		ImageLoader.loadBitmap(getActivity(), profileImageURL,
				new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> animation) {
						String filepath = getActivity().getFilesDir()
								+ "/_profile_img.jpg";
						// The bitmap is written as JPEG at quality 70 to the app-private file
						// _profile_img.jpg. On success that file becomes selFile and counts as the
						// photo. If the write fails, selFile and mPhotoLoaded keep their old
						// values.
						try {
							FileOutputStream outStream = getActivity()
									.openFileOutput("_profile_img.jpg",
											Context.MODE_PRIVATE);
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							try {
								resource.compress(Bitmap.CompressFormat.JPEG, 70,
										bytes);
								resource.compress(Bitmap.CompressFormat.JPEG, 70,
										outStream);
								outStream.flush();
							} finally {
								outStream.close();
							}
							// selFile is the file that submitSignUp hands to SignUpService.
							selFile = new File(getActivity().getFilesDir()
									+ "/_profile_img.jpg");
							mPhotoLoaded = true;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		signUpImageView.setVisibility(View.GONE);
		signUpImageViewLarge.setScaleType(ScaleType.FIT_CENTER);
		ImageLoader.load(getActivity(), signUpImageViewLarge,
				profileImageURL);
		signUpName.setText(name);
		signUpEmail.setText(emailId);
	}

	/**
	 * Passes an empty message, so the host shows its no-internet fallback, and drops any
	 * loaded-photo state.
	 */
	@Override
	protected void onSignInCancelled() {
		callBacks.showProgress(false);
		callBacks.onSignUpFailure(SignUpType.NEW_PROFILE, "");
		mPhotoLoaded = false;

	}

	@Override
	protected void onSignInError(String message) {
		callBacks.showProgress(false);
		callBacks.onSignUpFailure(SignUpType.NEW_PROFILE, message);
		// mPhotoLoaded is kept only when the message equals "Please Enter Name", ignoring case.
		// Any other error, including the missing-image one, clears it.
		if (!message.equalsIgnoreCase("Please Enter Name"))
			mPhotoLoaded = false;

	}

	/**
	 * Shows a bitmap the base class delivers and hides the small camera prompt once a picture is
	 * shown.
	 */
	@Override
	protected void onProfileBitmapReady(Bitmap bitmap) {
		if (signUpImageViewLarge != null && bitmap != null) {
			signUpImageViewLarge.setImageBitmap(bitmap);
		}
		if (signUpImageView != null
				&& signUpImageView.getVisibility() == View.VISIBLE) {
			signUpImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the payload from the fields set earlier: ANDROID_ID as the device id, the stored
	 * phone number or "", the role "User", and the user flag as "1" or "0". The local Bluetooth
	 * address is "" when the device has no adapter. SignUpService receives the mode, the existing
	 * id (null for a new user), selFile and callBacks, and reports its outcome through callBacks.
	 */
	private void submitSignUp() {
		SignUpPayLoad signUpPayLoad = new SignUpPayLoad();
		signUpPayLoad.setName(name);
		String deviceId = Settings.Secure.getString(getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		signUpPayLoad.setDeviceID(deviceId);
		String phoneNumber = PreferenceUtils.getValue(getActivity(),
				CloveCommonPreferenceKey.USER_PHONE_NO, "");

		signUpPayLoad.setMobileNumber(phoneNumber);
		signUpPayLoad.setRole("User");
		signUpPayLoad.setSocialMediaId(socialMediaID);
		if (mIsCloveUser) {
			signUpPayLoad.setIsCloveUser("1");
		} else {
			signUpPayLoad.setIsCloveUser("0");
		}
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		signUpPayLoad.setBleId(bluetoothAdapter == null ? ""
				: bluetoothAdapter.getAddress());
		signUpPayLoad.setCloveDeviceBleId(mBleDeviceAddress == null ? ""
				: mBleDeviceAddress);

		signUpPayLoad.setVerificationCode(mVerificationCode);
		signUpPayLoad.setGcmRegKey(PreferenceUtils.getValue(getActivity(),
				CloveCommonPreferenceKey.FCM_REGISTRATION_ID, ""));
		Gson serializer = new Gson();
		SignUpService service = new SignUpService(getActivity(), mSignupType,
				serializer.toJson(signUpPayLoad), mExistingUserId, selFile,
				callBacks);
		service.uploadProfile();

	}

	private void updateGenderIcons() {

		String male = getResources().getString(R.string.gender_male);
		String female = getResources().getString(R.string.gender_female);
		String wontDisclose = getResources().getString(
				R.string.gender_wontsay);
		// A gender that matches none of the three localized strings is replaced by "F" before the
		// icons are chosen.
		if (!gender.equals(female) && !gender.equals(male)
				&& !gender.equals(wontDisclose)) {
			gender = "F";
		}
		// The matching choice gets radio_button_with_tick and the other two get tick_box. When
		// nothing matches, no icon changes.
		if (gender.equals(female)) {
			mGenderMaleIv.setImageResource(R.drawable.tick_box);
			mGenderWontDiscloseIv
					.setImageResource(R.drawable.tick_box);
			mGenderFemaleIv
					.setImageResource(R.drawable.radio_button_with_tick);
		} else if (gender.equals(male)) {
			mGenderMaleIv
					.setImageResource(R.drawable.radio_button_with_tick);
			mGenderWontDiscloseIv
					.setImageResource(R.drawable.tick_box);
			mGenderFemaleIv.setImageResource(R.drawable.tick_box);

		} else if (gender.equals(wontDisclose)) {
			mGenderMaleIv.setImageResource(R.drawable.tick_box);
			mGenderWontDiscloseIv
					.setImageResource(R.drawable.radio_button_with_tick);
			mGenderFemaleIv.setImageResource(R.drawable.tick_box);

		}
	}

	/**
	 * Maps the clicked view id to the localized gender string and then redraws all three icons; an
	 * unknown id leaves gender as it was.
	 */
	class GenderOnClickListner implements OnClickListener {

		@Override
		public void onClick(View v) {
			String male = getResources().getString(R.string.gender_male);
			String female = getResources().getString(R.string.gender_female);
			String wontDisclose = getResources().getString(
					R.string.gender_wontsay);
			if (v.getId() == R.id.sign_in_female_rb) {
				gender = female;
			} else if (v.getId() == R.id.sign_in_male_rb) {
				gender = male;
			} else if (v.getId() == R.id.sign_in_wont_disclose_rb) {
				gender = wontDisclose;
			}
			updateGenderIcons();
		}
	}
}
