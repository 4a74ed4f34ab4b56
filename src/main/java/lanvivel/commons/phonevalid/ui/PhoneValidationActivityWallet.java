/*
 * Runs phone-number verification by swapping fragments in one container: number entry, then an OTP
 * screen, then either a user lookup or, in the modify case, a number update. A submitted number
 * sends a GET to phoneNoVerification. Only its success stores the number in the phoneNumber field
 * and shows the OTP screen. The validated code is then saved in verificationCode and drives either
 * fetchUserByMobile or updatePhoneNumber, so the OTP request must succeed before validation can
 * use these fields. Results reach the caller through setResult and finish, and every queued
 * request is tagged with the class's simple name.
 */
package lanvivel.commons.phonevalid.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.social.server.SignUpPayLoad;
import lanvivel.commons.social.server.SignUpResponse;
import lanvivel.commons.social.server.SignUpService;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiHeaderRequest;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.AnalyticsEvent;
import unnamed.EventBuilder;
import unnamed.ExistingUserFragmentWallet;
import unnamed.LegacyEventType;
import unnamed.ObjectResponse;
import unnamed.OtpDoneFragment;
import unnamed.OtpFragment;
import unnamed.PhoneNumberFragmentWallet;
import unnamed.PhoneNumberPrefill;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ScreenName;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import unnamed.VerificationCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import android.support.v4.app.FragmentManager;

public class PhoneValidationActivityWallet extends CloveBaseActivity implements VerificationCallback {

    /**
     * Kept as a field rather than a local so the response and error listeners in removeUser can
     * dismiss it. Each call to removeUser replaces the reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the intent in onCreate and false when the extra is absent. When true, a submitted
     * number must differ from the stored one, and a validated code leads to updatePhoneNumber
     * instead of the user lookup.
     */
    private boolean isModifyScenario = false;
    /**
     * Static, so every instance shares it. Set to the simple class name in onCreate and put as the
     * tag on each request this class queues.
     */
    private static String activityTag;
    /**
     * Listener from the last submitted number. It is handed to the new entry fragment whenever
     * number entry is shown again after a cancel or an error reset.
     */
    private PhoneNumberPrefill pendingListener;
    /**
     * phoneNumber is set only when the OTP request succeeds, not on submission. verificationCode
     * is set when a non-empty code is validated and cleared to null when the code is empty.
     */
    private String phoneNumber, verificationCode;
    /**
     * Self reference assigned in onCreate and used by the anonymous callbacks and toasts; it is
     * null before onCreate runs.
     */
    private PhoneValidationActivityWallet activity;

