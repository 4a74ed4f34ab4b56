/*
 * Collects a profile picture and then sends the sign-up request. When the view is created,
 * bindViews reads the launch arguments and the stored profile from Prefs and shows a gender-based
 * letter icon. If the login mode is not email sign-up and a picture URL is stored, it downloads
 * that picture, writes it to the private file "_profile_img.jpg", and switches to the sign-up
 * controls. The camera and gallery buttons lead, through a permission check or a picker, to a 4:3
 * crop screen; the crop output becomes imageFile. Tapping sign up builds a SignUpPayLoad from the
 * fields, creates a placeholder picture if imageFile is still null, and hands both to
 * SignUpService, which reports back through the host's SignUpValidationCallBacks.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.social.SocialUtils;
import lanvivel.commons.social.server.SignUpPayLoad;
import lanvivel.commons.social.server.SignUpService;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import com.renvaria.android.titanconnected.ui.activities.ProfileDetailsActivityMicromotor;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import com.google.gson.Gson;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The host must be a ProfileDetailsActivityMicromotor that also implements
 * SignUpValidationCallBacks, because onAttach casts the context to both.
 */
public class ProfileSetupFragment extends CloveBaseFragment implements View.OnClickListener
{
	/**
	 * Set in onAttach and used as the Context for Prefs, dialogs and drawables; the framework
	 * attaches the fragment before onViewCreated runs.
	 */
	private ProfileDetailsActivityMicromotor activity;
	/**
	 * Comes from the stored user record when one exists, otherwise from the social picture
	 * preference.
	 */
	private String profilePictureUrl;
	private ImageView profileImage;
	private TextView nameText;
	private Button signUpButton;
	private ImageView changePhotoButton;
	private Button cameraButton;
	private Button galleryButton;
	private TextView skipLabel;

	/**
	 * Gallery picker request code, matched in onActivityResult; the switch there needs it to
	 * differ from the other two case labels.
	 */
	private final int GALLERY_REQUEST = 0;
	/**
	 * Used both as the permission request code and as the camera activity request code, so
	 * onRequestPermissionsResult and onActivityResult each switch on it.
	 */
	private final int CAMERA_REQUEST = 1;
	private final String className = this.getClass().getSimpleName();
	private String country;
	private String gender;
	private String birthDate;
	private String phoneVerificationCode;
	private String userName;
	private String email;
	/**
	 * Read from the same preference as email; in signUp the later setEmailId call uses this value.
	 */
	private String emailAddress;
	private SignUpType signUpType;
	private String bleDeviceAddress;
	private boolean isExistingUser;
	/**
	 * Name of the app-private file written by the download, crop and placeholder paths; each write
	 * overwrites the previous one. SocialSignUpFragment writes a file with the same name.
	 */
	private final String profileImageFileName = "_profile_img.jpg";
	/**
	 * The picture uploaded with sign-up. It stays null until a download, crop or placeholder write
	 * succeeds, and signUp creates a placeholder only when it is null.
	 */
	private File imageFile;
	private SignUpValidationCallBacks validationCallbacks;
	/**
	 * Set only on Android M and later, in checkCameraPermission; onRequestPermissionsResult
	 * returns early when it is still null.
	 */
	private String[] permissionRequest;
	private boolean isCloveUser;
	private String imagePath;
	/**
	 * Stays null unless a stored user record exists; it is passed as is to SignUpService.
	 */
	private String serverUserId;

	public static ProfileSetupFragment newInstance()
	{
		ProfileSetupFragment fragment = new ProfileSetupFragment();
		return fragment;
	}

