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
import unnamed.AppResources4;
import unnamed.AppUtils;
import unnamed.AnalyticsEvent;
import unnamed.EventBuilder;
import unnamed.ExistingUserFragment2;
import unnamed.FragmentManager2;
import unnamed.JsonSerializer;
import unnamed.LegacyEventType;
import unnamed.NoConnectionError;
import unnamed.ObjectResponse;
import unnamed.OtpDoneFragment;
import unnamed.OtpFragment;
import unnamed.PhoneNumberFragment2;
import unnamed.PhoneNumberPrefill;
import unnamed.PreferenceKey2;
import unnamed.PreferenceUtils;
import unnamed.RequestError;
import unnamed.ResponseListeners;
import unnamed.ScreenName;
import unnamed.ServerError;
import unnamed.TypeReference;
import unnamed.UiAction;
import unnamed.UiElementId;
import unnamed.UserPrefs;
import unnamed.VerificationCallback;

public class PhoneValidationActivityWallet extends CloveBaseActivity implements VerificationCallback {

    private ProgressDialog progressDialog;
    private boolean isModifyScenario = false;
    private static String activityTag;
    private PhoneNumberPrefill pendingListener;
    private String phoneNumber, verificationCode;
    private PhoneValidationActivityWallet activity;

    @Override
    public String getScreenName() {
        return ScreenName.mobile_number_verification_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources4.Layout.activity_phone_verification_wallet);
        activityTag = getClass().getSimpleName();
        activity = PhoneValidationActivityWallet.this;
        showInitialScreen();
        isModifyScenario = getIntent().getBooleanExtra("is-modify-phone-number-scenario-key", false);
    }

    private void showInitialScreen() {
        showPhoneFragment();
    }

    private void showPhoneFragment() {
        PhoneNumberFragment2 phoneFragment;
        if (pendingListener != null) {
            phoneFragment = PhoneNumberFragment2.newInstance(pendingListener, isModifyScenario);
        } else {
            phoneFragment = PhoneNumberFragment2.newInstance(isModifyScenario);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources4.Id.fragmentContainer, phoneFragment)
                .commit();
    }

    @Override
    public void onPhoneNumberSubmitted(String phoneNumber, PhoneNumberPrefill listener) {
        this.pendingListener = listener;
        if (isModifyScenario) {
            String mobileNo = UserPrefs.getUserPhoneNo(this);
            if (phoneNumber.equals(mobileNo)) {
                CloveBaseActivity.makeCloveToast(this, getResources().getString(AppResources4.StringRes.phone_no_same_alert), Toast.LENGTH_SHORT).show();
            } else {
                onPhoneNumberChosen(phoneNumber);
            }
        } else {
            onPhoneNumberChosen(phoneNumber);
        }
    }

    @Override
    public void onPhoneNumberValidated(String verificationCode) {

        if (!AppUtils.isEmptyString(verificationCode)) {
            UserPrefs.saveUserOtp(this, verificationCode);
            this.verificationCode = verificationCode;
            if (!isModifyScenario) {
                UserPrefs.saveUserPhoneNo(this, phoneNumber);
                fetchUserByMobile();
            } else
                updatePhoneNumber();
        } else {
            this.verificationCode = null;
            CloveBaseActivity.makeCloveToastFromResource(this, AppResources4.StringRes.phone_verification_error, Toast.LENGTH_LONG).show();
            onCancel();
        }
    }

    @Override
    public void onOtpRequested(String phoneNumber, boolean regenerate) {
        sendPhoneVerification(phoneNumber);
    }

    private void fetchUserByMobile() {
        final ProgressDialog dialog = ProgressDialog.show(this, "Connecting...",
                "Retrieving data for phone number " + phoneNumber);
        final String requestUrl = ApiClient.getInstance().buildUrl("userbymobile/" + phoneNumber);
        String token = "";
        HashMap<String, String> headers = new HashMap<>();
        try {
            token = Base64.encodeToString((phoneNumber + ":" + verificationCode).getBytes("UTF-8"), Base64.DEFAULT).trim();
            UserPrefs.saveAuthToken(this, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        headers.put("x-clove-auth-token", token);
        ApiHeaderRequest request = new ApiHeaderRequest(
                0, // GET
                requestUrl,
                null,
                new ResponseListeners.SuccessListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        dialog.cancel();
                        handleUserResponse(jsonObject);
                    }
                },
                new ResponseListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        dialog.cancel();
                        if (error.getClass().equals(ServerError.class)) {
                            CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivityWallet.this, AppResources4.StringRes.no_internet_message, Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data.length > 0) {
                                    String errorDataString = new String(error.networkResponse.data);
                                    try {
                                        new JSONObject(errorDataString);
                                        CloveBaseActivity.makeCloveToast(PhoneValidationActivityWallet.this, getString(AppResources4.StringRes.inavlid_otp), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } else {
                            showErrorAndReset(getString(AppResources4.StringRes.error_msg));
                        }
                    }
                },
                headers);

        request.setTag(activityTag);
        ApiClient.getInstance().addRequest(request);
    }

    private void handleUserResponse(JSONObject response) {
        ApiResponse<UserDataModel> apiResponse = new JsonSerializer().fromJson(response.toString(),
                new TypeReference<ApiResponse<UserDataModel>>() {
                }.getType());

        if (apiResponse.getStatus().equals("ERROR")) {
            AppUtils.logEvent2(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.enter_otp_screen.toString())
                    .setUiElementName(UiElementId.next_arrow.toString())
                    .setDescription(UiAction.open_social_login_screen.toString()));
            showSocialLoginFragment();
        } else if (apiResponse.getStatus().equals("OK")) {
            UserDataModel dataModel = apiResponse.getData();
            dataModel.getIsCloveUser();
            UserPrefs.saveUserData(getApplicationContext(), apiResponse.getData());
            AppUtils.logEvent2(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(ScreenName.enter_otp_screen.toString())
                    .setUiElementName(UiElementId.next_arrow.toString())
                    .setDescription(UiAction.open_existing_user_screen.toString()));

            showSuccessFragment();

        }
    }

    public void returnResult(boolean isExistingUser) {
        Intent intent = new Intent();
        intent.putExtra("phone-verification-code-key", verificationCode);
        intent.putExtra("is-existing-user-key", isExistingUser);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void submitProfileUpdate(boolean isExistingDevice) {
        try {
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(getString(AppResources4.StringRes.retriving_profile));
            dialog.show();
            SignUpPayLoad payload = new SignUpPayLoad();
            payload.setName(UserPrefs.getUserData(activity).getName());
            payload.setGender(UserPrefs.getUserData(activity).getGender() != null ? UserPrefs.getUserData(activity).getGender().toUpperCase() : UserPrefs.getUserData(activity).getGender());
            payload.setEmailId(UserPrefs.getUserData(activity).getEmailId());
            payload.setDeviceID(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            payload.setMobileNumber(PreferenceUtils.getValue(activity, PreferenceKey2.USER_PHONE_NO, ""));
            payload.setRole("User");
            payload.setSocialMediaId(UserPrefs.getUserData(activity).getSocialMediaDetails());
            payload.setIsCloveUser(isExistingDevice ? "1" : "0");
            payload.setBleId(BluetoothAdapter.getDefaultAdapter().getAddress());
            payload.setCloveDeviceBleId(UserPrefs.getUserData(activity).getCloveDeviceBleId() == null ? "" : UserPrefs.getUserData(activity).getCloveDeviceBleId());
            payload.setVerificationCode(verificationCode);
            payload.setGcmRegKey(PreferenceUtils.getValue(activity, PreferenceKey2.FCM_REGISTRATION_ID, ""));

            SignUpService service = new SignUpService(this, SignUpType.EDIT_PROFILE, new JsonSerializer().toJson(payload), UserPrefs.getUserData(activity).getId(),
                    new File(UserPrefs.getUserData(activity).getProfilePictureName()),
                    new SignUpValidationCallBacks() {
                        @Override
                        public void onSignUpSuccess(SignUpType signUpType, SignUpResponse signUpResponse) {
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
                            makeCloveToast(activity, getString(AppResources4.StringRes.unable_fetch_profile), Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onValidationResult(boolean isVerified) {

                        }
                    });
            service.uploadProfile();
        } catch (Exception e) {
            e.printStackTrace();
            makeCloveToast(activity, getString(AppResources4.StringRes.unable_fetch_profile), Toast.LENGTH_SHORT).show();
        }
    }

    public void removeUser(String userId, String phoneNumber) {

        progressDialog = ProgressDialog.show(this, "", getResources().getString(AppResources4.StringRes.please_wait_string));
        HashMap<String, String> headers = new HashMap<>();
        String token = UserPrefs.getAuthToken(this);
        headers.put("x-clovenet-id", userId);
        headers.put("x-clovenet-mobileNumber", phoneNumber);
        headers.put("x-clove-auth-token", token);
        final String requestUrl = ApiClient.getInstance().buildUrl("removeUser");
        ApiHeaderRequest request = new ApiHeaderRequest(
                3, // DELETE
                requestUrl,
                null,
                new ResponseListeners.SuccessListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (progressDialog != null && progressDialog.isShowing() && !PhoneValidationActivityWallet.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        handleRemoveResponse(jsonObject);
                    }
                },
                new ResponseListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        if (progressDialog != null && progressDialog.isShowing() && !PhoneValidationActivityWallet.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        if (error.getClass().equals(ServerError.class)) {
                            CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivityWallet.this, AppResources4.StringRes.no_internet_message, Toast.LENGTH_LONG).show();
                        } else {
                            showErrorAndReset(getString(AppResources4.StringRes.error_msg));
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
                if (jsonObject.getString("status").contains("OK")) {
                    returnResult(false);
                }
            } catch (Exception e) {
                showErrorMessage(AppResources4.StringRes.unexpected_error);
            }
        } else {
            showErrorMessage(AppResources4.StringRes.unexpected_error);
        }
    }

    private void showErrorMessage(int StringId) {
        try {
            CloveBaseActivity.makeCloveToastFromResource(this, StringId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSuccessFragment() {
        ExistingUserFragment2 successFragment = ExistingUserFragment2.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources4.Id.fragmentContainer, successFragment)
                .commit();
    }

    private void showSocialLoginFragment() {

        OtpDoneFragment otpSuccessFragment = OtpDoneFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources4.Id.fragmentContainer, otpSuccessFragment)
                .commit();
    }

    private void updatePhoneNumber() {

        String existingPhoneNumber = UserPrefs.getUserPhoneNo(getApplicationContext());
        String newPhoneNumber = phoneNumber;

        try {
            String token = Base64.encodeToString((phoneNumber + ":" + verificationCode).getBytes("UTF-8"), Base64.DEFAULT).trim();
            UserPrefs.saveAuthToken(this, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        changePhoneNumber(existingPhoneNumber, newPhoneNumber);
    }

    private void changePhoneNumber(String existingPhoneNumber, String newPhoneNumber) {

        if (existingPhoneNumber.equals(newPhoneNumber)) {
            CloveBaseActivity.makeCloveToast(this, "New phone number is same as existing one", Toast.LENGTH_SHORT).show();
        }
        String requestURL = ApiClient.getInstance().buildUrl("updateUserPhoneNo");
        try {

            final ProgressDialog dialog = ProgressDialog.show(this, "", "Please wait...");

            JSONObject obj = new JSONObject();
            obj.put("userId", UserPrefs.getUserId(this));
            obj.put("mobileNumber", newPhoneNumber);
            obj.put("verificationCode", verificationCode);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-clove-auth-token", UserPrefs.getAuthToken(this));
            ApiHeaderRequest apiRequest = new ApiHeaderRequest(2 /* PUT */, requestURL, obj,
                    new ResponseListeners.SuccessListener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isFinishing() && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {

                                if (response != null && response.has("status")) {
                                    if (response.get("status").equals("OK")) {
                                        onPhoneUpdated(newPhoneNumber);
                                    } else {
                                        CloveBaseActivity.makeCloveToast(activity, getString(AppResources4.StringRes.unexpected_error), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    CloveBaseActivity.makeCloveToast(activity, getString(AppResources4.StringRes.unexpected_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                CloveBaseActivity.makeCloveToast(PhoneValidationActivityWallet.this, getString(AppResources4.StringRes.unexpected_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new ResponseListeners.ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {
                    if (!isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (error.getClass().equals(ServerError.class)) {
                        CloveBaseActivity.makeCloveToast(PhoneValidationActivityWallet.this, getString(AppResources4.StringRes.no_internet_message), Toast.LENGTH_SHORT).show();
                    }
                    showErrorAndReset(getString(AppResources4.StringRes.error_msg));
                }

            }, headers);


            apiRequest.setTag(activityTag);
            ApiClient.getInstance().addRequest(apiRequest);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
    }

    private void onPhoneUpdated(String newPhoneNo) {
        try {
            CloveBaseActivity.makeCloveToast(PhoneValidationActivityWallet.this, "Phone number updated to " + newPhoneNo, Toast.LENGTH_SHORT).show();

            UserDataModel model = UserPrefs.getUserData(this);
            model.setMobileNumber(newPhoneNo);
            UserPrefs.saveUserData(this, model);
            UserPrefs.saveUserPhoneNo(this, newPhoneNo);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent.putExtra("MobileNo", newPhoneNo));
            closeScreen();
        } catch (Exception e) {
            CloveBaseActivity.makeCloveToast(activity, getResources().getString(AppResources4.StringRes.error_msg), Toast.LENGTH_SHORT).show();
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

        String requestUrl = "https://api.service.example/phoneNoVerification/" + phoneNumber;

        ApiRequest apiRequest = new ApiRequest(
                0, // GET
                requestUrl,
                null,
                new ResponseListeners.SuccessListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (!isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        ObjectResponse response = new JsonSerializer().fromJson(jsonObject.toString(), ObjectResponse.class);
                        if (response != null) {
                            PhoneValidationActivityWallet.this.phoneNumber = phoneNumber;
                            showOtpFragment(phoneNumber);
                        } else {
                            showErrorAndReset(getString(AppResources4.StringRes.error_msg));
                        }
                    }
                },
                new ResponseListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        if (!isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (error.getClass().equals(ServerError.class)) {
                            CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivityWallet.this, AppResources4.StringRes.no_internet_message, Toast.LENGTH_LONG).show();
                        } else {
                            String message = getString(AppResources4.StringRes.error_msg);
                            try {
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
                        AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "phoneNoVerification/", "C2_EnterPhone", "activity");
                    }
                }
        );

        apiRequest.setTag(activityTag);
        ApiClient.getInstance().addRequest(apiRequest);
    }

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

        FragmentManager2 manager = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("CLoveAppValidPhoneNo", phoneNumber);
        otpFragment.setArguments(bundle);
        manager.beginTransaction().replace(AppResources4.Id.fragmentContainer, otpFragment).commit();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }
}
