/*
 * Supplies the shared sign-in and profile-photo machinery for subclass fragments. Both the
 * Facebook and Google flows end in a Bundle of profile fields stored under the BUNDLE_ keys, which
 * is passed to onSocialDataReceived along with the request code of the provider used. onCreate
 * registers the Facebook callback and builds the Google options, so it must run before either
 * login starts. Every activity result arrives in onActivityResult, which does the following:
 * Google results go to the task handler, camera and gallery results go on to the crop screen, a
 * crop result is saved as a JPEG in app storage, and any other request code goes to the Facebook
 * CallbackManager. Failures and cancellations reach the subclass through onSignInError and
 * onSignInCancelled.
 */
package lanvivel.commons.social.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.social.SocialUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import unnamed.AppUtils;
import com.renvaria.android.titanconnected.R;
import unnamed.Prefs;
import unnamed.LogUtil;
import android.support.v4.app.Fragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

/**
 * This is an abstract base class for handling Sign In using Social Logins like Facebook and Google Plus
 *
 * Usage Instructions:
 * Any class that uses social sign in should extend this class, and must implement the following functions:
 *  onSocialDataReceived
 *  onSignInError
 *  onSignInCancelled
 *  onProfileBitmapReady
 */
public abstract class SocialLoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener{
    /**
     * Keys of the Bundle given to onSocialDataReceived. Both providers use the same keys, but only
     * the Facebook path can set gender and birthday.
     */
    protected final String BUNDLE_DISPLAY_NAME = "social_Name";
    protected final String BUNDLE_SOCIAL_EMAIL = "social_email";
    protected final String BUNDLE_SOCIAL_GENDER = "social_gender";
    protected final String BUNDLE_SOCIAL_BIRTHDAY = "social_birthDay";
    protected final String BUNDLE_SOCIAL_LINK = "social_socialLink";
    protected final String BUNDLE_PROFILE_IMAGE = "social_profileImage";

    GoogleApiClient googleApiClient;
    /**
     * Profile picture file. After a successful crop it points at the private copy named
     * profile_name rather than at the crop output.
     */
    public File selFile;
    /**
     * Created in onCreate; the default branch of onActivityResult forwards Facebook login results
     * to it.
     */
    CallbackManager callbackManager;
    /**
     * FACEBOOK_SIGN_IN is only ever passed as the mode argument of onSocialDataReceived. Facebook
     * results do not arrive under this code; they reach the CallbackManager through the default
     * branch.
     */
    protected static final int FACEBOOK_SIGN_IN=10002;
    private final String TAG = "CLOVE_NET FB Google";
    /**
     * In-memory JPEG bytes, at quality 70, of the last cropped picture; filled in
     * onActivityResult.
     */
    protected byte[] photo;
    private String filePath;
    /**
     * Replaced with a new Bundle on each processGoogleAccount call.
     */
    private Bundle googleBundleData;
    /**
     * Matched in onActivityResult, and passed as the mode when Google data reaches the subclass.
     */
    protected final int GOOGLE_SIGN_IN=10001;
    private final int PROFILE_PIC_SIZE = 400;
    /**
     * Request codes for the gallery pick and the camera capture started by showPhotoOptionsDialog.
     */
    private final int ACTIVITY_SELECT_PHOTO=0;
    private final int ACTIVITY_TAKE_PHOTO=1;
    /**
     * File name inside the app's private files directory where the cropped picture is written.
     */
    private final String profile_name="_profile_img.jpg";
    GoogleSignInOptions googleSignInOptions;
    private GoogleSignInClient mGoogleSignInClient;

    //Set your user data on this event, this will be called when the user data is received from facebook or google
    abstract protected void onSocialDataReceived(Bundle userData, int mode);

    /**
     * Receives one of three texts: the Facebook exception message (empty when the exception is
     * null), the Google failure text with its status code, or the connection error message
     * followed by its code.
     */
    abstract protected void onSignInError(String errorMessage);

    /**
     * Called when Facebook login is cancelled, when the Graph profile cannot be parsed, or when
     * Google reports SIGN_IN_CANCELLED.
     */
    abstract protected void onSignInCancelled();

    /**
     * Called with the decoded bitmap once the cropped picture is saved, just before photo is
     * filled.
     */
    abstract protected void onProfileBitmapReady(Bitmap bitmap);


