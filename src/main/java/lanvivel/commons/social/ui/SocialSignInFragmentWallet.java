/*
 * Concrete sign-in screen with three choices: Facebook login, Google login, or the manual email
 * path. The base class reports profile data back to it. When data arrives, it logs which fields
 * are present, writes each field to Prefs, merges the non-empty ones into the stored
 * UserDataModel, starts downloading the profile picture into private storage, and finishes the
 * host activity with RESULT_OK. Errors and cancellations only set RESULT_CANCELED. The host
 * activity captured in onAttach is what these callbacks use for Prefs, setResult and finish.
 */
package lanvivel.commons.social.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import lanvivel.commons.model.server.UserDataModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.AppUtils;
import com.renvaria.android.titanconnected.R;
import unnamed.EventBuilder;
import unnamed.UiAction;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import unnamed.ButtonName;
import unnamed.ImageLoader;
import unnamed.Prefs;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * This is a fragment for handling Sign In using Social Logins like Facebook and Google Plus
 */
public class SocialSignInFragmentWallet extends SocialLoginFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ImageView facebookImageView;
    private ImageView googlePlusImageView;
    private Button manualSignupButton;
    /**
     * Copies of the last Bundle received; they are overwritten on each onSocialDataReceived call.
     */
    private String emailId;
    private String name;
    private String dob;
    private String socialMediaID;
    private String gender;
    private String imageUrl;

    /**
     * Host activity, set in onAttach. The callbacks rely on it for Prefs, setResult and finish, so
     * they assume the fragment is attached.
     */
    private Activity context;


    private final String TAG = getClass().getSimpleName();

    public SocialSignInFragmentWallet() {

    }

    /**
     * Sets no arguments, so for instances made here getArguments returns null in onCreate and the
     * params stay unset.
     */
    public static SocialSignInFragmentWallet newInstance() {
        SocialSignInFragmentWallet fragment = new SocialSignInFragmentWallet();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Left empty; this screen does nothing with a cropped picture.
     */
    @Override
    protected void onProfileBitmapReady(Bitmap bitmap) {

    }

    @Override
    protected void onSocialDataReceived(Bundle userData, int mode) {

        // Missing keys read as empty strings, so after a Google sign-in dob and gender are empty.
        name = userData.getString(BUNDLE_DISPLAY_NAME, "");
        dob = userData.getString(BUNDLE_SOCIAL_BIRTHDAY, "");
        socialMediaID = userData.getString(BUNDLE_SOCIAL_LINK, "");
        gender = userData.getString(BUNDLE_SOCIAL_GENDER, "");
        emailId = userData.getString(BUNDLE_SOCIAL_EMAIL, "");
        imageUrl = userData.getString(BUNDLE_PROFILE_IMAGE, "");

        // Logs only whether each field is present, as true or false, never the values; for
        // example, a Google sign-in logs "Dob: false".
        String userDataString = "Name: " + !AppUtils.isEmptyString(name)
                + ", Dob: " + !AppUtils.isEmptyString(dob)
                + ", Social Media Id: " + !AppUtils.isEmptyString(socialMediaID)
                + ", Gender: " + !AppUtils.isEmptyString(gender)
                + ", Email: " + !AppUtils.isEmptyString(emailId)
                + ", Profile Pic Url: " + !AppUtils.isEmptyString(imageUrl);

        // mode selects the description: GOOGLE_SIGN_IN gives the Google action, and any other mode
        // gives the Facebook one.
        AppUtils.logEvent(LegacyEventType.kh_social_login_result.toString(), EventBuilder.create().setScreenName(ScreenName.social_login_screen.toString()).setDescription(mode == GOOGLE_SIGN_IN ? UiAction.open_google_plus_login_screen.toString() : UiAction.open_facebook_login_screen.toString()).addParam(EventBuilder.ParamKey.kh_user_data.toString(), userDataString));

        // Every field is written, empty ones included, so an empty value replaces whatever Prefs
        // held before.
        Prefs.saveUserProfileName(context,name);
        Prefs.saveUserGender(context,gender);
        Prefs.saveUserDob(context,dob);
        Prefs.saveSocialMediaId(context,socialMediaID);
        Prefs.saveSocialProfilePicUrl(context,imageUrl);
        Prefs.saveUserEmail(context,emailId);

        // Unlike the writes above, the stored model keeps its old value for each field that
        // arrived empty. When no model is stored, nothing is merged.
        UserDataModel userDataModel = Prefs.getUserData(context);

        if (userDataModel != null) {
            if (!AppUtils.isEmptyString(name)) {
                userDataModel.setName(name);
            }

            if (!AppUtils.isEmptyString(dob)) {
                userDataModel.setBirthDate(dob);
            }

            if (!AppUtils.isEmptyString(socialMediaID)) {
                userDataModel.setSocialMediaDetails(socialMediaID);
            }

            if (!AppUtils.isEmptyString(gender)) {
                userDataModel.setGender(gender);
            }

            if (!AppUtils.isEmptyString(emailId)) {
                userDataModel.setEmailId(emailId);
            }

            if (!AppUtils.isEmptyString(imageUrl)) {
                userDataModel.setDpUrl(imageUrl);
            }

            Prefs.saveUserData(context,userDataModel);
        }


        // The download is asynchronous and finish below does not wait for it. The picture goes to
        // the same file name the base class uses for cropped pictures, replacing any earlier one.
        ImageLoader.loadBitmap(context, imageUrl, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                FileOutputStream out;
                String fronttImagePath = context.getFilesDir() + "/_profile_img.jpg";
                try {
                    out = context.openFileOutput("_profile_img.jpg", context.MODE_PRIVATE);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        resource.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        resource.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                        out.flush();
                    } finally {
                        out.close();
                    }

                    // selFile ends up at the private copy, matching where the crop path in the
                    // base class leaves it.
                    selFile = new File(context.getFilesDir() + "/_profile_img.jpg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });



        // The host is closed right after the download is requested, telling its caller that
        // sign-in succeeded.
        context.setResult(Activity.RESULT_OK);
        context.finish();

    }

    @Override
    protected void onSignInError(String errorMessage) {
        // Only the result is set; the activity is not finished here, so the sign-in screen stays
        // open.
        context.setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onSignInCancelled() {
        context.setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_social_sign_in, container, false);
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        facebookImageView = (ImageView) view.findViewById(R.id.facebookImageView);
        facebookImageView.setOnClickListener(this);
        googlePlusImageView = (ImageView) view.findViewById(R.id.googlePlusImageView);
        googlePlusImageView.setOnClickListener(this);
        manualSignupButton = (Button) view.findViewById(R.id.manualSignupButton);
        manualSignupButton.setOnClickListener(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity, which setResult and finish require.
        this.context = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id. Any click that is neither image view is treated as the
        // manual signup button.
        if (v.getId() == facebookImageView.getId()) {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.social_login_screen.toString()).setUiElementName(ButtonName.facebook_button.toString()).setDescription(UiAction.open_facebook_login_screen.toString()));
            loginWithFacebook();
        } else if (v.getId() == googlePlusImageView.getId()) {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.social_login_screen.toString()).setUiElementName(ButtonName.google_button.toString()).setDescription(UiAction.open_google_plus_login_screen.toString()));
            startGoogleSignIn();
        } else {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.social_login_screen.toString()).setUiElementName(ButtonName.email_button.toString()).setDescription(UiAction.open_profile_detail_screen.toString()));
            // The manual path saves the email login mode and closes with RESULT_OK without any
            // social data being stored.
            Prefs.saveLoginMode(context,"sign_up_mode_email");
            context.setResult(Activity.RESULT_OK);
            context.finish();
        }
    }


}
