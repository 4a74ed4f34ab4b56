/*
 * Runs phone-number verification by one-time code, then either looks up the account for that
 * number or changes the stored number of the signed-in user. PhoneNumberFragment submits a number
 * to onPhoneNumberSubmitted, requestOtp asks the server to send a code, and showOtpFragment shows
 * code entry. onPhoneNumberValidated then branches on isModifyScenario, read from the launching
 * intent: fetchUserByPhone for sign-in, or applyPhoneUpdate and sendPhoneUpdateRequest for a
 * number change. The fields phoneNumber and verificationCode carry state between these
 * asynchronous steps, and most failures land back on number entry through showErrorAndRetry and
 * onCancel. The public methods finishWithResult, submitProfileUpdate and removeUser end the flow
 * by returning extras with RESULT_OK.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.entities.AppReferrerDataModel;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.social.server.SignUpPayLoad;
import lanvivel.commons.social.server.SignUpResponse;
import lanvivel.commons.social.server.SignUpService;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import com.renvaria.android.titanconnected.FitnessIntentService;
import com.renvaria.android.titanconnected.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AnalyticsManager;
import unnamed.EventBuilder;
import unnamed.UiAction;
import unnamed.AnalyticsEvent;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import unnamed.ButtonName;
import unnamed.PhoneNumberFragment;
import unnamed.OtpVerificationFragment;
import unnamed.ExistingUserFragment;
import unnamed.SplashFragment;
import unnamed.ObjectResponse;
import unnamed.AppUtils;
import unnamed.PhoneNumberPrefill;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import unnamed.LogUtil;
import unnamed.HideListener;
import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiHeaderRequest;
import unnamed.VerificationCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import android.support.v4.app.FragmentManager;

/**
 * Verifies a phone number by OTP, then loads the matching user or updates the user's number.
 */

public class PhoneValidationActivityMicromotor extends CloveBaseActivity  implements VerificationCallback,HideListener {

    /**
     * Every request queued by this activity carries this tag, which is the simple class name.
     */
    private static final String requestTag = PhoneValidationActivityMicromotor.class.getSimpleName();
    /**
     * Assigned only when an OTP request succeeds, so validation, lookup and update all use the
     * number the server accepted rather than whatever is typed later.
     */
    private String phoneNumber;
    /**
     * Kept so the invalid-code handlers can clear the entered code and reopen the keyboard; it is
     * null until showOtpFragment has run.
     */
    private OtpVerificationFragment otpFragment;
    /**
     * Code from the last successful validation, or null after an empty code; it feeds the auth
     * token, the update payload, the profile upload and the result extras.
     */
    private String verificationCode;
    /**
     * Passed to PhoneNumberFragment; nothing in this class assigns it, so it stays false.
     */
    private boolean allowSkip;
    /**
     * Set by onOtpRequested so the next OTP success shows the "resend done" dialog once, after
     * which it is cleared.
     */
    private boolean resendPending;
    /**
     * Chooses the update path over the lookup path, and enables the duplicate-number check on
     * submission.
     */
    private boolean isModifyScenario = false;
    /**
     * Last prefill received from the number screen, so returning to that screen restores what the
     * user entered.
     */
    private PhoneNumberPrefill enterNumberState;
    /**
     * Used inside anonymous listeners, where "this" would refer to the listener and not the
     * activity.
     */
    private PhoneValidationActivityMicromotor activity;