    /**
     * Registers the Facebook login callback on a new CallbackManager. This must happen before
     * loginWithFacebook, because results are routed back through that manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login does not notify the subclass directly. A Graph "me" request
                // runs asynchronously, and only its onCompleted delivers the data.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback(){

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // parseFacebookProfile returns null when a JSONException is
                                // raised, for example when id is absent. That case is reported as
                                // a cancellation, not as an error.
                                Bundle userData = parseFacebookProfile(object);
                                if(userData!=null) {
                                    // The login mode is saved before the subclass callback runs;
                                    // the Google path does the reverse.
                                    Prefs.saveLoginMode(getContext(), "sign_up_mode_fb");
                                    onSocialDataReceived(userData, FACEBOOK_SIGN_IN);
                                }else{
                                    onSignInCancelled();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // parseFacebookProfile reads these field names back from the response, so the two
                // lists must stay in step.
                parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                onSignInCancelled();
            }

            @Override
            public void onError(FacebookException error) {
                onSignInError(error != null?error.getMessage():"");
            }
        });

        // Requests email and basic profile. startGoogleSignIn builds its client from these
        // options, so it depends on onCreate having run.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile().build();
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
     * Offers camera or gallery. Each starts an activity whose result lands in onActivityResult
     * under ACTIVITY_TAKE_PHOTO or ACTIVITY_SELECT_PHOTO and is then sent to the crop screen.
     */
    public void showPhotoOptionsDialog() {
        final CharSequence[] items = { "Take Photo", "Choose from Library","Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by their text, so these labels must match the items array
                // exactly.
                if (items[item].equals("Take Photo")) {
                    PackageManager pm = getActivity().getPackageManager();
                    // A camera counts as present if either the back or the front camera feature is
                    // reported.
                    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                            Intent startCustomCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes into the SocialUtils temp file. The
                            // ACTIVITY_TAKE_PHOTO branch builds its crop input from the same
                            // helper rather than from the returned intent.
                            startCustomCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(SocialUtils.getImageTempFile(getActivity())));
                            // Started on the fragment so the result comes back to this fragment's
                            // onActivityResult.
                            SocialLoginFragment.this.startActivityForResult(startCustomCamera, ACTIVITY_TAKE_PHOTO);
                    } else {
                        CloveBaseActivity.makeCloveToastFromResource(getActivity(), R.string.social_camera_error, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    SocialLoginFragment.this.startActivityForResult(intent, ACTIVITY_SELECT_PHOTO);
                    dialog.dismiss();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * If an account is already signed in, it is signed out first, so the account chooser is shown
     * again instead of reusing that account. Both branches launch the same sign-in intent.
     */
    protected void startGoogleSignIn() {
        mGoogleSignInClient = GoogleSignIn.getClient(getContext(),googleSignInOptions);
        if(GoogleSignIn.getLastSignedInAccount(getContext())!=null){
            mGoogleSignInClient.signOut();
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), GOOGLE_SIGN_IN);
        }else{
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), GOOGLE_SIGN_IN);
        }
    }

    /**
     * A null account is dropped silently, so no subclass callback fires in that case.
     */
    private void handleGoogleAccount(GoogleSignInAccount account){
        if(account!=null){
            processGoogleAccount(account);
        }
    }

    /**
     * Logging out first makes Facebook prompt again rather than reuse the current session. The
     * result flows back through onActivityResult to the callback registered in onCreate.
     */
    protected void loginWithFacebook(){
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Maps the Graph JSON onto the shared Bundle keys, testing each optional field with has before
     * reading it. It returns null only when a JSONException escapes, which the id lookup raises
     * when id is missing.
     */
    private Bundle parseFacebookProfile(JSONObject response) {

        String male = getResources().getString(R.string.gender_male);
        String female = getResources().getString(R.string.gender_female);
        // Gender is stored as these localized resource strings, not as the raw Graph value.
        String unknown = getResources().getString(R.string.gender_wontsay);

        try {
            URL profile_pic;
            Bundle userData = new Bundle();
            // id is the only required field; the picture URL and the fallback link both depend on
            // it.
            String fb_id = response.getString("id");
            try {
                // The picture URL is built from the id alone, so it is always set whenever id
                // parses.
                profile_pic = new URL("https://graph.facebook.com/" + fb_id + "/picture?type=large");
                LogUtil.log(TAG, profile_pic.toString());
                userData.putString(BUNDLE_PROFILE_IMAGE, profile_pic.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The name is joined from its parts; for example, first_name "Ann" and last_name "Lee"
            // give "Ann Lee". With neither field present, an empty name is stored.
            String name = "";
            if (response.has("first_name")) {
                name = response.getString("first_name");
            }
            if (response.has("last_name")) {
                name = name + " " + response.getString("last_name");
            }
            userData.putString(BUNDLE_DISPLAY_NAME, name);

            if (response.has("email")) {
                userData.putString(BUNDLE_SOCIAL_EMAIL, response.getString("email"));
            }

            if (response.has("gender")) {
                String strGender = unknown;

                // The value is trimmed and lowercased before comparing, so " Male " maps to the
                // male string. Any value other than male or female maps to the won't-say string.
                if (response.getString("gender").trim().toLowerCase().equals("male")) {
                    strGender = male;
                } else if (response.getString("gender").trim().toLowerCase().equals("female")) {
                    strGender = female;
                }

                userData.putString(BUNDLE_SOCIAL_GENDER, strGender);
            }

            if (response.has("birthday")) {
                userData.putString(BUNDLE_SOCIAL_BIRTHDAY, response.getString("birthday"));
            }

            // When link is absent, the Facebook id is stored under the link key, so
            // BUNDLE_SOCIAL_LINK is always set on success.
            if (response.has("link")) {
                userData.putString(BUNDLE_SOCIAL_LINK, response.getString("link"));
            }else{
                userData.putString(BUNDLE_SOCIAL_LINK,  response.getString("id"));
            }

            return userData;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds the Google Bundle. Email is always put; display name, photo URL and account id are
     * put only when non-empty, with the account id going under the link key.
     */
    private void processGoogleAccount(GoogleSignInAccount gsa) {
        googleBundleData = new Bundle();

        // A null account shows a toast and returns without calling any subclass callback.
        if(gsa != null) {
            String email = gsa.getEmail();
            googleBundleData.putString(BUNDLE_SOCIAL_EMAIL, email);
        }else{
            CloveBaseActivity.makeCloveToastFromResource(getActivity(), R.string.social_googleplus_profile_error, Toast.LENGTH_SHORT).show();
            return;
        }

            if (gsa != null) {
                String name = gsa.getDisplayName();
                if (!AppUtils.isEmptyString(name))
                    googleBundleData.putString(BUNDLE_DISPLAY_NAME, name);

                String link = gsa.getId();
                Uri imageUri = gsa.getPhotoUrl();
                if (imageUri != null && !AppUtils.isEmptyString(imageUri.toString()))
                    googleBundleData.putString(BUNDLE_PROFILE_IMAGE, imageUri.toString());

                if (!AppUtils.isEmptyString(link))
                    googleBundleData.putString(BUNDLE_SOCIAL_LINK, link);

                // The subclass is notified before the login mode is saved, the opposite order to
                // the Facebook path.
                onSocialDataReceived(googleBundleData, GOOGLE_SIGN_IN);
                Prefs.saveLoginMode(getContext(),"sign_up_mode_g_plus");
            } else {
                onSignInError("Unable to signin");
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop results are checked first because the crop screen has its own request code. Every
        // other code is dispatched in the switch below, and unknown codes go to the Facebook
        // CallbackManager.
        super.onActivityResult(requestCode, resultCode, data);
        // result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The crop output file is decoded again through
                    // SocialUtils.decodeSampledBitmap rather than used as is.
                    filePath = result.getUri().getPath();
                    selFile = new File(filePath);

                    Bitmap bitmap = SocialUtils.decodeSampledBitmap(selFile);
                    // The same bitmap is compressed twice at JPEG quality 70: once into the
                    // private file profile_name, and once into memory for photo.
                    FileOutputStream out = getActivity().openFileOutput(profile_name, getActivity().MODE_PRIVATE);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                        out.flush();
                    } finally {
                        // The file stream is closed in finally, so it is released even if compress
                        // or flush throws.
                        out.close();
                    }
                    onProfileBitmapReady(bitmap);
                    photo = stream.toByteArray();
                    // selFile moves from the crop output to the private copy written above.
                    selFile = new File(getActivity().getFilesDir() + "/"+profile_name);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        } else {
            switch (requestCode) {
                case GOOGLE_SIGN_IN:
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleGoogleSignInResult(task);
                    break;

                case ACTIVITY_SELECT_PHOTO:
                    if (data != null && resultCode == Activity.RESULT_OK) {

                        try {
                            // The picked image goes to the crop screen with a 4:3 frame and a
                            // requested size of 280 by 210 dp converted to pixels. 280:210 is
                            // itself 4:3.
                            CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(4, 3).setRequestedSize(AppUtils.dpToPixels(getActivity(),280),AppUtils.dpToPixels(getActivity(),210)).start(getActivity());
                        } catch (Exception e) {

                        }
                    }
                    break;
                case ACTIVITY_TAKE_PHOTO:

                    if (resultCode == Activity.RESULT_OK) {
                        // The camera result carries no image URI here, so the crop input is the
                        // temp file the camera was told to write into.
                        CropImage.activity(Uri.fromFile(SocialUtils.getImageTempFile(getActivity().getApplicationContext()))).setGuidelines(CropImageView.Guidelines.ON).setRequestedSize(AppUtils.dpToPixels(getActivity(),280),AppUtils.dpToPixels(getActivity(),210)).setAspectRatio(4, 3).start(getActivity());
                    }

                    break;

                default:
                    // Facebook login results use the SDK's own request code, so they arrive here
                    // and are handed to the manager registered in onCreate.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed sign-in. A successful task's account goes
            // on to handleGoogleAccount.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleGoogleAccount(account);
        } catch (ApiException e) {
            // The exception's status code indicates the failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            // A cancelled sign-in reaches the subclass as a cancel callback, any other failure as
            // an error callback.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                onSignInCancelled();
            } else {
                onSignInError("signInResult:failed code=" + e.getStatusCode());
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The message and the numeric code are concatenated directly into one string.
        onSignInError(connectionResult.getErrorMessage()+connectionResult.getErrorCode());
    }
}