	public ProfileSetupFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_profile_setup, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// All argument and preference reads happen in bindViews, so they repeat each time the view
		// is recreated.
		bindViews(view);
	}

	private void bindViews(View view)
	{
		profileImage = (ImageView) view.findViewById(R.id.fps_profile_image);
		galleryButton = (Button) view.findViewById(R.id.fps_galleryButton);
		galleryButton.setOnClickListener(this);
		cameraButton = (Button) view.findViewById(R.id.fps_cameraButton);
		cameraButton.setOnClickListener(this);
		nameText = (TextView) view.findViewById(R.id.fps_nameText);

		signUpButton = (Button) view.findViewById(R.id.fps_signUpButton);
		signUpButton.setOnClickListener(this);

		changePhotoButton = (ImageView) view.findViewById(R.id.fps_changePhotoButton);
		changePhotoButton.setOnClickListener(this);

		skipLabel = (TextView) view.findViewById(R.id.fps_skipLabel);
		skipLabel.setOnClickListener(this);

		// getArguments must be non-null, so the host has to supply this bundle.
		Bundle bundle = getArguments();
		isCloveUser = bundle.getBoolean("is-clove-user", false);
		phoneVerificationCode = bundle.getString("phone-verification-code-key", "");
		bleDeviceAddress = bundle.getString("ble-device-address", "");
		isExistingUser = bundle.getBoolean("is-existing-user-key", false);
		// Null when the key is missing; it is passed unchanged to SignUpService.
		signUpType = (SignUpType) bundle.getSerializable("CloveAppSignUpType");

		UserDataModel existingUserModel = Prefs.getUserData(activity);
		// A stored user record takes precedence over the social preferences. Its picture URL is
		// copied back into the social-picture preference so that later reads of that preference
		// match.
		if(existingUserModel!=null)
		{
			serverUserId = existingUserModel.getId();
			profilePictureUrl = existingUserModel.getDpUrl();
			Prefs.saveSocialProfilePicUrl(activity, profilePictureUrl);
			nameText.setText(existingUserModel.getName());
		}
		else
		{
			profilePictureUrl = Prefs.getSocialProfilePicUrl(activity);
			nameText.setText(Prefs.getUserProfileName(activity));
		}

		// These are read from Prefs in both branches. The stored gender must be non-null here,
		// because the next check calls equals on it.
		userName = Prefs.getUserProfileName(activity);
		gender = Prefs.getUserGender(activity);
		birthDate = Prefs.getUserDob(activity);
		email = Prefs.getUserEmail(activity);
		country = Prefs.getCountry(activity);
		emailAddress = Prefs.getUserEmail(activity);

		// The check compares exactly, case included, against the localized R.string.male; any
		// other value, such as "F" or "", takes the else branch.
		if(gender.equals(getResources().getString(R.string.male)))
		{
			profileImage.setImageResource(R.drawable.ic_letter_m_24dp_pink);
		}
		else
		{
			profileImage.setImageResource(R.drawable.ic_letter_m_24dp_green);
		}

		// For email sign-up, or when no URL is stored, nothing is downloaded, so the letter icon
		// and the camera and gallery controls stay on screen.
		if(!Prefs.getLoginMode(activity).equalsIgnoreCase("sign_up_mode_email") && !AppUtils.isEmptyString(profilePictureUrl))
		{
			// If the fragment detaches before the load finishes, getActivity() returns null, and
			// the resulting exception is caught below with the view left unchanged.
			ImageLoader.loadBitmap(getActivity(), profilePictureUrl, new SimpleTarget<Bitmap>()
			{
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition)
				{
					String strFile = getActivity().getFilesDir() + "/"
							+ profileImageFileName;
					try
					{
						// With MODE_PRIVATE, opening the file replaces its earlier contents.
						FileOutputStream fout = getActivity().openFileOutput(profileImageFileName, Context.MODE_PRIVATE);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						try
						{
							bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
							// The copy written to fout at JPEG quality 70 is the file that
							// imageFile points to and SignUpService later receives.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fout);
							fout.flush();
						}
						finally
						{
							// The finally block closes the stream even when compress throws; the
							// exception then goes to the outer catch with imageFile unchanged.
							fout.close();
						}
						// imageFile is assigned only after the write succeeds, so a failed write
						// leaves it as it was, and signUp falls back to a placeholder when it is
						// null.
						imageFile = new File(getActivity().getFilesDir() + "/" +profileImageFileName);

						// The circular drawable is built from the in-memory bitmap, not from the
						// file just written.
						RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
						roundedBitmapDrawable.setCircular(true);
						profileImage.setImageDrawable(roundedBitmapDrawable);
						Prefs.saveSocialProfilePicFilePath(activity, imageFile.getAbsolutePath());
						profileImage.setBackground(ContextCompat.getDrawable(activity,R.drawable.bg_circle_orange));
						profileImage.setPadding(5, 5, 5, 5);

						// Moves to the same sign-up state that choosing a photo produces.
						showSignUpOptions();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Any other kind of host causes a ClassCastException here, before the callbacks check
		// runs.
		activity = (ProfileDetailsActivityMicromotor) context;
		if(context instanceof SignUpValidationCallBacks)
			validationCallbacks = (SignUpValidationCallBacks) context;
		else
			throw new RuntimeException(context.toString() + " must implement SignUpValidationCallBacks");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/**
	 * On Android M (API 23) and later, the method checks WRITE_EXTERNAL_STORAGE and, if it is
	 * missing, requests it with CAMERA_REQUEST; the answer arrives in onRequestPermissionsResult,
	 * which opens the camera when it is granted. On older versions the permission is granted at
	 * install, so the camera opens at once.
	 */
	public void checkCameraPermission()
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			permissionRequest = new String[] {
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

			int writeExternalStoragePermissing = ActivityCompat.checkSelfPermission(activity, permissionRequest[0]);
			boolean isAllPermissionsGranted =   writeExternalStoragePermissing == PackageManager.PERMISSION_GRANTED;

			if (!isAllPermissionsGranted)
			{
				// Calling the fragment's own requestPermissions sends the result to this
				// fragment's onRequestPermissionsResult rather than only to the activity's.
				requestPermissions(permissionRequest, CAMERA_REQUEST);
			}
			else
				openCamera();
		}
		else
		{
			openCamera();
		}

	}

	/**
	 * Needs either a back or a front camera. The capture app writes the full-size photo to
	 * SocialUtils.getImageTempFile, and the CAMERA_REQUEST case in onActivityResult crops that
	 * same file.
	 */
	private void openCamera()
	{
		PackageManager pm = getActivity().getPackageManager();

		// if device support camera?
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
		{
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, getString(R.string.provider_author),SocialUtils.getImageTempFile(activity)));
			}
			else
			{
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(SocialUtils.getImageTempFile(getActivity())));

			}
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
		}
		else
		{
			CloveBaseActivity.makeCloveToastFromResource(getActivity(),R.string.no_camera_on_this_device, 0).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case CAMERA_REQUEST:
				// Returns early when this instance never made the request, for example after the
				// fragment was recreated and the field was reset.
				if(permissionRequest == null)
					return;

				// Only the first entry is checked, because exactly one permission is requested.
				if(   permissions.length > 0
						&& permissions[0].equals(permissionRequest[0])
						&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						)
				{
					openCamera();
				}
				else
				{
					// After a denial, a false rationale flag means the user chose not to be asked
					// again, so only the settings dialog below can grant it. When the flag is true
					// nothing is shown, and tapping the camera button asks again.
					boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionRequest[0]);

					if(!shouldShowRationale)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setCancelable(true);
						builder.setTitle(getResources().getString(R.string.storage_permission_alert_title));
						builder.setMessage(getResources().getString(R.string.storage_permission_alert_msg));
						builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent();
								intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								// A "package" URI with this app's name opens its own details page
								// in the system settings.
								Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						});

						builder.create().show();
					}
				}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case GALLERY_REQUEST:
				// A cancelled pick returns no data, and nothing changes.
				if(data != null && resultCode == Activity.RESULT_OK)
				{
					try
					{
						Uri imageUri = data.getData();
						// Starts the crop screen with a 4:3 frame and a requested size of 280x210
						// dp converted to pixels. Passing this makes the result return here under
						// CROP_IMAGE_ACTIVITY_REQUEST_CODE.
						CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
								.setAspectRatio(4, 3)
								.setRequestedSize(AppUtils.dpToPixels(getActivity(), 280), AppUtils.dpToPixels(getActivity(), 210))
								.start(getContext(), this);
					}
					catch (Exception e)
					{

					}
				}
				break;

			// result of the crop screen
			case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
				// The result is read only in the OK and error branches below.
				CropImage.ActivityResult result = CropImage.getActivityResult(data);

				if (resultCode == Activity.RESULT_OK)
				{
					try
					{
						// imageFile points to the crop screen's output file, so the upload and the
						// saved path use that file rather than the private copy written next.
						imagePath = result.getUri().getPath();
						imageFile = new File(imagePath);
						Bitmap rawBitmap = SocialUtils.decodeSampledBitmap(imageFile);
						FileOutputStream fout = getActivity().openFileOutput(profileImageFileName, Context.MODE_PRIVATE);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						try
						{
							rawBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fout);
							rawBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
							fout.flush();
						}
						finally
						{
							fout.close();
						}
						// showImage loads imageFile into the view and switches to the sign-up
						// controls; when the bitmap is null it does neither.
						showImage(rawBitmap);
						byte[] profileByteArray = stream.toByteArray();
						Prefs.saveSocialProfilePicFilePath(activity, imageFile.getAbsolutePath());

						profileImage.setBackground(ContextCompat.getDrawable(activity,R.drawable.bg_circle_orange));
						profileImage.setPadding(5, 5, 5, 5);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// crop screen reported an error
				else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
				{
					result.getError();
				}
				break;

			// The camera returns no image data, because the photo was written to the temp file
			// given as EXTRA_OUTPUT. This case therefore reads the same SocialUtils temp file that
			// openCamera supplied.
			case CAMERA_REQUEST:
				if(resultCode == Activity.RESULT_OK)
				{
					CropImage.activity(Uri.fromFile(SocialUtils.getImageTempFile(getActivity().getApplicationContext())))
							.setGuidelines(CropImageView.Guidelines.ON)
							.setRequestedSize(AppUtils.dpToPixels(getActivity(), 280), AppUtils.dpToPixels(getActivity(), 210))
							.setAspectRatio(4, 3)
							.start(getContext(), this);
				}
				break;

			default:
				break;
		}
	}

	private void showImage(Bitmap rawBitmap)
	{
		// Both the view and the decoded bitmap must exist; only the file is handed to ImageLoader,
		// and the bitmap serves as a success check.
		if(profileImage != null && rawBitmap != null)
		{
			ImageLoader.load(activity, profileImage, imageFile);

			showSignUpOptions();
		}
	}

	/**
	 * Photo-chosen state. Together with showCameraOptions it sets the same six views, so the two
	 * states fully replace each other.
	 */
	private void showSignUpOptions()
	{
		signUpButton.setVisibility(View.VISIBLE);
		changePhotoButton.setVisibility(View.VISIBLE);
		cameraButton.setVisibility(View.GONE);
		galleryButton.setVisibility(View.GONE);
		nameText.setVisibility(View.VISIBLE);
		skipLabel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.fps_galleryButton)
		{
			AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder
					.create()
					.setScreenName(ScreenName.photo_selection_screen.toString())
					.setUiElementName(ButtonName.choose_photo_from_gallery_button.toString())
					.setDescription(UiAction.open_gallery.toString()));
			// Picks from the internal image store, filtered to image types; the result returns
			// under GALLERY_REQUEST.
			Intent gallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			gallery.setType("image/*");
			startActivityForResult(gallery, GALLERY_REQUEST);
		}
		else if(v.getId() == R.id.fps_cameraButton)
		{
			AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder
					.create()
					.setScreenName(ScreenName.photo_selection_screen.toString())
					.setUiElementName(ButtonName.take_photo_button.toString())
					.setDescription(UiAction.open_camera.toString()));
			checkCameraPermission();
		}
		else if(v.getId() == R.id.fps_signUpButton)
		{
			AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder
					.create()
					.setScreenName(ScreenName.photo_selection_screen.toString())
					.setUiElementName(ButtonName.sign_up_button.toString())
					.setDescription(UiAction.open_pick_your_watch_screen.toString()));
			signUp();
		}
		else if(v.getId() == R.id.fps_changePhotoButton)
		{
			// Goes back to the picker controls without clearing imageFile, so skipping afterwards
			// keeps the earlier picture.
			showCameraOptions();
		}
		else if(v.getId() == R.id.fps_skipLabel)
		{
			// Skipping leaves imageFile as it is; when it is null, signUp writes a placeholder.
			showSignUpOptions();
		}
	}

	public void showCameraOptions()
	{
		signUpButton.setVisibility(View.GONE);
		cameraButton.setVisibility(View.VISIBLE);
		galleryButton.setVisibility(View.VISIBLE);
		skipLabel.setVisibility(View.VISIBLE);
		nameText.setVisibility(View.GONE);
		changePhotoButton.setVisibility(View.INVISIBLE);
	}

	private void signUp()
	{
		// The progress indicator is turned on before the request is built; SignUpService receives
		// the same callbacks and reports the outcome through them.
		validationCallbacks.showProgress(true);
		SignUpPayLoad signUpPayLoad = new SignUpPayLoad();
		signUpPayLoad.setName(userName);

		// Normalizes gender in place, so later calls see the expanded value. For example, null
		// becomes "Male" and then "MALE", "f" becomes "Female" and then "FEMALE", and "male" is
		// left as it is and becomes "MALE".
		if(gender == null)
		{
			gender = "Male";
		}

		if(gender.equalsIgnoreCase("M"))
		{
			gender = "Male";
		}

		if(gender.equalsIgnoreCase("F"))
		{
			gender = "Female";
		}

		signUpPayLoad.setGender(gender.toUpperCase());
		signUpPayLoad.setEmailId(email);
		signUpPayLoad.setBirthDate(birthDate);
		// The device ID sent is Settings.Secure.ANDROID_ID.
		String osVersion =android.provider.Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		signUpPayLoad.setDeviceID(osVersion);
		signUpPayLoad.setCountry(country);
		signUpPayLoad.setRole("User");
		signUpPayLoad.setEmailId(emailAddress);
		// The boolean is sent as the string "1" or "0".
		signUpPayLoad.setIsCloveUser(isCloveUser ? "1" : "0");
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth; an empty string is sent
		// then.
		signUpPayLoad.setBleId(bluetoothAdapter == null ? "" : bluetoothAdapter.getAddress());
		signUpPayLoad.setCloveDeviceBleId(bleDeviceAddress == null ? "" : bleDeviceAddress);
		signUpPayLoad.setVerificationCode(phoneVerificationCode);

		// Gives the upload a placeholder file that matches the normalised gender. If writing it
		// fails, the upload goes without a picture.
		if(imageFile == null)
		{
			// Receives the normalized gender, so a stored "F" has already become "Female".
			createDefaultProfileImage(gender);
			if(imageFile != null)
			{
				Prefs.saveSocialProfilePicFilePath(activity, imageFile.getAbsolutePath());
			}
		}

		// The FCM registration ID comes from shared preferences, defaulting to "".
		signUpPayLoad.setGcmRegKey(PreferenceUtils.getValue(getActivity(), CloveCommonPreferenceKey.FCM_REGISTRATION_ID,""));
		// The payload is serialized to JSON with Gson. imageFile can still be null here if the
		// placeholder write failed.
		SignUpService signUpService = new SignUpService(getActivity(), signUpType, new Gson().toJson(signUpPayLoad), serverUserId, imageFile, validationCallbacks);

		signUpService.uploadProfile();
	}

	private void createDefaultProfileImage(String gender)
	{
		if(imageFile == null)
		{
			// The placeholder flag is saved before the write, so it stays true even if the write
			// below fails.
			Prefs.setSocialProfilePicPlaceholder(activity, true);
			// Only "Female", in any case, gets the pink icon; every other value, including "MALE"
			// or an unrecognized gender, gets the green one.
			if(gender.equalsIgnoreCase("Female"))
			{

				try
				{
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_letter_m_24dp_pink);
					FileOutputStream fout = getActivity().openFileOutput(profileImageFileName, Context.MODE_PRIVATE);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					try
					{
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fout);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
						fout.flush();
					}
					finally
					{
						fout.close();
					}
					// Points at the same private file that the download and crop paths overwrite.
					imageFile = new File(getActivity().getFilesDir() + "/" +profileImageFileName);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_letter_m_24dp_green);
					FileOutputStream fout = getActivity().openFileOutput(profileImageFileName, Context.MODE_PRIVATE);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					try
					{
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fout);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
						fout.flush();
					}
					finally
					{
						fout.close();
					}
					imageFile = new File(getActivity().getFilesDir() + "/" +profileImageFileName);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