    @Override
    public String getScreenName() {
        return ScreenName.mobile_number_verification_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_validation);
        activity = this;
        // The modify flag is read before the first fragment is built, because the fragment
        // receives it as an argument.
        isModifyScenario = getIntent().getBooleanExtra("is-modify-phone-number-scenario-key", false);
        findViewById(R.id.fragment_container_frame);
        showEnterNumberFragment();
    }

    /**
     * Rebuilds the number screen with the saved prefill when a number has been submitted before.
     * Each call adds another back-stack entry, and it runs on cancel, hide and every error retry.
     */
    public void showEnterNumberFragment() {
        PhoneNumberFragment phoneNumberFragment = enterNumberState != null ? PhoneNumberFragment.newInstance(enterNumberState, isModifyScenario, allowSkip) : PhoneNumberFragment.newInstance(isModifyScenario, allowSkip);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_frame, phoneNumberFragment).addToBackStack("fragment_enter_number_tag").commit();

    }

    @Override
    public void onPhoneNumberSubmitted(String phoneNumber, PhoneNumberPrefill phoneNumberPrefill) {
        // The prefill is kept even when the number is rejected below, so the screen shown next
        // still holds the user's input.
        enterNumberState = phoneNumberPrefill;
        // In the modify scenario, resubmitting the number already stored only shows a toast and
        // sends no request.
        if (isModifyScenario && phoneNumber.equals(Prefs.getUserPhoneNo(this))) {
            makeCloveToast(activity, getResources().getString(R.string.phone_number_duplicate), Toast.LENGTH_SHORT).show();
        } else {
            requestOtp(phoneNumber);
        }
    }

    /**
     * Asks the server to send a code to the number through "phoneNoVerification/<number>". Success
     * records the number and moves to code entry; a connection failure only shows a toast; any
     * other failure shows a message and returns to number entry.
     */
    private void requestOtp(final String number) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        String url = ApiClient.getInstance().buildUrl("phoneNoVerification/" + number);


        final ApiRequest goalRequest = new ApiRequest(0, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                // The dialog is dismissed only while the activity is alive, and the resend
                // confirmation appears only if the dialog was still showing at that point.
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        if (resendPending) {
                            AppUtils.showMessageDialog(activity, getString(R.string.resend_otp_done), getString(R.string.input_otp));
                            resendPending = false;
                        }
                    }
                }

                // Any non-null parse result counts as success; status fields in the body are not
                // checked here.
                ObjectResponse objectResponse = new Gson().fromJson(response.toString(), ObjectResponse.class);
                if (objectResponse != null) {
                    phoneNumber = number;
                    showOtpFragment(number);
                } else {
                    showErrorAndRetry(getString(R.string.request_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Exact class match, so a subclass of NoConnectionError takes the generic branch.
                if (error.getClass().equals(NoConnectionError.class)) {
                    makeCloveToastFromResource(activity, R.string.auth_message, Toast.LENGTH_LONG).show();
                    // The failed number is attached to the analytics event as a parameter.
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.mobile_number_verification_screen.toString()).setUiElementName(ButtonName.send_otp_button.toString()).setDescription(UiAction.error_internet_connection.toString()).addParam(EventBuilder.ParamKey.kh_user_mobile_number.toString(), number)
                    );
                } else {
                    // The generic message is replaced by the server's own text when the error body
                    // has status "ERROR". For example, {"status":"ERROR","message":"Limit
                    // reached"} shows "Limit reached". A missing response or a non-JSON body
                    // throws into the catch block and keeps the default.
                    String message = getString(R.string.request_failed);
                    try {
                        String responseBody = new String(error.networkResponse.data);
                        JSONObject data = new JSONObject(responseBody);
                        if(data.getString("status").equals("ERROR")){
                            message = data.getString("message");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showErrorAndRetry(message);
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.mobile_number_verification_screen.toString()).setUiElementName(ButtonName.send_otp_button.toString()).setDescription(UiAction.error_internal_api.toString()).addParam(EventBuilder.ParamKey.kh_user_mobile_number.toString(), number)
                    );
                }
            }
        });
        goalRequest.setTag(requestTag);
        ApiClient.getInstance().addRequest(goalRequest);
    }

    /**
     * Passes the number to the code-entry fragment as an argument. Each call creates a new
     * fragment and stores it in otpFragment, so the error handlers act on the screen currently
     * shown.
     */
    private void showOtpFragment(String number) {
        otpFragment = OtpVerificationFragment.newInstance();

        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("CLoveAppValidPhoneNo", number);
        otpFragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.fragment_container_frame, otpFragment).addToBackStack("fragment_enter_otp_tag").commit();
    }

    @Override
    public void onPhoneNumberValidated(String verificationCode) {
        if (!AppUtils.isEmptyString(verificationCode)) {
            Prefs.saveUserOtp(activity, verificationCode);
            this.verificationCode = verificationCode;

            if (!isModifyScenario) {
                // On the sign-in path the phone number is persisted before the lookup starts; the
                // modify path persists it only after the server confirms the change.
                Prefs.saveUserPhoneNo(PhoneValidationActivityMicromotor.this, phoneNumber);
                fetchUserByPhone();
            } else {
                applyPhoneUpdate();
            }

            // Runs whichever branch was taken, since both branches only queue asynchronous
            // requests. When no referrer data is stored, the parse yields null and no referral is
            // posted.
            AppReferrerDataModel marketingReferralData = new Gson().fromJson(Prefs.getAppReferrerDataResponse(this), AppReferrerDataModel.class);
            if (marketingReferralData != null)
                Prefs.postReferralWithAuth(this, marketingReferralData.getReferrerData().getReferrerId(), phoneNumber, this.verificationCode);
        } else {
            this.verificationCode = null;
            makeCloveToastFromResource(PhoneValidationActivityMicromotor.this, R.string.signup_verify_failure_invalid_otp, Toast.LENGTH_LONG).show();
            onCancel();
        }
    }

    /**
     * Builds the auth token as Base64 of "newNumber:code" and saves it. sendPhoneUpdateRequest
     * reads the token back from preferences for its header, so it must be saved before that call.
     * If encoding throws, the previously saved token is left in place.
     */
    private void applyPhoneUpdate() {
        String oldNumber = Prefs.getUserPhoneNo(getApplicationContext());
        String newNumber = phoneNumber;
        String auth = null;
        try {
            String authurl = newNumber + ":" + verificationCode;
            auth = Base64.encodeToString(authurl.getBytes("UTF-8"), Base64.DEFAULT);
            // Base64.DEFAULT appends a line break; trimming removes it so the token can be used as
            // a header value.
            auth = auth.trim();
            Prefs.saveAuthToken(PhoneValidationActivityMicromotor.this, auth);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendPhoneUpdateRequest(oldNumber, newNumber);
    }

    private void sendPhoneUpdateRequest(String oldNumber, String newNumber) {
        // Compares with the number stored in preferences, which can differ from the one checked on
        // submission, and stops with a toast if they match.
        if (oldNumber.equals(newNumber)) {
            makeCloveToast(this, "New phone number is same as existing one", Toast.LENGTH_SHORT).show();
            return;
        }

        final String phnNumber = newNumber;
        String url = ApiClient.getInstance().buildUrl("updateUserPhoneNo");

        try {
            // Any exception while showing the dialog, building the JSON body or queuing the
            // request is caught below, sets RESULT_CANCELED and leaves the activity open.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...");
            JSONObject userInfo = new JSONObject();
            userInfo.put("userId", Prefs.getUserId(this));
            userInfo.put("mobileNumber", phnNumber);
            userInfo.put("verificationCode", verificationCode);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-clove-auth-token", Prefs.getAuthToken(this));
            ApiHeaderRequest goalRequest = new ApiHeaderRequest(2, url, userInfo,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isFinishing()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }


                            try {
                                // Only a status equal to "OK" completes the change. A missing
                                // status, any other value, or a JSON read error shows the same
                                // failure toast.
                                if (response != null && response.has("status")) {
                                    if (response.get("status").equals("OK")) {
                                        onPhoneUpdated(phnNumber);
                                    } else {
                                        CloveBaseActivity.makeCloveToast(activity, getString(R.string.update_number_unsuccess), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    CloveBaseActivity.makeCloveToast(activity, getString(R.string.update_number_unsuccess), Toast.LENGTH_SHORT)
                                            .show();
                                }

                            } catch (Exception e) {
                                CloveBaseActivity.makeCloveToast(activity, getString(R.string.update_number_unsuccess), Toast.LENGTH_SHORT)
                                        .show();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.cancel();
                    // A ServerError whose body parses as JSON is treated as a rejected code: the
                    // dialog is shown, the entered code is cleared, and the keyboard is reopened
                    // when the dialog closes. A body that is empty or not JSON shows nothing.
                    // Errors other than ServerError and NoConnectionError return to number entry.
                    if (error.getClass().equals(NoConnectionError.class)) {
                        makeCloveToastFromResource(activity, R.string.auth_message, Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(ServerError.class)) {
                        if (error.networkResponse != null && error.networkResponse.data.length > 0) {
                            String responseBody = new String(error.networkResponse.data);
                            try {
                                JSONObject data = new JSONObject(responseBody);
                                AlertDialog dialog = AppUtils.showInvalidOtpDialog(activity, getString(R.string.invalid_otp), getString(R.string.input_otp));
                                otpFragment.clearOtp();

                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        try {
                                            // Guarded because the fragment's keyboard fields may
                                            // be unusable by the time the dialog closes; a failure
                                            // only means the keyboard stays closed.
                                            otpFragment.inputMethodManager.showSoftInput(otpFragment.otpEditText, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        showErrorAndRetry(getString(R.string.request_failed));
                    }
                }
            }, headers);
            goalRequest.setTag(requestTag);
            ApiClient.getInstance().addRequest(goalRequest);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Writes the new number into both the cached user model and the separate phone preference,
     * then returns it under "MobileNo" with RESULT_OK. If any step throws, a failure toast is
     * shown and the screen closes without this method setting a result.
     */
    private void onPhoneUpdated(String newPhone) {
        try {

            makeCloveToast(this, "Phone number updated to "+newPhone, Toast.LENGTH_SHORT).show();

            UserDataModel userDataModel = Prefs.getUserData(this);
            userDataModel.setMobileNumber(newPhone);
            Prefs.saveUserData(this, userDataModel);
            Prefs.saveUserPhoneNo(this, newPhone);
            setResult(RESULT_OK, new Intent().putExtra("MobileNo", newPhone));
            closeScreen();
        } catch (Exception e) {
            makeCloveToast(activity, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
            closeScreen();
        }
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onCancel() {
        this.showEnterNumber();
    }

    private void showEnterNumber() {
        this.showEnterNumberFragment();
    }

    @Override
    public void onOtpRequested(String number, boolean editedNumber) {
        this.resendPending = true;
        this.requestOtp(number);
    }

    @Override
    public void onHide() {
        showEnterNumberFragment();
    }

    /**
     * Shows the message and then returns to number entry. An exception from either step is only
     * printed.
     */
    private void showErrorAndRetry(String message) {
        try {
            makeCloveToast(this, message, Toast.LENGTH_SHORT).show();
            onCancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the account through "userbymobile/<number>" with the same Base64 "number:code"
     * token used for updates. The token is saved, and the local value goes straight into the
     * header; if encoding fails the header is an empty string. The response goes to
     * handleUserLookupResponse, and errors are handled like those of the update request.
     */
    private void fetchUserByPhone() {

        final ProgressDialog progressDialog = ProgressDialog.show(this,
                "Connecting...", "Retrieving data for phone number " + this.phoneNumber);
        String url = ApiClient.getInstance().buildUrl("userbymobile/" + this.phoneNumber);
        HashMap<String, String> headers = new HashMap<String, String>();
        String auth = "";
        try {
            String authurl = phoneNumber + ":" + this.verificationCode;
            auth = Base64.encodeToString(authurl.getBytes("UTF-8"), Base64.DEFAULT);
            auth = auth.trim();
            Prefs.saveAuthToken(PhoneValidationActivityMicromotor.this, auth);

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        headers.put("x-clove-auth-token", auth);
        ApiHeaderRequest goalRequest = new ApiHeaderRequest(0, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progressDialog.cancel();
                handleUserLookupResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                // Analytics events here are logged against the code-entry screen and its next
                // button, unlike the send-code events in requestOtp.
                if (error.getClass().equals(NoConnectionError.class)) {
                    makeCloveToastFromResource(activity, R.string.auth_message, Toast.LENGTH_LONG).show();
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.enter_otp_screen.toString()).setUiElementName(ButtonName.next_button.toString()).setDescription(UiAction.error_internet_connection.toString())
                    );
                } else if (error.getClass().equals(ServerError.class)) {
                    if (error.networkResponse != null && error.networkResponse.data.length > 0) {
                        String responseBody = new String(error.networkResponse.data);
                        try {
                            JSONObject data = new JSONObject(responseBody);
                            AlertDialog dialog = AppUtils.showInvalidOtpDialog(activity, getString(R.string.invalid_otp), getString(R.string.input_otp));
                            otpFragment.clearOtp();

                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    try {
                                        otpFragment.inputMethodManager.showSoftInput(otpFragment.otpEditText, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    showErrorAndRetry(getString(R.string.request_failed));
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.enter_otp_screen.toString()).setUiElementName(ButtonName.next_button.toString()).setDescription(UiAction.error_internal_api.toString())
                    );
                }
            }
        }, headers);
        goalRequest.setTag(requestTag);
        ApiClient.getInstance().addRequest(goalRequest);
    }

    /**
     * Parses the body into ApiResponse<UserDataModel> through a TypeToken so Gson keeps the
     * generic type argument. Status "ERROR" means no account exists and opens the social login
     * screen; "OK" caches the returned user and opens the existing-user screen; any other status
     * does nothing.
     */
    private void handleUserLookupResponse(JSONObject resp) {
        Type type = new TypeToken<ApiResponse<UserDataModel>>() {
        }.getType();
        ApiResponse<UserDataModel> response = new Gson().fromJson(resp.toString(), type);
        LogUtil.log(requestTag, resp.toString());
        if (response.getStatus().equals("ERROR")) {
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.enter_otp_screen.toString()).setUiElementName(ButtonName.next_button.toString()).setDescription(UiAction.open_social_login_screen.toString())
            );
            showSocialLoginFragment();
        } else if (response.getStatus().equals("OK")) {
            (response.getData()).getIsCloveUser();
            // User data is cached before the analytics user properties are refreshed from this
            // activity.
            Prefs.saveUserData(getApplicationContext(), response.getData());
            AnalyticsManager.getInstance().updateUserProperties(activity);
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.enter_otp_screen.toString()).setUiElementName(ButtonName.next_button.toString()).setDescription(UiAction.open_existing_user_screen.toString())
            );
            showExistingUserFragment();
        }
    }

    /**
     * Not added to the back stack, unlike the number and code screens, so Back pops the entry
     * beneath it.
     */
    private void showSocialLoginFragment() {
        SplashFragment socialAuthFragment = SplashFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_frame, socialAuthFragment).commit();

    }

    private void showExistingUserFragment() {
        ExistingUserFragment existingUserFragment = ExistingUserFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_frame, existingUserFragment).commit();

    }

    /**
     * On the number screen Back closes the activity. Otherwise it pops one entry, which avoids
     * popping the number screen's own entry and leaving an empty container.
     */
    @Override
    public void onBackPressed() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentById(R.id.fragment_container_frame) instanceof PhoneNumberFragment) {
                finish();
            } else {
                fm.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * verificationCode is null here if no code has been validated yet.
     */
    public void finishWithResult(boolean isExistingUser) {
        Intent intent = new Intent();
        intent.putExtra("phone-verification-code-key", verificationCode);
        intent.putExtra("is-existing-user-key", isExistingUser);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds an EDIT_PROFILE upload from the cached user data, the device identifiers, the stored
     * phone number and the FCM key, and sends it with the profile picture file. Success starts the
     * fitness service and finishes with the existing-user flag set. Failure shows a toast and
     * keeps the screen open. BluetoothAdapter.getDefaultAdapter returns null on devices without
     * Bluetooth; the resulting exception, like any other thrown while building, is caught below.
     */
    public void submitProfileUpdate(final boolean isCloveUser) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        try {

            progressDialog.setMessage(getString(R.string.softUpdateProgress));
            progressDialog.show();
            String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            SignUpPayLoad signUpPayLoad = new SignUpPayLoad();
            signUpPayLoad.setName(Prefs.getUserData(activity).getName());
            // A present gender is upper-cased; a null gender is passed through unchanged.
            signUpPayLoad.setGender(Prefs.getUserData(activity).getGender() != null ? Prefs.getUserData(activity).getGender().toUpperCase() : Prefs.getUserData(activity).getGender());
            signUpPayLoad.setEmailId(Prefs.getUserData(activity).getEmailId());
            signUpPayLoad.setDeviceID(deviceId);
            signUpPayLoad.setMobileNumber(PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.USER_PHONE_NO, ""));
            signUpPayLoad.setRole("User");
            signUpPayLoad.setSocialMediaId(Prefs.getUserData(activity).getSocialMediaDetails());
            // The boolean is sent as the string "1" or "0".
            signUpPayLoad.setIsCloveUser(isCloveUser ? "1" : "0");
            String deviceAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
            signUpPayLoad.setBleId(deviceAddress);

            // A missing device BLE id is sent as an empty string instead of null.
            String deviceMacId = Prefs.getUserData(activity).getCloveDeviceBleId() == null ?
                    "" : Prefs.getUserData(activity).getCloveDeviceBleId();
            signUpPayLoad.setCloveDeviceBleId(deviceMacId);
            signUpPayLoad.setVerificationCode(verificationCode);
            signUpPayLoad.setGcmRegKey(PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.FCM_REGISTRATION_ID, ""));
            new SignUpService(PhoneValidationActivityMicromotor.this,
                    SignUpType.EDIT_PROFILE, new Gson().toJson(signUpPayLoad),
                    Prefs.getUserData(activity).getId(),
                    new File(Prefs.getUserData(activity).getProfilePictureName()),
                    new SignUpValidationCallBacks() {
                        @Override
                        public void showProgress(boolean isShowProgress) {

                        }

                        @Override
                        public void onSignUpSuccess(SignUpType signUpType, SignUpResponse apiResponse) {
                            if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                                progressDialog.dismiss();
                            startFitnessService();

                            // The result always reports an existing user, whatever the isCloveUser
                            // argument was.
                            activity.finishWithResult(true);
                        }

                        @Override
                        public void onSignUpFailure(SignUpType signUpType, String errorMessage) {
                            if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
                                progressDialog.dismiss();
                            makeCloveToast(activity, getString(R.string.softUpdateFailure),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }).uploadProfile();
        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog.isShowing() && !activity.isFinishing())
                progressDialog.dismiss();
            makeCloveToast(activity, getString(R.string.softUpdateFailure),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the fitness service, as a foreground service on Android O and later.
     */
    private void startFitnessService() {
        Intent localExchangeServiceIntent = new Intent(this, FitnessIntentService.class);
        // From Android O, background apps cannot start services with startService, and a service
        // started with startForegroundService must call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(localExchangeServiceIntent);
        } else {
            startService(localExchangeServiceIntent);
        }

    }

    /**
     * Sends the user id, phone number and saved auth token as headers to "removeUser". A
     * connection failure only shows a toast; other errors return to number entry.
     */
    public void removeUser(String id, String phone) {
        final ProgressDialog progressDialog = ProgressDialog.show(activity,
                "",
                getResources().getString(R.string.please_wait));
        HashMap<String, String> headers = new HashMap<String, String>();
        String access_token = Prefs.getAuthToken(activity);
        headers.put("x-clovenet-id", id);
        headers.put("x-clovenet-mobileNumber", phone);
        headers.put("x-clove-auth-token", access_token);

        String url = ApiClient.getInstance().buildUrl("removeUser");

        final ApiHeaderRequest goalRequest = new ApiHeaderRequest(3, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                        handleRemoveUserResponse(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }

                if (volleyError.getClass().equals(NoConnectionError.class)) {
                    makeCloveToastFromResource(activity, R.string.auth_message, Toast.LENGTH_LONG).show();
                } else {
                    showErrorAndRetry(getString(R.string.request_failed));
                }
            }
        }, headers);
        goalRequest.setTag(requestTag);
        ApiClient.getInstance().addRequest(goalRequest);
    }

    /**
     * The status is matched as a substring, so "OK" and also "OK_REMOVED" both count. A match
     * clears the cached user data and finishes with the existing-user flag false. Any other status
     * shows nothing, while a null response or a missing status field shows the failure toast.
     */
    private void handleRemoveUserResponse(JSONObject response) {
        try {
            if (response != null) {
                String status = response.getString("status");
                if (status.contains("OK")) {
                    Prefs.saveUserData((Context) PhoneValidationActivityMicromotor.this, (UserDataModel) null);
                    finishWithResult(false);
                }
            } else {
                makeCloveToast(activity, getString(R.string.update_number_unsuccess), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            makeCloveToast(activity, getString(R.string.update_number_unsuccess), Toast.LENGTH_SHORT).show();
        }
    }
}