    @Override
    public String getScreenName() {
        return ScreenName.mobile_number_verification_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification_wallet);
        activityTag = getClass().getSimpleName();
        activity = PhoneValidationActivityWallet.this;
        // Must be read before showInitialScreen, because the entry fragment is created with this
        // flag.
        isModifyScenario = getIntent().getBooleanExtra("is-modify-phone-number-scenario-key", false);
        showInitialScreen();
    }

    private void showInitialScreen() {
        showPhoneFragment();
    }

    private void showPhoneFragment() {
        PhoneNumberFragmentWallet phoneFragment;
        // Reuses the previous submission's listener if there is one. Because replace is used, the
        // container only ever holds the newest screen.
        if (pendingListener != null) {
            phoneFragment = PhoneNumberFragmentWallet.newInstance(pendingListener, isModifyScenario);
        } else {
            phoneFragment = PhoneNumberFragmentWallet.newInstance(isModifyScenario);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, phoneFragment)
                .commit();
    }

    @Override
    public void onPhoneNumberSubmitted(String phoneNumber, PhoneNumberPrefill listener) {
        this.pendingListener = listener;
        // In the modify case, a number equal to the stored one only shows a toast and sends no
        // request. For example, stored 5550001111 and entered 5550001111 shows
        // phone_no_same_alert, while entered 5550002222 requests an OTP. The comparison is exact
        // string equality.
        if (isModifyScenario) {
            String mobileNo = Prefs.getUserPhoneNo(this);
            if (phoneNumber.equals(mobileNo)) {
                CloveBaseActivity.makeCloveToast(this, getResources().getString(R.string.phone_no_same_alert), Toast.LENGTH_SHORT).show();
            } else {
                onPhoneNumberChosen(phoneNumber);
            }
        } else {
            onPhoneNumberChosen(phoneNumber);
        }
    }

    @Override
    public void onPhoneNumberValidated(String verificationCode) {

        // A non-empty code is saved to preferences and to the field before either branch runs,
        // since both the lookup and the update build their auth token from it.
        if (!AppUtils.isEmptyString(verificationCode)) {
            Prefs.saveUserOtp(this, verificationCode);
            this.verificationCode = verificationCode;
            if (!isModifyScenario) {
                // Stores the number whose OTP request succeeded, which was set in
                // sendPhoneVerification, before the lookup uses it in the URL and token.
                Prefs.saveUserPhoneNo(this, phoneNumber);
                fetchUserByMobile();
            } else
                updatePhoneNumber();
        } else {
            // An empty code clears any earlier code, shows an error and returns to number entry
            // through onCancel.
            this.verificationCode = null;
            CloveBaseActivity.makeCloveToastFromResource(this, R.string.phone_verification_error, Toast.LENGTH_LONG).show();
            onCancel();
        }
    }

    @Override
    public void onOtpRequested(String phoneNumber, boolean regenerate) {
        // Resends take the same path as a first submission, so a successful resend also re-records
        // the number and rebuilds the OTP screen.
        sendPhoneVerification(phoneNumber);
    }

    private void fetchUserByMobile() {
        final ProgressDialog dialog = ProgressDialog.show(this, "Connecting...",
                "Retrieving data for phone number " + phoneNumber);
        final String requestUrl = ApiClient.getInstance().buildUrl("userbymobile/" + phoneNumber);
        String token = "";
        HashMap<String, String> headers = new HashMap<>();
        try {
            // The token is the Base64 of "number:code". For example, 5550001111 and 1234 encode
            // "5550001111:1234". trim removes the trailing newline that Base64.DEFAULT adds. The
            // token is saved so removeUser can read it later. If encoding throws, the header is
            // sent with an empty string.
            token = Base64.encodeToString((phoneNumber + ":" + verificationCode).getBytes("UTF-8"), Base64.DEFAULT).trim();
            Prefs.saveAuthToken(this, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        headers.put("x-clove-auth-token", token);
        ApiHeaderRequest request = new ApiHeaderRequest(
                0, // GET
                requestUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        dialog.cancel();
                        handleUserResponse(jsonObject);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.cancel();
                        // Error types are matched by exact class, so subclasses fall to the last
                        // branch. No connection shows a toast and stays on the OTP screen.
                        if (error.getClass().equals(NoConnectionError.class)) {
                            CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivityWallet.this, R.string.no_internet_message, Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            if (error.networkResponse != null) {
                                // A ServerError with a body that parses as JSON shows the
                                // invalid-OTP toast and stays on this screen. An empty or non-JSON
                                // body shows nothing.
                                if (error.networkResponse.data.length > 0) {
                                    String errorDataString = new String(error.networkResponse.data);
                                    try {
                                        new JSONObject(errorDataString);
                                        CloveBaseActivity.makeCloveToast(PhoneValidationActivityWallet.this, getString(R.string.inavlid_otp), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } else {
                            // Any other error shows error_msg and returns to number entry.
                            showErrorAndReset(getString(R.string.error_msg));
                        }
                    }
                },
                headers);

        request.setTag(activityTag);
        ApiClient.getInstance().addRequest(request);
    }

    private void handleUserResponse(JSONObject response) {
        ApiResponse<UserDataModel> apiResponse = new Gson().fromJson(response.toString(),
                new TypeToken<ApiResponse<UserDataModel>>() {
                }.getType());

        // The status string picks the next screen. ERROR logs a tap event and opens
        // OtpDoneFragment. OK saves the returned user data and opens ExistingUserFragmentWallet.
        // Any other status leaves the current screen unchanged.
        if (apiResponse.getStatus().equals("ERROR")) {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.enter_otp_screen.toString())
                    .setUiElementName(ButtonName.next_arrow.toString())
                    .setDescription(UiAction.open_social_login_screen.toString()));
            showSocialLoginFragment();
        } else if (apiResponse.getStatus().equals("OK")) {
            UserDataModel dataModel = apiResponse.getData();
            dataModel.getIsCloveUser();
            Prefs.saveUserData(getApplicationContext(), apiResponse.getData());
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.enter_otp_screen.toString())
                    .setUiElementName(ButtonName.next_arrow.toString())
                    .setDescription(UiAction.open_existing_user_screen.toString()));

            showSuccessFragment();

        }
    }

    /**
     * Sends the validated code and the existing-user flag back to the caller with RESULT_OK, then
     * closes. Within this class it is called with true after a profile upload succeeds and with
     * false after a user removal succeeds.
     */
    public void returnResult(boolean isExistingUser) {
        Intent intent = new Intent();
        intent.putExtra("phone-verification-code-key", verificationCode);
        intent.putExtra("is-existing-user-key", isExistingUser);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds an EDIT_PROFILE payload from the stored user data, device identifiers, the stored
     * phone number, the FCM key and the validated code. It then uploads it with the stored profile
     * picture file. On success the caller gets returnResult(true). On failure a toast is shown and
     * the screen stays open.
     */
    public void submitProfileUpdate(boolean isExistingDevice) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        try {
            dialog.setMessage(getString(R.string.retriving_profile));
            dialog.show();
            SignUpPayLoad payload = new SignUpPayLoad();
            payload.setName(Prefs.getUserData(activity).getName());
            // A present gender is upper-cased, for example male becomes MALE. A null gender is
            // passed on as null.
            payload.setGender(Prefs.getUserData(activity).getGender() != null ? Prefs.getUserData(activity).getGender().toUpperCase() : Prefs.getUserData(activity).getGender());
            payload.setEmailId(Prefs.getUserData(activity).getEmailId());
            payload.setDeviceID(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            payload.setMobileNumber(PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.USER_PHONE_NO, ""));
            payload.setRole("User");
            payload.setSocialMediaId(Prefs.getUserData(activity).getSocialMediaDetails());
            // The boolean becomes the string flag the payload expects: true gives "1" and false
            // gives "0".
            payload.setIsCloveUser(isExistingDevice ? "1" : "0");
            payload.setBleId(BluetoothAdapter.getDefaultAdapter().getAddress());
            // A missing device BLE id is sent as an empty string instead of null.
            payload.setCloveDeviceBleId(Prefs.getUserData(activity).getCloveDeviceBleId() == null ? "" : Prefs.getUserData(activity).getCloveDeviceBleId());
            payload.setVerificationCode(verificationCode);
            payload.setGcmRegKey(PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.FCM_REGISTRATION_ID, ""));

            SignUpService service = new SignUpService(this, SignUpType.EDIT_PROFILE, new Gson().toJson(payload), Prefs.getUserData(activity).getId(),
                    new File(Prefs.getUserData(activity).getProfilePictureName()),
                    new SignUpValidationCallBacks() {
                        @Override
                        public void onSignUpSuccess(SignUpType signUpType, SignUpResponse signUpResponse) {
                            // The dialog is dismissed only while it is showing and the activity is
                            // not finishing, because dismissing a dialog whose window is being
                            // torn down can throw.
                            if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                                dialog.dismiss();
                            }
                            activity.returnResult(true);
                        }


                        @Override
                        public void onSignUpFailure(SignUpType signUpType, String object) {
                            if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                                dialog.dismiss();
                            }
                            makeCloveToast(activity, getString(R.string.unable_fetch_profile), Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void showProgress(boolean isVerified) {

                        }
                    });
            service.uploadProfile();
        } catch (Exception e) {
            e.printStackTrace();
            if (dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
            makeCloveToast(activity, getString(R.string.unable_fetch_profile), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a DELETE to removeUser with the user id, the number and the auth token saved earlier
     * by fetchUserByMobile or updatePhoneNumber, all as headers. The outcome is decided in
     * handleRemoveResponse.
     */
    public void removeUser(String userId, String phoneNumber) {

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait_string));
        HashMap<String, String> headers = new HashMap<>();
        String token = Prefs.getAuthToken(this);
        headers.put("x-clovenet-id", userId);
        headers.put("x-clovenet-mobileNumber", phoneNumber);
        headers.put("x-clove-auth-token", token);
        final String requestUrl = ApiClient.getInstance().buildUrl("removeUser");
        ApiHeaderRequest request = new ApiHeaderRequest(
                3, // DELETE
                requestUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (progressDialog != null && progressDialog.isShowing() && !PhoneValidationActivityWallet.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        handleRemoveResponse(jsonObject);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing() && !PhoneValidationActivityWallet.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        // A ServerError shows the no_internet_message toast and keeps the current
                        // screen. Every other error shows error_msg and returns to number entry.
                        if (error.getClass().equals(ServerError.class)) {
                            CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivityWallet.this, R.string.no_internet_message, Toast.LENGTH_LONG).show();
                        } else {
                            showErrorAndReset(getString(R.string.error_msg));
                        }
                    }
                },
                headers);

        request.setTag(activityTag);
        ApiClient.getInstance().addRequest(request);
    }

    private void handleRemoveResponse(JSONObject jsonObject) {

        if (jsonObject != null) {
            try {
                // This is a substring check, so any status text containing OK counts as success
                // and returns the result with isExistingUser false. A missing status key throws
                // JSONException, which lands in the catch.
                if (jsonObject.getString("status").contains("OK")) {
                    returnResult(false);
                } else {
                    showErrorMessage(R.string.unexpected_error);
                }
            } catch (Exception e) {
                showErrorMessage(R.string.unexpected_error);
            }
        } else {
            showErrorMessage(R.string.unexpected_error);
        }
    }

    /**
     * Exceptions raised while building or showing the toast are caught and printed, so a failed
     * message never interrupts the caller.
     */
    private void showErrorMessage(int StringId) {
        try {
            CloveBaseActivity.makeCloveToastFromResource(this, StringId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSuccessFragment() {
        ExistingUserFragmentWallet successFragment = ExistingUserFragmentWallet.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, successFragment)
                .commit();
    }

    /**
     * Used when the lookup reports ERROR; this shows OtpDoneFragment in place of the current
     * screen.
     */
    private void showSocialLoginFragment() {

        OtpDoneFragment otpSuccessFragment = OtpDoneFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, otpSuccessFragment)
                .commit();
    }

    /**
     * The token is rebuilt from the new number and the new code and saved before changePhoneNumber
     * runs. This order matters because that request reads the token back from preferences for its
     * header.
     */
    private void updatePhoneNumber() {

        String existingPhoneNumber = Prefs.getUserPhoneNo(getApplicationContext());
        String newPhoneNumber = phoneNumber;

        try {
            String token = Base64.encodeToString((phoneNumber + ":" + verificationCode).getBytes("UTF-8"), Base64.DEFAULT).trim();
            Prefs.saveAuthToken(this, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        changePhoneNumber(existingPhoneNumber, newPhoneNumber);
    }

    private void changePhoneNumber(String existingPhoneNumber, String newPhoneNumber) {

        // Repeats the same-number check made on submission, so an unchanged number never reaches
        // the server.
        if (existingPhoneNumber.equals(newPhoneNumber)) {
            CloveBaseActivity.makeCloveToast(this, "New phone number is same as existing one", Toast.LENGTH_SHORT).show();
            return;
        }
        String requestURL = ApiClient.getInstance().buildUrl("updateUserPhoneNo");
        try {

            final ProgressDialog dialog = ProgressDialog.show(this, "", "Please wait...");

            // The PUT body carries the stored user id, the new number and the validated code. A
            // JSONException while putting these values skips the request and only sets
            // RESULT_CANCELED, leaving the screen open.
            JSONObject obj = new JSONObject();
            obj.put("userId", Prefs.getUserId(this));
            obj.put("mobileNumber", newPhoneNumber);
            obj.put("verificationCode", verificationCode);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-clove-auth-token", Prefs.getAuthToken(this));
            ApiHeaderRequest apiRequest = new ApiHeaderRequest(2 /* PUT */, requestURL, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isFinishing() && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {

                                if (response != null && response.has("status")) {
                                    // Only a status equal to OK applies the change. Any other
                                    // status, a missing status or an exception shows
                                    // unexpected_error and keeps the screen.
                                    if (response.get("status").equals("OK")) {
                                        onPhoneUpdated(newPhoneNumber);
                                    } else {
                                        CloveBaseActivity.makeCloveToast(activity, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    CloveBaseActivity.makeCloveToast(activity, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                CloveBaseActivity.makeCloveToast(PhoneValidationActivityWallet.this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A ServerError shows no_internet_message first. Every error, including
                    // ServerError, then also shows error_msg and returns to number entry, so a
                    // ServerError produces two toasts.
                    if (error.getClass().equals(ServerError.class)) {
                        CloveBaseActivity.makeCloveToast(PhoneValidationActivityWallet.this, getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                    }
                    showErrorAndReset(getString(R.string.error_msg));
                }

            }, headers);


            apiRequest.setTag(activityTag);
            ApiClient.getInstance().addRequest(apiRequest);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Writes the new number into the stored user model and the phone-number preference, returns it
     * under the MobileNo extra and closes. If any step throws, the screen still closes after an
     * error toast. When the failure comes before setResult, the new number is not returned.
     */
    private void onPhoneUpdated(String newPhoneNo) {
        try {
            CloveBaseActivity.makeCloveToast(PhoneValidationActivityWallet.this, "Phone number updated to " + newPhoneNo, Toast.LENGTH_SHORT).show();

            UserDataModel model = Prefs.getUserData(this);
            model.setMobileNumber(newPhoneNo);
            Prefs.saveUserData(this, model);
            Prefs.saveUserPhoneNo(this, newPhoneNo);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent.putExtra("MobileNo", newPhoneNo));
            closeScreen();
        } catch (Exception e) {
            CloveBaseActivity.makeCloveToast(activity, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            closeScreen();
        }
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onCancel() {
        restartPhoneEntry();
    }

    private void restartPhoneEntry() {
        showPhoneFragment();
    }

    private void onPhoneNumberChosen(String phoneNumber) {
        sendPhoneVerification(phoneNumber);
    }

    private void sendPhoneVerification(final String phoneNumber) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.show();

        // Unlike the other requests, this uses ApiRequest with no header map, so no auth token is
        // sent.
        String requestUrl = ApiClient.getInstance().buildUrl("phoneNoVerification/" + phoneNumber);

        ApiRequest apiRequest = new ApiRequest(
                0, // GET
                requestUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (!isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // The number is recorded and the OTP screen opened only when the body maps
                        // to a non-null ObjectResponse.
                        ObjectResponse response = new Gson().fromJson(jsonObject.toString(), ObjectResponse.class);
                        if (response != null) {
                            PhoneValidationActivityWallet.this.phoneNumber = phoneNumber;
                            showOtpFragment(phoneNumber);
                        } else {
                            showErrorAndReset(getString(R.string.error_msg));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // A ServerError shows no_internet_message and stays on the current screen.
                        // Other errors show the server's message when its status is ERROR, and
                        // error_msg otherwise, then return to number entry.
                        if (error.getClass().equals(ServerError.class)) {
                            CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivityWallet.this, R.string.no_internet_message, Toast.LENGTH_LONG).show();
                        } else {
                            String message = getString(R.string.error_msg);
                            try {
                                // When there is no network response, reading it throws, and the
                                // catch keeps the default error_msg.
                                String response = new String(error.networkResponse.data);
                                JSONObject responseJson = new JSONObject(response);
                                final String status = responseJson.getString("status");
                                if (status.equals("ERROR")) {
                                    message = responseJson.getString("message");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showErrorAndReset(message);
                        }
                        // The API error event is reported for every failure, whichever branch ran.
                        AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "phoneNoVerification/", "C2_EnterPhone", "activity");
                    }
                }
        );

        apiRequest.setTag(activityTag);
        ApiClient.getInstance().addRequest(apiRequest);
    }

    /**
     * Shows the message, then returns to number entry. Exceptions are swallowed, such as a
     * fragment commit attempted after the activity's state was saved.
     */
    private void showErrorAndReset(String toastMesssage) {
        try {
            CloveBaseActivity.makeCloveToast(this, toastMesssage, Toast.LENGTH_SHORT).show();
            onCancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOtpFragment(String phoneNumber) {
        OtpFragment otpFragment = OtpFragment.newInstance();

        FragmentManager manager = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        // The number travels to OtpFragment under the CLoveAppValidPhoneNo argument key. The
        // arguments must be set before the transaction commits.
        bundle.putString("CLoveAppValidPhoneNo", phoneNumber);
        otpFragment.setArguments(bundle);
        manager.beginTransaction().replace(R.id.fragmentContainer, otpFragment).commit();
    }

    @Override
    public void finish() {
        // Every close in this class, including returnResult and closeScreen, ends with a fade-out
        // instead of the default exit animation.
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }
}
