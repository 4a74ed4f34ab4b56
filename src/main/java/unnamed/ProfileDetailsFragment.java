/*
 * Collects a user's first and last name, email, date of birth, gender and an optional profile
 * photo during sign-up, then validates the input and hands off to a photo setup fragment. onAttach
 * must run first, because it stores the host activity that onCreate, bindViews and nearly every
 * handler use. bindViews reads the fragment arguments, wires views and listeners, and prefills
 * fields from a stored user model or from individual preferences. The Next button is gated by the
 * terms checkbox and by the validation chain in onClick. A photo goes from a chooser dialog to the
 * camera or gallery, through a crop screen in onActivityResult, into a private file whose path is
 * saved to preferences.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.phonevalid.ui.TermsAndConditionsActivity;
import lanvivel.commons.social.SocialUtils;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.ui.OnFragmentInteractionListener;

import com.renvaria.android.titanconnected.ui.activities.ProfileDetailsActivityMicromotor;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Also acts as the date-set callback for its own picker and as the click listener for both the
 * date-of-birth field and the Next button, so one onClick routes both by view id.
 */
public class ProfileDetailsFragment extends CloveBaseFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    private static final String TAG = "akf";

    /**
     * Takes no arguments, so the caller must call setArguments afterwards; bindViews binds nothing
     * without a bundle, and openNextScreen needs the same bundle to build the next fragment.
     */
    public static ProfileDetailsFragment newInstance() {
        return new ProfileDetailsFragment();
    }

    /**
     * Screen name attached to the analytics event sent when Next succeeds.
     */
    public String getScreenName() {
        return ScreenName.profile_details_screen.toString();
    }

    private ImageView profileImageView;

    /**
     * Obtained in onCreate; used to raise the keyboard on whichever field fails validation.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Flags copied from the fragment arguments in bindViews, each defaulting to false when its key
     * is absent.
     */
    private boolean isExistingUser, isCloveUser;

    private ImageView femaleCheck, backButton, maleCheck;
    private LinearLayout maleOption, femaleOption;
    private OnFragmentInteractionListener listener;
    private TextInputEditText firstNameField,
            lastNameField,
            emailField,
            dobField;
    private TextView maleLabel, femaleLabel, termsText;
    private CheckBox termsCheckBox;
    /**
     * The host, cast in onAttach; any host of another type fails with a ClassCastException before
     * the listener check runs.
     */
    private ProfileDetailsActivityMicromotor activity;
    private Button nextButton;
    /**
     * gender holds the stored or last tapped value, while genderValue is what the user model
     * receives on Next. dobValue mirrors the date text, and profilePicUrl drives loadProfileImage.
     */
    private String dateOfBirth,
            fullName = "",
            gender = "",
            genderValue = "",
            email = "",
            firstName = "",
            lastName = "",
            dobValue = "",
            profilePicUrl = "",
            countryCode,
            phoneVerificationCode,
            phoneNumber, userEmail,
            bleDeviceAddress;
    private UserDataModel userData;
    private SignUpType signUpType;
    /**
     * Seeds for the date picker: initDate sets them to today and onDateSet replaces them with the
     * last pick. month is zero-based, as with Calendar.MONTH.
     */
    private int year, month, day;
    /**
     * Points at the image shown last: the private copy after a remote load, or the cropped file
     * after a crop; showProfileImage loads from it.
     */
    private File photoFile;
    private String imagePath;
    /**
     * Set only in checkStoragePermissionAndCapture; onRequestPermissionsResult returns early while
     * it is null.
     */
    private String[] permissions;
    private boolean hasProfileImage;

    /**
     * Assigned in openNextScreen each time Next succeeds, replacing any earlier instance.
     */
    public ProfileSetupFragment profilePhotoFragment;

    private final int GENDER_MALE = 0;
    private final int GENDER_FEMALE = 1;
    /**
     * File name inside the app's private files directory; the remote download and the crop result
     * both write to this one name, so the latest one overwrites the other.
     */
    private final String PROFILE_IMAGE_NAME = "_profile_img.jpg";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on activity having been set in onAttach, which the framework calls before
        // onCreate.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    private void bindViews(View view) {
        Bundle bundle = getArguments();
        // Without arguments, no views are bound and no listeners are set, so the form stays inert
        // and only a toast appears.
        if (bundle != null) {
            isCloveUser = bundle.getBoolean("is-clove-user", false);
            phoneVerificationCode = bundle.getString("phone-verification-code-key", "");
            bleDeviceAddress = bundle.getString("ble-device-address", "");
            isExistingUser = bundle.getBoolean("is-existing-user-key", false);
            // Null when the bundle has no entry under this key.
            signUpType = (SignUpType) bundle.getSerializable("CloveAppSignUpType");

            firstNameField = view.findViewById(R.id.first_name_field);
            lastNameField = view.findViewById(R.id.last_name_field);
            emailField = view.findViewById(R.id.email_field);
            dobField = view.findViewById(R.id.dateofBirth_field);
            maleLabel = view.findViewById(R.id.male_label);
            femaleLabel = view.findViewById(R.id.female_label);
            maleCheck = view.findViewById(R.id.male_check);
            femaleCheck = view.findViewById(R.id.female_check);
            maleOption = view.findViewById(R.id.male_option);
            femaleOption = view.findViewById(R.id.female_option);
            termsText = view.findViewById(R.id.terms_conditions_text);
            nextButton = view.findViewById(R.id.profile_details_next_button);
            // Next is wired here, but whether it can be tapped depends on the terms checkbox
            // listener below and on the layout's initial state.
            nextButton.setOnClickListener(this);
            termsCheckBox = view.findViewById(R.id.terms_conditions_checkbox);

            // Concatenating with an empty string turns the CharSequence into a String so indexOf
            // can find the two link phrases.
            String tempTxt = termsText.getText() + "";
            SpannableString ss = new SpannableString(tempTxt);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The link opens only while the network is available; otherwise the tap does
                    // nothing and logs nothing.
                    if (AppUtils.isNetworkAvailable(activity)) {
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.profile_details_screen.toString())
                                .setUiElementName(ButtonName.terms_and_condition_button.toString())
                                .setDescription(UiAction.open_terms_and_condition_screen.toString()));

                        startActivity(new Intent(getActivity(), TermsAndConditionsActivity.class)
                                .putExtra("extra_url", "http://static.appvendor.example/app/eula.html")
                                .putExtra("extra_title", getResources().getString(R.string.terms_and_conditions)));
                    }
                }

            };
            // The layout text must contain the exact phrase; otherwise indexOf returns -1 and
            // setSpan throws for the negative start.
            ss.setSpan(clickableSpan, tempTxt.indexOf("Terms & Conditions"), tempTxt.indexOf("Terms & Conditions") + "Terms & Conditions".length(), 0);
            // Same as the span above but opens the privacy page; its analytics event reuses the
            // terms button and action names.
            ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                .setScreenName(ScreenName.profile_details_screen.toString())
                                .setUiElementName(ButtonName.terms_and_condition_button.toString())
                                .setDescription(UiAction.open_terms_and_condition_screen.toString()));

                        startActivity(new Intent(getActivity(), TermsAndConditionsActivity.class)
                                .putExtra("extra_url", "http://static.appvendor.example/app/privacy-policy.html")
                                .putExtra("extra_title", getResources().getString(R.string.privacy_policy)));
                    }
                }

            };
            ss.setSpan(clickableSpanPrivacy, tempTxt.indexOf("Privacy Policy"), tempTxt.indexOf("Privacy Policy") + "Privacy Policy".length(), 0);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
            termsText.setMovementMethod(LinkMovementMethod.getInstance());

            // Set after both spans are attached, so the styled text replaces the plain text read
            // above.
            termsText.setText(ss);

            // Enabled state and colour of Next follow the checkbox; before the first change they
            // come from the layout.
            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nextButton.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.disabled_button_grey));
                        nextButton.setEnabled(false);
                    }
                }
            });

            profileImageView = view.findViewById(R.id.profile_image_view);
            FrameLayout profileImg = (FrameLayout) view.findViewById(R.id.profile_img_holder);
            // Tapping the photo holder opens the take-photo / gallery / cancel dialog.
            profileImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotoOptions();
                }
            });

            // Only non-email login modes prefill the form; email sign-up starts with blank fields
            // and leaves profilePicUrl empty, so no remote picture loads.
            if (!Prefs.getLoginMode(activity).equalsIgnoreCase("sign_up_mode_email")) {
                userData = Prefs.getUserData(activity);

                // The stored user model wins; when it is missing, each value is read from its own
                // preference.
                if (userData != null) {

                    fullName = userData.getName();
                    email = userData.getEmailId();
                    dateOfBirth = userData.getBirthDate();
                    splitFullName(fullName);
                    emailField.setText(email);
                    dobValue = dateOfBirth;
                    dobField.setText(dateOfBirth);

                    profilePicUrl = userData.getDpUrl();
                    // Saving the URL lets the fallback branch find it on a later visit when no
                    // user model is stored.
                    Prefs.saveSocialProfilePicUrl(activity, profilePicUrl);
                } else {
                    fullName = Prefs.getUserProfileName(activity);
                    email = Prefs.getUserEmail(activity);
                    dateOfBirth = Prefs.getUserDob(activity);
                    dobValue = dateOfBirth;
                    dobField.setText(dateOfBirth);

                    splitFullName(fullName);
                    emailField.setText(Prefs.getUserEmail(activity));
                    profilePicUrl = Prefs.getSocialProfilePicUrl(activity);
                }
            } else {
                firstNameField.setText("");
                lastNameField.setText("");
                emailField.setText("");
                dobField.setText("");
            }

            // Phone and email details are taken in every login mode, from the model when one was
            // loaded, else from preferences. In email mode userData stays null here, so
            // preferences are used.
            if (userData != null) {
                countryCode = userData.getCountryCode();
                phoneNumber = userData.getMobileNumber();
                userEmail = userData.getEmailId();
            } else {
                countryCode = Prefs.getCountryCode(activity);
                phoneNumber = Prefs.getUserPhoneNo(activity);
                userEmail = Prefs.getUserEmail(activity);
            }

            // Must run after userData is settled above, because it reads the gender from the model
            // first.
            setGenderSelection();

            try {
                // Moves the cursor to the end of any prefilled first name; failures are only
                // printed.
                firstNameField.setSelection(firstNameField.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //init date variables
            initDate();

            dobField.setOnClickListener(this);
            // Not focusable, so a tap opens the date picker through onClick instead of the
            // keyboard.
            dobField.setFocusable(false);
            dobField.setClickable(true);

            backButton = view.findViewById(R.id.profile_details_back_arrow);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });

            // Runs last, after profilePicUrl has been set by one of the prefill branches.
            loadProfileImage();

        } else {
            makeToast(getString(R.string.information_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the picture at profilePicUrl as a Bitmap, writes it as JPEG into the private file,
     * shows it as a circle and records the file path in preferences. With an empty URL nothing
     * loads and hasProfileImage is false.
     */
    private void loadProfileImage() {
        if (!AppUtils.isEmptyString(profilePicUrl)) {
            // Asynchronous: onResourceReady runs after bindViews has returned.
            ImageLoader.loadBitmap(getActivity(), profilePicUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {

                    String imageFile = getActivity().getFilesDir() + "/" + PROFILE_IMAGE_NAME;
                    try {
                        // MODE_PRIVATE creates or overwrites the file under the app's private
                        // files directory, the same directory used to build photoFile below.
                        FileOutputStream out = getActivity().openFileOutput(PROFILE_IMAGE_NAME, Context.MODE_PRIVATE);
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        try {
                            // Compressed at JPEG quality 70, once into memory and once into the
                            // file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bao);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                            out.flush();
                        } finally {
                            out.close();
                        }

                        // Built from the same directory and name that openFileOutput wrote, so the
                        // saved path refers to the file just written.
                        photoFile = new File(getActivity().getFilesDir() + "/" + PROFILE_IMAGE_NAME);

                        RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                        // Circular cropping is applied to the drawable, so the view's own shape
                        // does not matter.
                        bitmapDrawable.setCircular(true);
                        profileImageView.setImageDrawable(bitmapDrawable);
                        hasProfileImage = true;
                        Prefs.saveSocialProfilePicFilePath(activity, photoFile.getAbsolutePath());

                        profileImageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_profile_image));
                        // The 5-pixel padding leaves room for the custom background to show as a
                        // ring around the picture.
                        profileImageView.setPadding(5, 5, 5, 5);
                        hasProfileImage = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            hasProfileImage = false;
        }
    }

    /**
     * Example: opened on any day, year, month and day hold that day, with month zero-based.
     */
    private void initDate() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Splits on single spaces, taking the last word as the last name and the rest as the first
     * name. "Ana Maria Lopez" gives first "Ana Maria " with a trailing space and last "Lopez";
     * "Cher" gives first "Cher" and last "". A null name throws inside the try, so the fields keep
     * their previous text.
     */
    private void splitFullName(String fullName) {
        StringBuilder strBuf = new StringBuilder();
        try {
            String[] namesArr = fullName.split(" ");
            // A name made only of spaces, such as "  ", splits into an empty array, so firstName
            // and lastName keep their earlier values, "" on first use. An empty string splits to
            // one empty word and clears both.
            if (namesArr.length > 0) {
                if (namesArr.length == 1) {
                    this.firstName = namesArr[0];
                    this.lastName = "";
                } else {
                    this.lastName = namesArr[namesArr.length - 1];
                    for (int i = 0; i < namesArr.length - 1; i++) {
                        strBuf.append(namesArr[i] + " ");
                    }
                    this.firstName = strBuf.toString();
                }
            }
            firstNameField.setText(this.firstName);
            lastNameField.setText(this.lastName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the stored gender, wires the two option taps, and applies the initial highlight. Taps
     * update gender, genderValue and preferences together.
     */
    private void setGenderSelection() {

        if (userData != null) {
            gender = userData.getGender();
        } else {
            gender = Prefs.getUserGender(activity);
        }

        String maleString = getResources().getString(R.string.profile_details_gender_male);
        String femaleString = getResources().getString(R.string.profile_details_gender_female);

        // genderValue goes into the user model on Next. It starts as the male label, follows a
        // stored female gender, and changes when an option is tapped.
        genderValue = maleString;

        maleOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = maleString;
                Prefs.saveUserGender(activity, gender);
                maleLabel.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                femaleLabel.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                maleCheck.setVisibility(View.VISIBLE);
                maleCheck.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
                femaleCheck.setVisibility(View.GONE);
                genderValue = maleString;
            }
        });

        femaleOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = femaleString;
                Prefs.saveUserGender(activity, gender);
                maleLabel.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                femaleLabel.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                maleCheck.setVisibility(View.GONE);
                femaleCheck.setVisibility(View.VISIBLE);
                femaleCheck.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
                genderValue = femaleString;
            }
        });

        // A stored "M" (any case) or the male label selects male; any other non-empty value, such
        // as "F", selects female. Either way the label text is written back to preferences,
        // replacing a short code.
        if (!AppUtils.isEmptyString(gender)) {

            if (gender.equalsIgnoreCase("M") || gender.equalsIgnoreCase(maleString)) {
                maleLabel.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                femaleLabel.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                maleCheck.setVisibility(View.VISIBLE);
                maleCheck.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
                femaleCheck.setVisibility(View.GONE);
                Prefs.saveUserGender(activity, maleString);
            } else {
                maleLabel.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                femaleLabel.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                maleCheck.setVisibility(View.GONE);
                femaleCheck.setVisibility(View.VISIBLE);
                femaleCheck.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
                Prefs.saveUserGender(activity, femaleString);
                genderValue = femaleString;
            }
        } else {
            // An empty stored gender defaults to the male label in memory only; nothing is saved
            // and the highlight stays as the layout draws it.
            gender = maleString;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs before the interface check, so the host must be this particular activity
        // type and must also implement the listener.
        activity = (ProfileDetailsActivityMicromotor) context;
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes the Next branch of onClick skip saving and navigation after
        // detach.
        listener = null;
    }

    /**
     * Opens at the last chosen date, or today. The latest selectable date is exactly four years
     * before now; the earliest is the fixed epoch-millisecond constant below.
     */
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -4);
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        // The lower bound is a fixed value in epoch milliseconds, independent of today's date.
        datePickerDialog.getDatePicker().setMinDate(-2209008600000L);
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        dobField.setText(AppUtils.formatDate(year, month, dayOfMonth));
        dobValue = AppUtils.formatDate(year, month, dayOfMonth);
        Prefs.saveUserDob(activity, AppUtils.formatDate(year, month, dayOfMonth));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the date field opens the picker and Next runs validation; any
        // other view is ignored.
        if (v.getId() == R.id.dateofBirth_field) {
            showDatePicker();
        } else if (v.getId() == R.id.profile_details_next_button) {


            // Checks run in order and stop at the first failure: first name, last name, email
            // present, email valid, date present. Trimming makes whitespace-only input count as
            // empty.
            if (firstNameField.getText().toString().trim().isEmpty()) {
                makeToast(getResources().getString(R.string.profile_details_firstname_empty),
                        Toast.LENGTH_SHORT).show();
                firstNameField.requestFocus();
                // The flag value 1 equals InputMethodManager.SHOW_IMPLICIT.
                inputMethodManager.showSoftInput(firstNameField, 1);
            } else if (lastNameField.getText().toString().trim().isEmpty()) {
                makeToast(getResources().getString(R.string.profile_details_lastname_empty),
                        Toast.LENGTH_SHORT).show();
                lastNameField.requestFocus();
                inputMethodManager.showSoftInput(lastNameField, 1);
            } else if (emailField.getText().toString().trim().isEmpty()) {
                makeToast(getResources().getString(R.string.profile_details_email_empty),
                        Toast.LENGTH_SHORT).show();
                emailField.requestFocus();
                inputMethodManager.showSoftInput(emailField, 1);
            } else if (!AppUtils.isValidEmail(emailField.getText().toString().trim())) {
                makeToast(getResources().getString(R.string.profile_details_email_invalid),
                        Toast.LENGTH_SHORT).show();
                emailField.requestFocus();
                inputMethodManager.showSoftInput(emailField, 1);
            } else if (dobField.getText().toString().trim().isEmpty()) {
                makeToast(getResources().getString(R.string.profile_details_dob_empty),
                        Toast.LENGTH_SHORT).show();
                // A missing date reopens the picker rather than the keyboard, since the field is
                // not focusable.
                showDatePicker();
            } else if (listener != null) {
                // Joined from the untrimmed field texts with one space, so "Ana Maria " plus
                // "Lopez" gives "Ana Maria  Lopez" with two spaces.
                fullName = firstNameField.getText().toString() + " " + lastNameField.getText().toString();
                email = emailField.getText().toString();
                dateOfBirth = dobField.getText().toString();

                Prefs.saveUserFirstName(activity, firstNameField.getText().toString());
                Prefs.saveUserLastName(activity, lastNameField.getText().toString());
                Prefs.saveUserEmail(activity, emailField.getText().toString());
                Prefs.saveUserDob(activity, dobField.getText().toString());

                Prefs.saveUserProfileName(activity, fullName);

                // The model is changed in memory here; this method does not write it back to
                // preferences.
                UserDataModel userDataModel = Prefs.getUserData(activity);

                if (userDataModel != null) {
                    userDataModel.setName(fullName);
                    userDataModel.setEmailId(email);
                    // Uses genderValue, the displayed label, rather than gender.
                    userDataModel.setGender(genderValue);

                    userDataModel.setBirthDate(dateOfBirth);
                }

                // Navigates before logging, so the analytics event is built after the transaction
                // has been committed.
                openNextScreen();

                // Logs gender, which can differ in form from the genderValue stored in the model.
                String userDetails = "Name: " + fullName + " Gender: " + gender + ", Email: " + email + ", Dob: " + dateOfBirth;
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                        .setScreenName(getScreenName())
                        .setDescription(UiAction.open_photo_selection_screen.toString())
                        .setUiElementName(ButtonName.next_button.toString())
                        .addParam(EventBuilder.ParamKey.kh_user_data.toString(), userDetails));
            }
        }
    }

    /**
     * Passes this fragment's own arguments to the photo setup fragment and adds the transaction to
     * the back stack, so Back returns to this form. Nothing happens without arguments.
     */
    public void openNextScreen() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            profilePhotoFragment = ProfileSetupFragment.newInstance();
            profilePhotoFragment.setArguments(bundle);
            this.activity.getSupportFragmentManager().beginTransaction().replace(R.id.fg_profile_details, profilePhotoFragment, "").addToBackStack(null).commit();
        }
    }

    /**
     * Matches the tapped item by comparing its label with the string resources, so the three
     * labels must stay distinct.
     */
    public void showPhotoOptions() {
        final CharSequence[] options = {getResources().getString(R.string.take_photo),
                getResources().getString(R.string.choose_from_gallery),
                getResources().getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.add_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getResources().getString(R.string.take_photo))) {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.photo_selection_dialog.toString())
                            .setUiElementName(ButtonName.take_photo_button.toString())
                            .setDescription(UiAction.open_camera.toString())
                            .setParentScreenName(ScreenName.profile_picture_screen.toString()));

                    // The camera path goes through a permission check first; the gallery path
                    // below starts at once.
                    checkStoragePermissionAndCapture();
                } else if (options[item].equals(getResources().getString(R.string.choose_from_gallery))) {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.photo_selection_dialog.toString())
                            .setUiElementName(ButtonName.choose_photo_from_gallery_button.toString())
                            .setDescription(UiAction.open_gallery.toString())
                            .setParentScreenName(ScreenName.profile_picture_screen.toString()));

                    // Request code 0 is handled by case 0 in onActivityResult.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, 0);
                    dialog.dismiss();
                } else if (options[item].equals(getResources().getString(R.string.cancel))) {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.photo_selection_dialog.toString())
                            .setUiElementName(ButtonName.cancel_button.toString())
                            .setDescription(UiAction.close_photo_selection_dialog.toString())
                            .setParentScreenName(ScreenName.profile_picture_screen.toString()));

                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * On API 23 and later the storage permission is asked at runtime with request code 1. Earlier
     * versions grant it at install time, so the camera opens directly.
     */
    public void checkStoragePermissionAndCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean hasPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (!hasPermission) {
                // Uses the fragment's requestPermissions, so the answer arrives in this fragment's
                // onRequestPermissionsResult.
                requestPermissions(permissions, 1);
            } else {
                launchCamera();
            }
        } else {
            launchCamera();
        }
    }

    /**
     * Opens the camera only if the device reports a back or front camera, asking it to write the
     * photo to the temp file from SocialUtils. Request code 1 leads to case 1 in onActivityResult.
     */
    private void launchCamera() {
        PackageManager packageManager = getActivity().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(activity,
                                getString(R.string.file_provider_authority),
                                SocialUtils.getImageTempFile(activity)));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(SocialUtils.getImageTempFile(getActivity())));
            }
            startActivityForResult(intent, 1);
        } else {
            CloveBaseActivity.makeCloveToastFromResource(getActivity(), R.string.camera_not_available_on_device, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 here is the permission request; the camera's activity request reuses 1
        // but arrives in onActivityResult instead.
        if (requestCode == 1) {
            if (this.permissions == null) return;
            // The camera opens only when the first returned permission matches the one asked for
            // and was granted.
            if (permissions.length > 0 && permissions[0].equals(this.permissions[0])
                    && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, this.permissions[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setTitle(getResources().getString(R.string.permission_title_settings));
                builder.setMessage(getResources().getString(R.string.permission_message_settings));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 for the gallery, 1 for the camera, and the cropper's own code for the
        // crop screen.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri contentURI = data.getData();
                        try {
                            // Starts the cropper with a 4:3 frame and a requested size of 280 by
                            // 210 dp through dpToPixels, which is also 4:3. Any error starting it
                            // is ignored silently.
                            CropImage.activity(contentURI).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(4, 3).setRequestedSize(AppUtils.dpToPixels(getActivity(), 280), AppUtils.dpToPixels(getActivity(), 210)).start(getContext(), this);
                        } catch (Exception ex) {
                        }
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result carries no data because EXTRA_OUTPUT was set, so the image
                    // is read back from the same temp file launchCamera pointed to.
                    CropImage.activity(Uri.fromFile(SocialUtils.getImageTempFile(getActivity().getApplicationContext()))).setGuidelines(CropImageView.Guidelines.ON).setRequestedSize(AppUtils.dpToPixels(getActivity(), 280), AppUtils.dpToPixels(getActivity(), 210)).setAspectRatio(4, 3).start(getContext(), this);
                }
                break;
            // result of the crop screen
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The result is read before the result code is checked, so the error branch below
                // can use it.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri resultUri = result.getUri();
                        imagePath = resultUri.getPath();
                        photoFile = new File(imagePath);
                        // Decoded from the cropped file, then re-encoded at JPEG quality 70 into
                        // the shared private file name.
                        Bitmap bitmap = SocialUtils.decodeSampledBitmap(photoFile);

                        FileOutputStream out = getActivity().openFileOutput(PROFILE_IMAGE_NAME, Context.MODE_PRIVATE);
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bao);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // showProfileImage displays from photoFile, which here still refers to the
                        // cropped file rather than the private copy.
                        showProfileImage(bitmap);
                        byte[] byteArray = bao.toByteArray();
                        // The saved path is the cropped file's path, not the private file's.
                        Prefs.saveSocialProfilePicFilePath(activity, photoFile.getAbsolutePath());
                        profileImageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_profile_image));
                        profileImageView.setPadding(5, 5, 5, 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // crop failed
                    Exception error = result.getError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the image only when both the view and the bitmap exist; the picture itself is loaded
     * from photoFile, so the bitmap argument serves only as a null check.
     */
    private void showProfileImage(Bitmap bitmap) {
        if (profileImageView != null && bitmap != null) {
            ImageLoader.load(activity, profileImageView, photoFile);
            hasProfileImage = true;
        }
    }
}
