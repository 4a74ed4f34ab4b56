/*
 * Shows the signed-in user's profile and lets each field be edited through a dialog, a date picker
 * or a fragment chosen by row index in onIndexChanged. Each edit calls buildProfilePayload, which
 * copies the stored user data into a payload, overrides one field and hands it to submitProfile
 * for upload; a successful upload stores the returned user data and refreshes the list. A profile
 * picture from the camera or gallery is cropped to 4:3, written to a private file and uploaded.
 * The fields profileImageFile and croppedImagePath, together with the stored placeholder flag,
 * decide which picture file goes with every upload. While a dialog is open, dialogShowing stops
 * back navigation; fragment screens swap profileLayout and fragmentContainer visibility, and
 * onBackPressed restores them.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.model.server.fitnessmodel.FitnessData;
import lanvivel.commons.social.SocialUtils;
import lanvivel.commons.social.server.SignUpPayLoad;
import lanvivel.commons.social.server.SignUpResponse;
import lanvivel.commons.social.server.SignUpService;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.ui.viewmodel.FitnessSummarySharedViewModel;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;

import net.veltalio.lib.util.CmdSenderProxy;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.WatchManagerProxy;

import org.json.JSONObject;

import unnamed.DeviceModel;
import unnamed.AppPreferences;
import unnamed.ProfileInfoAdapter;
import unnamed.SetUserHeightFragment;
import unnamed.SleepGoalFragment;
import unnamed.GoalSetupFragment;
import unnamed.SetUserWeightFragment;
import unnamed.IntCallback;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.IntentNavigator;
import unnamed.EventBuilder;
import unnamed.UiAction;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import unnamed.ButtonName;
import unnamed.ImageLoader;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import unnamed.ApiClient;
import unnamed.ApiHeaderRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class UpdateProfileActivity extends CloveBaseActivity implements IntCallback, DatePickerDialog.OnDateSetListener, SignUpValidationCallBacks {

    private static final String TAG = "UpdateProfileActivity";
    private RecyclerView recyclerView;
    private ImageView backButton, profileImage;
    private TextView titleView;
    private ProfileInfoAdapter adapter;
    /**
     * Formatted birth date from the last picker selection; onDateSet sets it and puts it in the
     * payload.
     */
    private String birthDate;
    /**
     * The three birth fields are the picker's start values; parseBirthDate fills them from stored
     * data and onDateSet overwrites them. birthMonth is zero-based like Calendar.MONTH.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * True while the name or gender dialog is open, which makes onBackPressed skip its navigation;
     * each dialog's dismiss listener clears it.
     */
    private boolean dialogShowing;
    /**
     * Gender chosen in the open gender dialog, read when its Done button is pressed.
     */
    private boolean isMale;
    private SignUpType signUpType;
    /**
     * Intent extras read once in onCreate and copied into every payload by buildProfilePayload.
     */
    private String verificationCode;
    /**
     * Sent as "1" or "0" in each payload.
     */
    private boolean isCloveUser;
    /**
     * Stored as the payload's device BLE id, or "" when the intent had no extra.
     */
    private String bleAddress;
    /**
     * Only one of these is visible at a time: profileLayout shows the list, fragmentContainer
     * holds the height, weight, sleep or step goal fragment.
     */
    private RelativeLayout profileLayout, fragmentContainer;
    /**
     * Picture file sent with every upload; set by the crop result or setDefaultProfileImage, and
     * otherwise replaced in submitProfile by the file named in stored user data.
     */
    private File profileImageFile;
    private boolean initialized;
    /**
     * Request codes for startActivityForResult: 0 for the gallery picker and 1 for the camera,
     * matched as case labels in onActivityResult.
     */
    private final int GALLERY_REQUEST_CODE = 0;
    private final int CAMERA_REQUEST_CODE = 1;
    /**
     * File name in the app's private files directory where the cropped or default picture is
     * written as a JPEG.
     */
    private final String PROFILE_IMAGE_FILE_NAME = "_profile_img.jpg";
    /**
     * Path of the last crop result; submitProfile keeps profileImageFile when its path equals this
     * value.
     */
    private String croppedImagePath;
    /**
     * Permission requested with code 1; onRequestPermissionsResult compares its first entry with
     * the granted result.
     */
    private String pendingPermissions[];
    /**
     * Same object as this, set in onCreate and used where an Activity or Context argument is
     * needed inside listeners.
     */
    private UpdateProfileActivity activity;

    @Override
    public String getScreenName() {
        // Screen name attached to the tap events logged from this activity.
        return ScreenName.user_profile_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        // Starts the fitness summary request before the adapter exists; the response callback
        // checks the adapter for null for this reason.
        loadFitnessSummary();

        signUpType = SignUpType.EDIT_PROFILE;
        // These extras fill the payload fields; a missing string extra leaves the field null, a
        // missing boolean gives false.
        verificationCode = getIntent().getStringExtra("phone-verification-code-key");
        isCloveUser = getIntent().getBooleanExtra("is-clove-user", false);
        bleAddress = getIntent().getStringExtra("ble-device-address");

        initialized = true;
        activity=this;

        profileLayout = findViewById(R.id.profile_layout);
        fragmentContainer = findViewById(R.id.fragment_container);
        recyclerView = findViewById(R.id.list);
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.dialog_title);
        profileImage = findViewById(R.id.profile_image);
        // Start on the list view with the fragment container hidden.
        profileLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity directly, without the tap event that onBackPressed logs.
                finish();
            }
        });

        // Loads the stored picture URL asynchronously and shows it cropped to a circle once the
        // bitmap is ready.
        ImageLoader.loadBitmap(this, Prefs.getUserData(this).getDpUrl(), new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                profileImage.setImageBitmap(AppUtils.cropToCircle(bitmap));
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The activity is passed both as context and as the IntCallback whose onIndexChanged opens
        // the editor for a row.
        adapter = new ProfileInfoAdapter(UpdateProfileActivity.this, UpdateProfileActivity.this);
        recyclerView.setAdapter(adapter);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picture source dialog offers camera or gallery; each button logs a tap
                // event, starts its flow and dismisses the dialog.
                final Dialog dialog = new Dialog(UpdateProfileActivity.this, R.style.dialog_top_animation);
                dialog.setContentView(R.layout.photo_selection_popup);
                Button camera = (Button) dialog.findViewById(R.id.btnCamera);
                Button gallery = (Button) dialog.findViewById(R.id.btnGallery);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.photo_selection_dialog.toString())
                                .setUiElementName(ButtonName.take_photo_button.toString())
                                .setDescription(UiAction.open_camera.toString())
                                .setParentScreenName(ScreenName.profile_picture_screen.toString()));

                        // Goes through the storage permission check first; the camera opens only
                        // once that permission is held.
                        requestCameraAccess();

                        dialog.dismiss();
                    }
                });

                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.photo_selection_dialog.toString())
                                .setUiElementName(ButtonName.choose_photo_from_gallery_button.toString())
                                .setDescription(UiAction.open_gallery.toString())
                                .setParentScreenName(ScreenName.profile_picture_screen.toString()));
                        // The gallery result comes back with GALLERY_REQUEST_CODE and is then sent
                        // to the cropper in onActivityResult.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, GALLERY_REQUEST_CODE);
                        dialog.dismiss();
                    }
                });


            }
        });
    }

    public void submitProfile(SignUpPayLoad payLoad) {
        // The current file is kept only when a file has already been chosen and either the
        // placeholder flag is set or the file is the cropped picture. In every other case the
        // upload uses the file named by the stored profile picture name, and any earlier value
        // is replaced.
        if (profileImageFile!=null && (Prefs.isSocialProfilePicPlaceholder(this)
                || profileImageFile.getPath().equals(croppedImagePath))) {
            // Keep the image file that is already set
        } else {
            profileImageFile = new File(Prefs.getUserData(this).getProfilePictureName());
        }
        try {
            // Sends the payload as JSON with the stored user id and the chosen picture file. On
            // success the response data replaces the stored user data and the list is redrawn; on
            // failure or on any exception while starting the upload a generic error toast is
            // shown.
            new SignUpService(this, SignUpType.EDIT_PROFILE,
                    new Gson().toJson(payLoad),
                    Prefs.getUserData(this).getId(),
                    profileImageFile, new SignUpValidationCallBacks() {
                @Override
                public void onSignUpSuccess(SignUpType signUpType,
                                            SignUpResponse signUpResponse) {
                    Prefs.saveUserData(UpdateProfileActivity.this, signUpResponse.getData());
                    makeCloveToast(UpdateProfileActivity.this, "Updated successfully", Toast.LENGTH_LONG).show();
                    adapter.refreshItems();
                }

                @Override
                public void onSignUpFailure(SignUpType signUpType, String error) {
                    makeCloveToast(UpdateProfileActivity.this, getString(R.string.alert_something_went_wrong), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void showProgress(boolean validationResult) {
                }
            }).uploadProfile();
        } catch (Exception e) {
            e.printStackTrace();
            makeCloveToast(UpdateProfileActivity.this, getString(R.string.alert_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onIndexChanged(int selectedIndex) {
        // Row index to editor: 0 name, 1 gender, 2 birthday, 3 phone number, 4 height, 5 weight, 6
        // sleep goal, 7 step goal, 8 info dialog. Any other index does nothing.
        switch (selectedIndex) {
            case 0:
                showNameDialog();

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.name_button.toString())
                        .setDescription(UiAction.open_name_button_dialog.toString()));

                break;
            case 1:
                showGenderDialog();

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.gender_button.toString())
                        .setDescription(UiAction.open_gender_button_dialog.toString()));


                break;
            case 2:
                // The stored birth date must be parsed before the picker opens, because the picker
                // takes the birth fields as its start date.
                parseBirthDate();
                showBirthDatePicker();

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.birthday_button.toString())
                        .setDescription(UiAction.open_birthday_dialog.toString()));

                break;
            case 3:
                showPhoneNumberDialog();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.phone_number_button.toString())
                        .setDescription(UiAction.open_phone_number_dialog.toString()));
                break;
            case 4:
                // Cases 4 to 7 hide the list, show the fragment container and add the fragment to
                // the back stack under its class name, so onBackPressed can pop it and restore the
                // list.
                SetUserHeightFragment setUserHeightFragment = SetUserHeightFragment.newInstance();
                profileLayout.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        setUserHeightFragment).addToBackStack(SetUserHeightFragment
                        .class.getSimpleName()).commit();

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.height_button.toString())
                        .setDescription(UiAction.open_height_dialog.toString()));

                break;
            case 5:
                SetUserWeightFragment setUserWeightFragment = SetUserWeightFragment.newInstance();
                profileLayout.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        setUserWeightFragment).addToBackStack(SetUserWeightFragment
                        .class.getSimpleName()).commit();

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.weight_button.toString())
                        .setDescription(UiAction.open_weight_dialog.toString()));
                break;
            case 6:
                SleepGoalFragment sleepGoalFragment = SleepGoalFragment.newInstance();
                profileLayout.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        sleepGoalFragment).addToBackStack(SleepGoalFragment.class.getSimpleName()).commit();

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.sleep_goal_button.toString())
                        .setDescription(UiAction.open_sleep_goal_dialog.toString()));
                break;
            case 7:
                // The goal fragment gets true as its argument, unlike the no-argument factories
                // above.
                GoalSetupFragment goalSetupFragment = GoalSetupFragment.newInstance(true);
                profileLayout.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        goalSetupFragment).addToBackStack(GoalSetupFragment.class.getSimpleName()).commit();

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.step_goal_button.toString())
                        .setDescription(UiAction.open_step_goal_dialog.toString()));

                break;

            case 8:
                // Row 8 shows the profile hint text in the same dialog layout used for unpairing.
                showInfoDialog();
                break;
        }
    }


    private void showInfoDialog() {
        // The message is the profile screen hint; the dialog's action button still runs the unpair
        // steps below.
        showLogoutDialog(UpdateProfileActivity.this, getResources().getString(R.string.title_hint_profile_screen));
    }

    /**
     * Builds a dialog from the logout layout with the given message and shows it only if the
     * activity is not finishing; otherwise alertDialog stays null and both buttons just skip the
     * dismiss.
     */
    public void showLogoutDialog(final Activity activity, String message) {
        View view = View.inflate(activity, R.layout.dialog_logout, null);
        ((TextView) view.findViewById(R.id.txtDialogLogout)).setText(message);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog alertDialog;
        if (!activity.isFinishing()) {
            alertDialog = builder.show();
            // A transparent window background lets the inflated layout's own background shape
            // show.
            if ((alertDialog.getWindow() != null))
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else alertDialog = null;

        ((ImageView) view.findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        Button btnLogout = (Button) view.findViewById(R.id.btnDialogLogout);
        // The action button is relabelled with the unpair string whatever the layout text is.
        btnLogout.setText(activity.getResources().getString(R.string.unpair));
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                // The unpair steps run only when the selected device model equals this constant;
                // for any other model the button only closes the dialog.
                if (AppPreferences.getInstance(activity).getSelectedDeviceModel().equals(DeviceModel.MEIZU)) {
                    // The watch is unbound only when its connection is in the AUTHED state; the
                    // flags below are cleared either way.
                    if (WatchManagerProxy.getConnectState().equals(ConnectState.AUTHED)) {
                        CmdSenderProxy.unBindWatch();
                    }

                    // Clearing these seven onboarding flags makes the app treat the user as not
                    // set up.
                    Prefs.setMobileNoVerificationDone(activity, false);
                    Prefs.setBtPairingDone(activity, false);
                    Prefs.setSignupDone(activity, false);
                    Prefs.setWatchSelected(activity, false);
                    Prefs.setSocialSignInDone(activity, false);
                    Prefs.setFitnessSummaryGoalSaved(activity,false);
                    Prefs.setHeightWeightSaved(activity,false);

                    // Finishes this screen, opens the splash activity and sends a local broadcast
                    // so the dashboard can close too.
                    finish();
                    Intent intent = new Intent(activity, SplashActivityMicromotor.class);
                    startActivity(intent);

                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent("FinishDashboardActivityIF"));
                }
            }
        });

    }

    /**
     * Opens the gender dialog preselected from stored data and uploads the chosen gender on Done.
     */
    private void showGenderDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_top_animation);
        dialog.setContentView(R.layout.popup_setup_gender);

        Button done = (Button) dialog.findViewById(R.id.btnDone);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialogShowing = false;
            }
        });
        ImageView ivCloseActivity = (ImageView)dialog.findViewById(R.id.closePopupBtn);

        // Reset before reading stored data so no choice from an earlier dialog carries over.
        isMale = false;

        final TextView male = (TextView) dialog.findViewById(R.id.male);
        final ImageView maleCheck = (ImageView) dialog.findViewById(R.id.male_checkbox);
        final TextView female = (TextView) dialog.findViewById(R.id.female);
        final ImageView femaleCheck = (ImageView) dialog.findViewById(R.id.female_checkbox);
        // A null stored gender falls back to the male string, so any value other than "female"
        // (any case) preselects male.
        String gender = Prefs.getUserData(this).getGender() != null ? Prefs.getUserData(this).getGender().toUpperCase() : getString(R.string.male).toUpperCase();
        if (gender.equalsIgnoreCase("Female")) {
            female.setTextColor(getResources().getColor(R.color.colorAccent2));
            femaleCheck.setVisibility(View.VISIBLE);
            male.setTextColor(getResources().getColor(R.color.hint2));
            maleCheck.setVisibility(View.GONE);

            isMale = false;
        } else {
            male.setTextColor(getResources().getColor(R.color.colorAccent2));
            maleCheck.setVisibility(View.VISIBLE);
            female.setTextColor(getResources().getColor(R.color.hint2));
            femaleCheck.setVisibility(View.GONE);

            isMale = true;
        }


        // Tapping male or female only updates the highlight and isMale; nothing is sent until
        // Done.
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                male.setTextColor(getResources().getColor(R.color.colorAccent2));
                maleCheck.setVisibility(View.VISIBLE);
                female.setTextColor(getResources().getColor(R.color.hint2));
                femaleCheck.setVisibility(View.GONE);

                isMale = true;

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.gender_dialog.toString())
                        .setUiElementName(ButtonName.save_button.toString())
                        .setDescription(UiAction.save_user_gender.toString()));
            }
        });

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                female.setTextColor(getResources().getColor(R.color.colorAccent2));
                femaleCheck.setVisibility(View.VISIBLE);
                male.setTextColor(getResources().getColor(R.color.hint2));
                maleCheck.setVisibility(View.GONE);

                isMale = false;

                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(ScreenName.gender_dialog.toString())
                        .setUiElementName(ButtonName.save_button.toString())
                        .setDescription(UiAction.save_user_gender.toString()));

            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SignUpPayLoad payLoad;
                if (isMale) {
                    // The default picture is set before the payload is built and sent, so
                    // submitProfile can keep the file it creates.
                    setDefaultProfileImage(getString(R.string.male));

                    payLoad = buildProfilePayload();
                    // The gender is sent in upper case, for example "MALE", matching the form
                    // buildProfilePayload uses.
                    payLoad.setGender(getString(R.string.male).toUpperCase());
                } else {
                    setDefaultProfileImage(getString(R.string.female));

                    payLoad = buildProfilePayload();
                    payLoad.setGender(getString(R.string.female).toUpperCase());
                }
                submitProfile(payLoad);
                dialogShowing = false;
                dialog.dismiss();
            }
        });
        // Closes without saving; the flag is also cleared by the dismiss listener.
        ivCloseActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowing = false;
                dialog.dismiss();
            }
        });

        // The dialog is marked open so onBackPressed leaves the screen alone until its dismissal
        // clears the mark.
        dialogShowing = true;
        dialog.show();
        // Taps outside cannot close it; only Done or the close icon can.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Opens a name dialog prefilled with the stored name and uploads the edited name on Done.
     */
    private void showNameDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_top_animation);
        dialog.setContentView(R.layout.popup_setup_name);

        final EditText name = (EditText) dialog.findViewById(R.id.your_name);
        Button done = (Button) dialog.findViewById(R.id.btnDone);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialogShowing = false;
            }
        });
        ImageView ivCloseActivity = (ImageView)dialog.findViewById(R.id.closePopupBtn);
        ivCloseActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        UserDataModel userData = Prefs.getUserData(UpdateProfileActivity.this);
        name.setText(userData != null ? userData.getName() : "");
        // Puts the cursor after the prefilled text.
        name.setSelection(name.getText().toString().length());
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpPayLoad payLoad = buildProfilePayload();
                // Names shorter than 2 characters are rejected with a toast and the dialog stays
                // open: "A" fails, "Al" passes.
                if (name.getText().toString().length() < 2) {
                    makeCloveToast(UpdateProfileActivity.this, "Please enter valid name", Toast.LENGTH_LONG).show();
                } else {
                    payLoad.setName(name.getText().toString());
                    submitProfile(payLoad);
                    dialog.dismiss();
                    dialogShowing = false;

                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.user_name_dialog.toString())
                            .setUiElementName(ButtonName.save_button.toString())
                            .setDescription(UiAction.save_user_name.toString()));
                }
            }
        });
        dialogShowing = true;
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Fills the birth fields with today's date, then replaces them with the stored birth date when
     * its text splits on "-" into at least three parts.
     */
    private void parseBirthDate() {
        Calendar calendar = Calendar.getInstance();
        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);

        UserDataModel userData = Prefs.getUserData(this);
        if (userData != null) {
            // Parts are read as year, month, day in that order; for "1990-07-15" this gives year
            // 1990, month index 6 and day 15.
            String[] dateValues = userData.getBirthDate().split("-");

            if (dateValues.length >= 3) {
                birthYear = Integer.parseInt(dateValues[0]);
                // Minus one because Calendar and DatePicker months start at 0.
                birthMonth = Integer.parseInt(dateValues[1]) - 1;
                birthDay = Integer.parseInt(dateValues[2]);
            }
        }
    }

    /**
     * Shows the picker at the parsed birth date; onDateSet on this activity receives the choice.
     */
    private void showBirthDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(UpdateProfileActivity.this, this, birthYear, birthMonth, birthDay);
        Calendar calendar = Calendar.getInstance();
        // The latest allowed date is four years before the current moment, so a younger birth date
        // cannot be picked.
        calendar.add(Calendar.YEAR, -4);
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMinDate(-2209008600000L);
        datePickerDialog.show();


    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        birthYear = year;
        birthMonth = month;
        birthDay = day;
        // month here is the picker's zero-based value, passed to formatDate as is.
        birthDate = AppUtils.formatDate(year, month, day);
        Prefs.saveUserDob(UpdateProfileActivity.this, AppUtils.formatDate(year, month, day));
        adapter.notifyItemChanged(2);
        SignUpPayLoad payLoad = buildProfilePayload();
        payLoad.setBirthDate(birthDate);
        submitProfile(payLoad);
    }

    /**
     * Copies every field from stored user data, device settings and preferences into a new
     * payload; returns null when no user data is stored. Callers then override the one field being
     * edited.
     */
    public SignUpPayLoad buildProfilePayload() {
        SignUpPayLoad payLoad;
        UserDataModel userData = Prefs.getUserData(this);
        if (userData != null) {
            payLoad = new SignUpPayLoad();

            payLoad.setName(userData.getName());

            // Device id is the platform's ANDROID_ID secure setting.
            payLoad.setDeviceID(
                    Settings.Secure.getString(
                            getContentResolver(),
                            Settings.Secure.ANDROID_ID
                    ));
            payLoad.setMobileNumber(
                    PreferenceUtils.getValue(this,
                            CloveCommonPreferenceKey.USER_PHONE_NO, ""));
            payLoad.setRole("User");
            payLoad.setSocialMediaId("");
            payLoad.setIsCloveUser(isCloveUser ? "1" : "0");
            // A null stored gender becomes the male string; the value is always sent in upper
            // case.
            payLoad.setGender((userData.getGender() != null ? userData.getGender() : getString(R.string.male)).toUpperCase());
            payLoad.setBirthDate(userData.getBirthDate());
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The phone's Bluetooth address, or "" when the device has no Bluetooth adapter.
            payLoad.setBleId(bluetoothAdapter == null ? "" : bluetoothAdapter.getAddress());
            payLoad.setCloveDeviceBleId(bleAddress == null ? "" : bleAddress);
            payLoad.setVerificationCode(verificationCode);
            payLoad.setGcmRegKey(PreferenceUtils.getValue(this,
                    CloveCommonPreferenceKey.FCM_REGISTRATION_ID, ""));

        } else {
            payLoad = null;
        }
        return payLoad;
    }

    @Override
    public void onBackPressed() {
        // While a name or gender dialog is open the back press skips navigation, but the layout
        // reset and refresh below still run.
        if (!dialogShowing) {
            // With more than one fragment entry only the top one is popped; otherwise the
            // inherited back handling runs and the tap event is logged.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setUiElementName(ButtonName.back_button.toString())
                        .setDescription(UiAction.open_user_home_dashboard_screen.toString()));
            }
        }

        // Always returns to the list view and redraws it, since a fragment screen may have been
        // showing.
        profileLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        adapter.refreshItems();
    }

    /**
     * Logs the save event and goes back through onBackPressed to leave the fragment; the list is
     * refreshed again afterwards.
     */
    public void onHeightSaved() {
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                .setScreenName(ScreenName.set_user_height_screen.toString())
                .setUiElementName(ButtonName.save_button.toString())
                .setDescription(UiAction.open_edit_user_profile_screen.toString()));
        onBackPressed();
        adapter.refreshItems();
    }

    public void onWeightSaved() {
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                .setScreenName(ScreenName.set_user_weight_screen.toString())
                .setUiElementName(ButtonName.save_button.toString())
                .setDescription(UiAction.open_edit_user_profile_screen.toString()));
        onBackPressed();
        adapter.refreshItems();
    }

    public void onSleepGoalSaved() {
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                .setScreenName(ScreenName.set_user_sleep_goal_screen.toString())
                .setUiElementName(ButtonName.save_button.toString())
                .setDescription(UiAction.open_edit_user_profile_screen.toString()));
        onBackPressed();
        adapter.refreshItems();
    }

    public void onStepGoalSaved() {
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                .setScreenName(ScreenName.set_user_step_goal_screen.toString())
                .setUiElementName(ButtonName.save_button.toString())
                .setDescription(UiAction.open_edit_user_profile_screen.toString()));
        onBackPressed();
        adapter.refreshItems();

    }

    /**
     * Requests the fitness summary for the stored user id and, when the status contains "OK",
     * stores height and weight and shares them through the activity's view model.
     */
    public void loadFitnessSummary() {
        HashMap<String, String> params = new HashMap<>();
        // The user id is sent as a request header.
        params.put("x-clove-user-id", Prefs.getUserId(this));

        final ApiHeaderRequest[] fitnessSummaryRequest = new ApiHeaderRequest[1];
        try {
            String url = ApiClient.getInstance().buildUrlForPath("fitness/summary");
            // 0 is the GET request method
            fitnessSummaryRequest[0] = new ApiHeaderRequest(0, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObjectData) {
                    try {
                        if (jsonObjectData != null) {
                            // The whole JSON is parsed into a typed response before the status is
                            // checked.
                            ApiResponse<FitnessData> data = new Gson().fromJson(jsonObjectData.toString(), new TypeToken<ApiResponse<FitnessData>>() {
                            }.getType());

                            // A status not containing "OK" is ignored with no message; a null body
                            // or any parsing error shows a generic toast.
                            if (jsonObjectData.getString("status").contains("OK")) {
                                FitnessData fitnessData = data.getData();
                                Prefs.saveFitnessSummary(getApplicationContext(), fitnessData);
                                Prefs.saveUserHeight(getApplicationContext(), fitnessData.getHeight());
                                Prefs.saveUserWeight(UpdateProfileActivity.this, fitnessData.getWeight());

                                // Both values go to the same activity-scoped view model instance,
                                // so fragments attached here can read them.
                                ViewModelProviders.of(UpdateProfileActivity.this).get(FitnessSummarySharedViewModel.class).setHeight(fitnessData.getHeight());
                                ViewModelProviders.of(UpdateProfileActivity.this).get(FitnessSummarySharedViewModel.class).setWeight(fitnessData.getWeight());

                                // The response can arrive before onCreate has created the adapter.
                                if (adapter != null) {
                                    adapter.refreshItems();
                                }
                            }
                        }else {
                            AppUtils.showToast(getApplicationContext(), getString(R.string.alert_something_went_wrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast(getApplicationContext(), getString(R.string.alert_something_went_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are handled silently; nothing is shown to the user.
                    if(!error.getClass().equals(NoConnectionError.class)) {
                        error.getClass().equals(ServerError.class);
                    }
                }
            }, params);

            // Uses the client's short retry policy, then queues the request.
            fitnessSummaryRequest[0].setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(fitnessSummaryRequest[0]);
        } catch (Exception e) {
        }
    }



    @Override
    public void onSignUpSuccess(SignUpType signUpType, SignUpResponse signUpResponse) {
        Prefs.saveUserData(this, signUpResponse.getData());
        adapter.refreshItems();
    }

    @Override
    public void onSignUpFailure(SignUpType signUpType, String error) {

    }

    @Override
    public void showProgress(boolean validationResult) {

    }

    /**
     * On API 23 and later the storage permission is requested with code 1 unless already granted;
     * on older versions permissions come with the install, so the camera opens at once.
     */
    public void requestCameraAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

            // True means the permission is already granted, despite the name.
            boolean shouldShowPermissionMessage = (PackageManager.PERMISSION_GRANTED
                    == ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));

            if (!shouldShowPermissionMessage) {
                requestPermissions(pendingPermissions, 1);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * Starts the camera only if the device has a back or front camera, telling it to write the
     * photo to the shared temp image file.
     */
    private void openCamera() {
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(UpdateProfileActivity.this,
                        getString(R.string.file_provider_authority),
                        SocialUtils.getImageTempFile(UpdateProfileActivity.this));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(SocialUtils.getImageTempFile(UpdateProfileActivity.this)));
            }

            // The result is handled under CAMERA_REQUEST_CODE, which reads the same temp file, so
            // getImageTempFile must name the same file both times.
            startActivityForResult(intent, CAMERA_REQUEST_CODE);

        } else {
            makeCloveToastFromResource(UpdateProfileActivity.this, R.string.alert_no_camera_is_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Without a pending request there is nothing to compare against, so the result is
                // ignored.
                if (pendingPermissions == null) {
                    return;
                }
                // Opens the camera only when the first returned permission is the one requested
                // and it was granted.
                if (permissions.length > 0
                        && permissions[0].equals(pendingPermissions[0])
                        && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openCamera();

                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, pendingPermissions[0])) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.alert_required_permission));
                    builder.setMessage(getResources().getString(R.string.msg_write_permission));
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI points the settings screen at this app.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            UpdateProfileActivity.this.startActivity(intent);
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Gallery and camera results both go to the cropper; the crop result then becomes the
        // profile picture and is uploaded.
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream byteArrayOutputStream;

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case GALLERY_REQUEST_CODE:
                if (imageReturnedIntent != null) {
                    // When an Image is picked
                    if (resultCode == UpdateProfileActivity.this.RESULT_OK) {
                        try {
                            // Crops at a 4:3 ratio and asks for 280 by 210 dp, converted to
                            // pixels, which is the same 4:3 ratio.
                            CropImage.activity(imageReturnedIntent.getData())
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setAspectRatio(4, 3)
                                    .setRequestedSize(AppUtils.dpToPixels(this, 280), AppUtils.dpToPixels(this, 210))
                                    .start(this);
                        }catch (Exception e){

                        }
                    }
                }
                break;

            case CAMERA_REQUEST_CODE:
                if (resultCode == UpdateProfileActivity.this.RESULT_OK) {
                    // The photo is read back from the temp file given to the camera, not from the
                    // returned intent, which may be null.
                    CropImage.activity(Uri.fromFile(SocialUtils.getImageTempFile(getApplicationContext())))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setRequestedSize(AppUtils.dpToPixels(this, 280), AppUtils.dpToPixels(this, 210))
                            .setAspectRatio(4, 3)
                            .start(this);
                }
                break;
            // Code 2 is the one passed to the phone verification navigation; coming back from it
            // redraws the list.
            case 2:
                adapter.refreshItems();
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The crop result is read before the result code is checked, so it is ready for
                // both branches.
                CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                if (resultCode == RESULT_OK) {
                    try {
                        // Recording the cropped path first lets submitProfile keep this file
                        // instead of the stored picture name.
                        croppedImagePath = result.getUri().getPath();
                        profileImageFile = new File(croppedImagePath);
                        bitmap = SocialUtils.decodeSampledBitmap(profileImageFile);

                        // A JPEG at quality 70 is written to the private profile image file; the
                        // cropped file itself is what gets uploaded.
                        fos = UpdateProfileActivity.this.openFileOutput(PROFILE_IMAGE_FILE_NAME,
                                Context.MODE_PRIVATE);

                        byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);

                        fos.flush();
                        fos.close();

                        // Shows and uploads the new picture; this happens before the placeholder
                        // flag is cleared, so the path check in submitProfile keeps the file.
                        updateProfileImage(bitmap);

                        byteArrayOutputStream.toByteArray();

                        // Save it as a social profile image path
                        Prefs.saveSocialProfilePicFilePath(UpdateProfileActivity.this, profileImageFile.getAbsolutePath());
                        // From now on the picture counts as a real one, so setDefaultProfileImage
                        // will not replace it.
                        Prefs.setSocialProfilePicPlaceholder(activity, false);
                        profileImage.setBackground(ContextCompat.getDrawable(UpdateProfileActivity.this, R.drawable.btn_circle_border));
                        profileImage.setPadding(5,5,5,5);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Closes the private file stream if writing failed before it was closed.
                        closeStream(fos);
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }
                break;

        }

    }

    /**
     * Does nothing if the view or bitmap is missing; otherwise shows the picture file and uploads
     * a payload of the stored data.
     */
    private void updateProfileImage(Bitmap bitmap) {
        if (profileImage != null && bitmap != null) {
            ImageLoader.load(this, profileImage, profileImageFile);
            submitProfile(buildProfilePayload());
        }
    }

    /**
     * Asks before changing the phone number; Continue starts verification with code 2, whose
     * result onActivityResult handles. The dialog cannot be cancelled by back.
     */
    private void showPhoneNumberDialog() {
        final AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getString(R.string.msg_change_your_phone_number));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString
                (R.string.continue_str), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                IntentNavigator.openMobileNoVerificationMicro(activity, 2, true);

            }
        });

        alertDialog.setNegativeButton(getResources().getString
                (R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing a dialog on a finishing activity is skipped.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Replaces the picture with the built-in male or female image only while the placeholder flag
     * is set and no picture file has been chosen in this screen.
     */
    private void setDefaultProfileImage(String gender) {
        FileOutputStream fos = null;
        ByteArrayOutputStream byteArrayOutputStream;
        Bitmap bitmap;

        if (Prefs.isSocialProfilePicPlaceholder(this) && profileImageFile==null) {
            if (gender.equalsIgnoreCase("Female")) {
                try {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_female_default_pic);
                    // openFileOutput writes into getFilesDir, so the File built below points at
                    // the same JPEG.
                    fos = UpdateProfileActivity.this.openFileOutput(PROFILE_IMAGE_FILE_NAME, Context.MODE_PRIVATE);
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                    fos.flush();
                    fos.close();
                    profileImage.setImageBitmap(bitmap);
                    // Set only after a successful write, so submitProfile uploads this default
                    // picture (the placeholder flag is still set).
                    profileImageFile = new File(this.getFilesDir() + "/" + PROFILE_IMAGE_FILE_NAME);
                }catch (Exception e){
                    e.printStackTrace();
                    closeStream(fos);
                }
            }
            else {
                try {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_male_default_pic);
                    fos = UpdateProfileActivity.this.openFileOutput(PROFILE_IMAGE_FILE_NAME, Context.MODE_PRIVATE);
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                    fos.flush();
                    fos.close();
                    profileImage.setImageBitmap(bitmap);
                    profileImageFile = new File(this.getFilesDir() + "/" + PROFILE_IMAGE_FILE_NAME);
                }catch (Exception e){
                    e.printStackTrace();
                    closeStream(fos);
                }
            }

            // Same circular border and 5 px padding as a cropped picture.
            profileImage.setBackground(ContextCompat.getDrawable(UpdateProfileActivity.this, R.drawable.btn_circle_border));
            profileImage.setPadding(5,5,5,5);
            //Save it as a social profile image path
            Prefs.saveSocialProfilePicFilePath(activity, profileImageFile.getAbsolutePath());
        }
    }

    /**
     * Closes a stream left open by a failed write; null is skipped and close errors are only
     * printed.
     */
    private void closeStream(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
