/*
 * Gets the profile picture for the final sign-up step and submits the whole sign-up. In social
 * login modes a stored picture URL is loaded. In email sign-up mode the user picks a photo from
 * the camera or gallery, and that photo goes through a 4:3 crop activity whose result returns to
 * onActivityResult. Each successful picture is written as a JPEG into the app-private file
 * profile_name, shown, and its path saved to Prefs. The field selFile is shared state: it holds
 * the file that submitSignUp hands to SignUpService along with a JSON payload built from Prefs
 * values and the fragment arguments. Tapping next runs a scale animation, and only its end
 * triggers the submit.
 */
package lanvivel.commons.social.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.social.SocialUtils;
import lanvivel.commons.social.server.SignUpPayLoad;
import lanvivel.commons.social.server.SignUpService;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.AppUtils;
import unnamed.CloveBaseFragment;
import unnamed.EventBuilder;
import unnamed.ImageLoader;
import unnamed.LegacyEventType;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.R;
import unnamed.ScreenName;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import com.google.gson.Gson;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ProfilePictureFragment extends CloveBaseFragment implements View.OnClickListener {
    private ProfileActivityWallet context;
    private String mParam1;
    private String mParam2;
    private ImageView profilePicImageView;
    /**
     * Request code for the gallery pick; onActivityResult routes on it.
     */
    private final int ACTIVITY_SELECT_PHOTO = 0;
    /**
     * Serves both as the camera activity request code and as the storage permission request code
     * checked in onRequestPermissionsResult.
     */
    private final int ACTIVITY_TAKE_PHOTO = 1;
    private String filePath;
    private File selFile;
    private final String TAG = getClass().getSimpleName();
    private TextView pickFromGalleryLabelTextView;
    private SignUpValidationCallBacks callBacks;
    private RelativeLayout rootLayout;
    private ImageView pickFromGalleryArrowImageView;
    private ImageView scaleUpImageView;
    private Button nextButton;
    private String mExistingUserId;
    private String name;
    private String email;
    private String mobileNo;
    private String gender;
    private String dob;
    private String socialMediaID;
    private boolean mIsCloveUser;
    private String mVerificationCode;
    private String mBleDeviceAddress;
    private boolean mIsExistingUser;
    private SignUpType mSignupType;
    private String[] requestPer;
    private String userSocialProfilePicUrl;
    /**
     * File name under getFilesDir where every loaded or cropped picture is also written as a JPEG.
     */
    private final String profile_name = "_profile_img.jpg";


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static ProfilePictureFragment newInstance() {
        ProfilePictureFragment fragment = new ProfilePictureFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_profile_picture, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews(view);
        context.showBackButton();
    }

    private void setupViews(View view) {
        profilePicImageView = (ImageView) view.findViewById(R.id.profilePicImageView);
        pickFromGalleryLabelTextView = (TextView) view.findViewById(R.id.pickFromGalleryLabelTextView);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
        pickFromGalleryArrowImageView = (ImageView) view.findViewById(R.id.pickFromGalleryArrowImageView);
        pickFromGalleryArrowImageView.setOnClickListener(this);
        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        scaleUpImageView = (ImageView) view.findViewById(R.id.scaleUpImageView);
        // Expects the fragment arguments to carry the clove-user flag, verification code, BLE
        // device address, existing-user flag and sign-up type; missing strings default to "" and
        // missing flags to false.
        final Bundle bundle = getArguments();
        mIsCloveUser = bundle.getBoolean("is-clove-user", false);
        mVerificationCode = bundle.getString("phone-verification-code-key", "");
        mBleDeviceAddress = bundle.getString("ble-device-address", "");
        mIsExistingUser = bundle.getBoolean("is-existing-user-key", false);
        mSignupType = (SignUpType) bundle.getSerializable("CloveAppSignUpType");
        UserDataModel userDataModel = Prefs.getUserData(getActivity().getApplicationContext());
        // With stored user data, the existing user id and picture URL come from it, and the URL is
        // saved so later Prefs reads see it; otherwise the previously saved URL is used and
        // mExistingUserId stays null.
        if (userDataModel != null) {
            mExistingUserId = userDataModel.getId();
            userSocialProfilePicUrl = userDataModel.getDpUrl();
            Prefs.saveSocialProfilePicUrl(context, userSocialProfilePicUrl);
        } else {
            userSocialProfilePicUrl = Prefs.getSocialProfilePicUrl(context);
        }
        // The remaining sign-up fields are read from Prefs once here and are not reread before
        // submitSignUp.
        name = Prefs.getUserProfileName(context);
        gender = Prefs.getUserGender(context);
        dob = Prefs.getUserDob(context);
        email = Prefs.getUserEmail(context);
        mobileNo = Prefs.getUserPhoneNo(context);
        socialMediaID = Prefs.getSocialMediaId(context);
        // Social login modes try to show their remote picture; email sign-up keeps next disabled
        // until a photo has been cropped.
        if(!Prefs.getLoginMode(context).equalsIgnoreCase("sign_up_mode_email")) {
            if (!AppUtils.isEmptyString(userSocialProfilePicUrl)) {
                ImageLoader.loadBitmap(getActivity(), userSocialProfilePicUrl, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        String PATH = getActivity().getFilesDir() + "/" + profile_name;
                        FileOutputStream out = null;
                        try {
                            // openFileOutput writes into getFilesDir under profile_name, so the
                            // File built after the stream is closed names the same bytes.
                            out = getActivity().openFileOutput(profile_name, Context.MODE_PRIVATE);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                                // JPEG at quality 70 is the format written for the stored picture;
                                // the finally block closes the stream even if compress or flush
                                // throws.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                                out.flush();
                            } finally {
                                out.close();
                            }
                            // selFile now points at the private copy, which is what gets uploaded
                            // unless a cropped photo replaces it later.
                            selFile = new File(getActivity().getFilesDir() + "/" + profile_name);
                            // The downloaded bitmap is shown as a circle with a white border and 5
                            // px padding, and next becomes enabled.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ProfilePictureFragment.this.context.getResources(), bitmap);
                            circularBitmapDrawable.setCircular(true);
                            profilePicImageView.setImageDrawable(circularBitmapDrawable);
                            nextButton.setEnabled(true);
                            nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
                            Prefs.saveSocialProfilePicFilePath(context, selFile.getAbsolutePath());
                            profilePicImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_white_border));
                            profilePicImageView.setPadding(5, 5, 5, 5);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

            }
        }else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.shape_rounded_disabled);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same cast-before-check order applies: a host that is not ProfileActivityWallet
        // throws a ClassCastException first.
        this.context = (ProfileActivityWallet) context;
        if (context instanceof SignUpValidationCallBacks) {
            // These callbacks drive the progress display and receive the sign-up result through
            // SignUpService.
            callBacks = (SignUpValidationCallBacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SignUpValidationCallBacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void showPhotoSourceDialog() {
        // The clicked item is identified by comparing its label with the same string resources, so
        // all three labels must stay distinct.
        final CharSequence[] items = {getResources().getString(R.string.take_photo),
                getResources().getString(R.string.choose_from_library),
                getResources().getString(R.string.cancel_caps_off)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.add_photo));

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals(getResources().getString(R.string.take_photo))) {
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.photo_selection_dialog.toString())
                                    .setUiElementName(ButtonName.take_photo_button.toString()).setDescription(UiAction.open_camera.toString())
                                    .setParentScreenName(ScreenName.profile_picture_screen.toString()));
                            // The camera path first goes through the storage permission check,
                            // which launches the camera only when the permission is granted.
                            checkStoragePermission();


                        } else if (items[item].equals(getResources().getString(R.string.choose_from_library))) {
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.photo_selection_dialog.toString())
                                    .setUiElementName(ButtonName.choose_photo_from_gallery_button.toString()).setDescription(UiAction.open_gallery.toString())
                                    .setParentScreenName(ScreenName.profile_picture_screen.toString()));
                            // Picks from the internal image store; the chosen Uri arrives in
                            // onActivityResult under ACTIVITY_SELECT_PHOTO.
                            Intent i = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                            i.setType("image/*");
                            startActivityForResult(i, ACTIVITY_SELECT_PHOTO);
                            dialog.dismiss();

                        } else if (items[item].equals(getResources().getString(R.string.cancel_caps_off))) {
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.photo_selection_dialog.toString())
                                    .setUiElementName(ButtonName.cancel_button.toString()).setDescription(UiAction.close_photo_selection_dialog.toString())
                                    .setParentScreenName(ScreenName.profile_picture_screen.toString()));
                            dialog.dismiss();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Before API 23 permissions are granted at install, so the camera launches directly.
     */
    public void checkStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // requestPer is remembered so onRequestPermissionsResult can match the returned
            // permission against it.
            requestPer = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean isPermissionGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            if (isPermissionGranted)
                launchCamera();
            else ProfilePictureFragment.this.requestPermissions(requestPer, ACTIVITY_TAKE_PHOTO);
        } else {
            launchCamera();
        }
    }

    private void launchCamera() {
        PackageManager pm = getActivity().getPackageManager();
        // A toast is shown only when the device has neither a back nor a front camera.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            CloveBaseActivity.makeCloveToastFromResource(getActivity(), R.string.social_camera_error, Toast.LENGTH_SHORT).show();
        } else {

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri;
            // From API 24 a file Uri handed to another app raises FileUriExposedException, so a
            // FileProvider content Uri is used for the same temp file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(context, getString(R.string.file_provider_authority), SocialUtils.getImageTempFile(context));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                imageUri = Uri.fromFile(SocialUtils.getImageTempFile(getActivity()));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            // The camera writes its image into the temp file given as EXTRA_OUTPUT, which is why
            // the result handler reads that file rather than the returned Intent.
            startActivityForResult(cameraIntent, ACTIVITY_TAKE_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTIVITY_TAKE_PHOTO) {
            // A null requestPer means no request was made from checkStoragePermission in this
            // instance, so the result is ignored.
            if (requestPer == null) return;
            if (permissions.length > 0 && permissions[0].equals(requestPer[0])
                    && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                // A false rationale after a denial is taken to mean the system will not prompt
                // again, so the dialog offers the app settings screen instead; a true rationale
                // shows nothing.
                boolean rational = ActivityCompat.shouldShowRequestPermissionRationale(context, requestPer[0]);
                if (!rational) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.permission_ext_storage_title));
                    builder.setMessage(getResources().getString(R.string.permission_ext_storage_message));
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The first switch handles the source pick and starts the crop activity. The crop result
        // comes back through this same method with its own request code and is handled by the
        // second switch.
        switch (requestCode) {
            case ACTIVITY_SELECT_PHOTO:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    try {
                        // The requested output size is 280 by 210 dp converted to pixels, which
                        // matches the 4:3 aspect ratio; any failure to start the crop is
                        // swallowed.
                        CropImage.activity(data.getData())
                                .setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(4, 3).setRequestedSize(AppUtils.dpToPixels(getActivity(), 280), AppUtils.dpToPixels(getActivity(), 210)).
                                start(getContext(), ProfilePictureFragment.this);
                    } catch (Exception e) {

                    }
                }
                break;
            case ACTIVITY_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the result code is checked, because the photo is read from the same
                    // temp file that launchCamera passed as EXTRA_OUTPUT.
                    CropImage.activity(Uri.fromFile(SocialUtils.getImageTempFile(getActivity().getApplicationContext()))).
                            setGuidelines(CropImageView.Guidelines.ON).setRequestedSize(AppUtils.dpToPixels(getActivity(), 280), AppUtils.dpToPixels(getActivity(), 210)).setAspectRatio(4, 3).start(getContext(), ProfilePictureFragment.this);
                }
                break;

        }

        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // selFile is set to the cropped file, and that path is also saved to
                        // Prefs; the JPEG written under profile_name is a separate quality-70
                        // copy.
                        filePath = cropResult.getUri().getPath();
                        selFile = new File(filePath);
                        Bitmap bitmap = SocialUtils.decodeSampledBitmap(selFile);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                        FileOutputStream out = getActivity().openFileOutput(profile_name, Context.MODE_PRIVATE);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.flush();
                        out.close();
                        // Shows the cropped picture and enables next; the white border and padding
                        // match the social-picture path.
                        showProfilePicture(bitmap);
                        byte[] profile_pic = stream.toByteArray();
                        Prefs.saveSocialProfilePicFilePath(context, selFile.getAbsolutePath());
                        profilePicImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_white_border));
                        profilePicImageView.setPadding(5, 5, 5, 5);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = cropResult.getError();

                }
                break;

        }
    }

    /**
     * Displays selFile through ImageLoader rather than the passed bitmap; the bitmap only gates
     * the call together with the view.
     */
    private void showProfilePicture(Bitmap bitmap) {
        if (profilePicImageView != null && bitmap != null) {
            ImageLoader.load(context, profilePicImageView, selFile);
            nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextButton) {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.profile_picture_screen.toString())
                    .setUiElementName(ButtonName.next_button.toString()).setDescription(UiAction.open_home_dashboard.toString()));
            // Fades the next button, the gallery arrow and the host's title view from fully opaque
            // to transparent over 500 ms.
            AppUtils.fadeAlpha(nextButton, 1.0f, 0.0f, 500);
            AppUtils.fadeAlpha(pickFromGalleryArrowImageView, 1.0f, 0.0f, 500);
            AppUtils.fadeAlpha(context.findViewById(R.id.profile_picTextView), 1.0f, 0.0f, 500);
            pickFromGalleryLabelTextView.setText(getResources().getString(R.string.you_are_all_set));
            pickFromGalleryLabelTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            // Assumes the picture background is a shape drawable inflated as a GradientDrawable,
            // as set after a picture is shown, so the white stroke can be applied.
            GradientDrawable drawable = (GradientDrawable) profilePicImageView.getBackground();
            drawable.setStroke(2, ContextCompat.getColor(context, R.color.white));
            Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_up_wallet);
            scaleUpImageView.startAnimation(scaleAnimation);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.wallet_light_blue));
                    submitSignUp();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else if (v.getId() == R.id.pickFromGalleryArrowImageView) {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.profile_picture_screen.toString())
                    .setUiElementName(ButtonName.camera_icon.toString()).setDescription(UiAction.open_photo_selection_dialog.toString()));
            showPhotoSourceDialog();
            // Posts to the handler of the current thread's looper, so the background turns white
            // 500 ms after the dialog opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));


                }
            }, 500);

        }
    }

    private void submitSignUp() {
        // Progress is shown before the payload is built and the upload starts; ending it is left
        // to SignUpService through the same callbacks.
        callBacks.showProgress(true);
        SignUpPayLoad payload = new SignUpPayLoad();
        payload.setName(name);
        // Gender is sent upper-cased, and null stays null.
        payload.setGender(gender != null ? gender.toUpperCase() : gender);
        payload.setEmailId(email);
        payload.setBirthDate(dob);
        payload.setDeviceID(Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        payload.setMobileNumber(mobileNo);
        payload.setRole("User");
        payload.setSocialMediaId(socialMediaID);
        // Flags and addresses are sent as strings: "1" or "0" for clove users, and "" when there
        // is no Bluetooth adapter or no stored device address.
        payload.setIsCloveUser(mIsCloveUser ? "1" : "0");
        payload.setBleId(BluetoothAdapter.getDefaultAdapter() != null ? BluetoothAdapter.getDefaultAdapter().getAddress() : "");
        payload.setCloveDeviceBleId(mBleDeviceAddress == null ? "" : mBleDeviceAddress);
        payload.setVerificationCode(mVerificationCode);
        payload.setGcmRegKey(PreferenceUtils.getValue(getActivity(), CloveCommonPreferenceKey.FCM_REGISTRATION_ID, ""));
        // The payload goes as Gson JSON together with the sign-up type, the existing user id (null
        // without stored user data) and selFile, which is null if no picture was ever set.
        SignUpService signUpService = new SignUpService(getActivity(), mSignupType, new Gson().toJson(payload), mExistingUserId, selFile, callBacks);
        signUpService.uploadProfile();
    }

}
