/*
 * Drives phone-number sign-up, or a change of number, through two fragments in
 * R.id.phone_valid_container and returns the outcome to the caller. The entry fragment reports a
 * number through onPhoneNumberSubmitted. After a confirm dialog, requestOtp asks the server for a
 * code and swaps in the verification fragment, which answers through onPhoneNumberValidated or
 * onCancel. In sign-up mode, a user lookup by number leads through existing-user, downgrade or
 * remove-user dialogs to finishWithResult; in modify mode, the new number is sent to the server
 * and stored locally. phoneNumber, verificationCode and the saved auth token are set by earlier
 * steps and read by later ones, and every request is tagged with TAG so onStop can cancel it.
 */
package lanvivel.commons.phonevalid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.CloveCommonApplication.ApplicationType;
import lanvivel.commons.model.server.UserDataModel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AnalyticsEvent;
import unnamed.ApiClient;
import unnamed.ApiHeaderRequest;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ObjectResponse;
import unnamed.PhoneNumberPrefill;
import unnamed.PhoneValidationFragment;
import unnamed.Prefs;
import unnamed.VerificationCallback;
import unnamed.VerificationFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

/**
 * This Activity is responsible for phone number verification (we will send otp for verification & get verified)
 * Same Activity is getting used for updating phone number also
 */
public class PhoneValidationActivity extends CloveBaseActivity implements VerificationCallback {

    /**
     * The TAG.
     */
    private final String TAG = PhoneValidationActivity.class.getSimpleName();

    /**
     * The Activity context.
     */
    private Context context;

    /**
     * The phone number.
     */
    private String phoneNumber;

    /**
     * The progress bar.
     */
    private ProgressBar progressBar;

    /**
     * The verification code.
     */
    private String verificationCode;

    /**
     * The time interval for closing application
     */
    private final int quitIntervalMillis = 3000;

    /**
     * Last time user pressed back button
     */
    private long lastBackPressTime;

    /**
     * Prefill data from the last submitted number. It is kept so that returning to the entry
     * fragment, through onCancel or an error, rebuilds it with the previous input.
     */
    PhoneNumberPrefill verificationRequest = null;

    /**
     * To hold the state whether activity requested via modify Phone number Scenario
     */
    private boolean isModifyScenario = false;

    /**
     * The progress dialog shown while the user lookup request is in flight.
     */
    private ProgressDialog lookupProgressDialog;

    /**
     * TAG serves as the screen name and as the tag on every request this activity queues; onStop
     * cancels requests by that tag.
     */
    @Override
    public String getScreenName() {
        return TAG;
    }

    /*
         * (non-Javadoc)
         *
         * @see android.app.Activity#onCreate(android.os.Bundle)
         */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_valid);
        context = this;

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // True when the caller opens this screen to change an existing number. It selects the
        // titles, the back-key behaviour and which path runs after the code is validated.
        isModifyScenario = getIntent().getBooleanExtra("is-modify-phone-number-scenario-key", false);
        showInitialFragment();
    }

    /**
     * Replaces whatever fragment is in the container, so it also serves as the reset after an
     * error or a cancel. When verificationRequest is set, the entry fragment is prefilled from it.
     */
    private void showInitialFragment() {
        if (isModifyScenario) {
            setToolbarTitle(R.string.update_number);
        } else {
            setToolbarTitle(R.string.sign_up);
        }
        hideBackButton();
        showToolbarDivider();

        if (verificationRequest != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.phone_valid_container, PhoneValidationFragment.newInstance(verificationRequest, isModifyScenario)).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.phone_valid_container, PhoneValidationFragment.newInstance(isModifyScenario)).commit();
        }
    }

    /**
     * The number reaches the verification fragment only through its arguments, under the
     * CLoveAppValidPhoneNo key.
     */
    private void showVerificationFragment(String phoneNumber) {
        setToolbarTitle(R.string.verify);
        hideBackButton();
        VerificationFragment verificationFragment = VerificationFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("CLoveAppValidPhoneNo", phoneNumber);
        verificationFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.phone_valid_container, verificationFragment).commit();
    }

    @Override
    public void onOtpRequested(String phoneNumber, boolean isResend) {

    }

    @Override
    public void onPhoneNumberSubmitted(String phoneNumber, PhoneNumberPrefill verifyNumber) {
        // Stored before the dialog opens, so a later reset can prefill the entry fragment even if
        // the user cancels the dialog.
        this.verificationRequest = verifyNumber;
        showConfirmNumberDialog(phoneNumber);
    }

    /**
     * Confirms phone number.
     *
     * @param phoneNumber the phone number
     */
    private void showConfirmNumberDialog(final String phoneNumber) {
        // In modify mode, a number equal to the stored one stops here with a toast and no dialog,
        // so no code is requested.
        if (isModifyScenario) {
            String oldPhoneNumber = Prefs.getUserPhoneNo(PhoneValidationActivity.this);
            if (phoneNumber.equals(oldPhoneNumber)) {
                makeCloveToast(PhoneValidationActivity.this, "Entered phone number is same as existing one. No Change required", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.generic_yes_no_dialog_layout);

        final Button yes_button = (Button) dialog.findViewById(R.id.dialog_yes_button);
        final Button no_button = (Button) dialog.findViewById(R.id.dialog_no_button);
        final TextView message = (TextView) dialog.findViewById(R.id.dialog_message_tv);

        yes_button.setText(R.string.ok);
        no_button.setText(R.string.cancel);
        // The confirmation text is a format string with the number filled in, then rendered as
        // HTML.
        message.setText(Html.fromHtml(String.format(getString(R.string.mobile_number_confirmation_text), phoneNumber)));

        yes_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only OK sends the code request; Cancel just closes the dialog and leaves the
                // entry fragment as it is.
                confirmPhoneNumber(phoneNumber);
                dialog.dismiss();
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void confirmPhoneNumber(String phoneNumber) {
        //send otp request to server
        requestOtp(phoneNumber);

    }

    @Override
    public void onPhoneNumberValidated(String verificationCode) {
        // An empty code counts as a failed check: the field is cleared and the screen returns to
        // the entry fragment. A non-empty code is kept in prefs and in verificationCode, which the
        // lookup token, the update body and the final result all read.
        if (!AppUtils.isEmptyString(verificationCode)) {
            Prefs.saveUserOtp(PhoneValidationActivity.this, verificationCode);
            this.verificationCode = verificationCode;
            AppUtils.ignoreCallback(AnalyticsEvent.OTP_VERIFIED, "", "C3_verifyPhone", "activity");
            if (!isModifyScenario) {
                // phoneNumber was set by the successful requestOtp response, so it holds the
                // number the code was sent to.
                Prefs.saveUserPhoneNo(PhoneValidationActivity.this, phoneNumber);
                fetchUserByMobile();
            } else {
                updateExistingPhoneNumber();
            }
        } else {
            this.verificationCode = null;
            AppUtils.ignoreCallback(AnalyticsEvent.OTP_REJECTED, "", "C3_verifyPhone", "activity");
            CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivity.this, R.string.phone_verification_error, Toast.LENGTH_LONG)
                    .show();
            onCancel();
        }
    }

    /**
     * Fetch user if it is already registered in server.
     */
    private void fetchUserByMobile() {
        // The dialog is also stored in lookupProgressDialog, so onStart can tell that a lookup was
        // cut off by onStop.
        final ProgressDialog progressDialog = ProgressDialog.show(PhoneValidationActivity.this, "Connecting...", "Retrieving data for phone number " + phoneNumber);
        lookupProgressDialog = progressDialog;

        String apiUrl;
        apiUrl = ApiClient.getInstance().buildUrl("userbymobile/" + phoneNumber);

        final HashMap<String, String> header = new HashMap<>();

        String encodeStr = "";

        try {
            // The auth token is Base64 of "number:code" in UTF-8. For number 5551234 and code 42
            // the input is "5551234:42". trim drops the trailing line break that Base64.DEFAULT
            // adds. The token is saved before the request so the remove-user call can reuse it.
            encodeStr = Base64.encodeToString((phoneNumber + ":" + verificationCode).getBytes("UTF-8"), Base64.DEFAULT).trim();
            Prefs.saveAuthToken(PhoneValidationActivity.this, encodeStr);
        } catch (final UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        header.put("x-clove-auth-token", encodeStr);
        // Both listeners cancel the progress dialog first, so it closes whichever way the request
        // ends.
        final ApiHeaderRequest request = new ApiHeaderRequest(0, apiUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progressDialog.cancel();
                handleUserLookupResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                // Error types are matched by exact class, so a subclass of NoConnectionError or ServerError falls through
                // to the last branch.
                if (error.getClass().equals(NoConnectionError.class)) {
                    CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivity.this, R.string.no_internet_message, Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    // With ServerError, a body that parses as JSON shows the invalid-OTP toast. A body that
                    // does not parse only prints a stack trace, and an empty body shows nothing.
                    // In this branch the verification fragment stays on screen.
                    if (error.networkResponse != null && error.networkResponse.data.length > 0) {
                        String errorStr = new String(error.networkResponse.data);
                        try {
                            new org.json.JSONObject(errorStr);
                            CloveBaseActivity.makeCloveToast(PhoneValidationActivity.this, getString(R.string.inavlid_otp), Toast.LENGTH_LONG)
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any other error type shows the generic verification error and resets to the
                    // entry fragment.
                    showVerificationError();
                }
            }
        }, header);
        request.setTag(TAG);
        ApiClient.getInstance().addRequest(request);
    }

    /**
     * parses the response
     *
     * @param result
     */
    private void handleUserLookupResponse(JSONObject result) {
        // The JSON is re-serialized and parsed by Gson into an ApiResponse holding a
        // UserDataModel. Status ERROR finishes with isExistingUser false, and OK hands the data to
        // the existing-user flow. Any other status does nothing further; the progress dialog is
        // already closed by then.
        final ApiResponse<UserDataModel> response = new Gson().fromJson(result.toString(), new TypeToken<ApiResponse<UserDataModel>>() {
        }.getType());
        if (response.getStatus().equals("ERROR")) {
            finishWithResult(false);
        } else if (response.getStatus().equals("OK")) {
            handleExistingUser(response.getData());
        }
    }

    /**
     * The branch depends on the application type and on whether getIsCloveUser is "1". The CLOVE
     * app goes straight to the existing-user dialog. The CLOVENET app goes there directly when the
     * flag is not "1", and through the downgrade prompt first when it is "1". For UNSUPPORTED, no
     * dialog opens.
     */
    private void handleExistingUser(final UserDataModel model) {
        String cloveUser = model.getIsCloveUser();
        if (getApplicationType() == ApplicationType.APPLICATION_TYPE_CLOVE) {
            showExistingUserDialog(model);
        } else if (cloveUser.equalsIgnoreCase("1") && getApplicationType() == ApplicationType.APPLICATION_TYPE_CLOVENET) {
            showDowngradeDialog(model);
        } else if (!cloveUser.equalsIgnoreCase("1") && getApplicationType() == ApplicationType.APPLICATION_TYPE_CLOVENET) {
            showExistingUserDialog(model);
        }

    }

    /**
     * Yes continues to the existing-user dialog. No finishes through closeScreen without setting a
     * result, so the caller sees the default cancelled result.
     */
    private void showDowngradeDialog(final UserDataModel model) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.generic_yes_no_dialog_layout);

        final Button yes_button = (Button) dialog.findViewById(R.id.dialog_yes_button);
        final Button no_button = (Button) dialog.findViewById(R.id.dialog_no_button);
        final TextView message = (TextView) dialog.findViewById(R.id.dialog_message_tv);

        yes_button.setText(R.string.yes);
        no_button.setText(R.string.no);
        AppUtils.setHtmlText(message, getString(R.string.downgrade_user_prompt_text));

        yes_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The downgrade dialog is dismissed before the existing-user dialog opens.
                dialog.dismiss();
                showExistingUserDialog(model);
            }

        });

        no_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeScreen();
            }
        });
        dialog.show();

    }

    /**
     * Asks whether the account found for this number belongs to the user. Yes saves the server
     * model as the local user and finishes with isExistingUser true. No moves to the remove-user
     * confirmation with the account's id and number.
     */
    private void showExistingUserDialog(final UserDataModel model) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.existing_user_yes_no_dialog);

        final Button yes_button = (Button) dialog.findViewById(R.id.dialog_yes_button);
        final Button no_button = (Button) dialog.findViewById(R.id.dialog_no_button);
        final TextView message = (TextView) dialog.findViewById(R.id.dialog_message_tv);
        final ImageView userImage = (ImageView) dialog.findViewById(R.id.existing_user_dialog_user_pic_iv);
        ImageLoader.load(PhoneValidationActivity.this, userImage, model.getDpUrl());

        yes_button.setText(R.string.yes);
        no_button.setText(R.string.no);

        // The prompt format receives the verified number first and the account name second.
        AppUtils.setHtmlText(message, String.format(getString(R.string.existing_user_prompt_text), phoneNumber, model.getName()));

        yes_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Prefs.saveUserData(getApplicationContext(), model);

                dialog.dismiss();

                finishWithResult(true);
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRemoveUserDialog(model.getId(), model.getMobileNumber());
            }
        });

        dialog.show();

    }

    /**
     * Reads the type from the Application object. Any type other than the two known ones yields
     * UNSUPPORTED, as does an Application that is not a CloveCommonApplication, because the cast
     * failure is caught.
     */
    public ApplicationType getApplicationType() {
        ApplicationType applicationType = ApplicationType.UNSUPPORTED;
        try {
            if (((CloveCommonApplication) getApplication()).getApplicationType() == ApplicationType.APPLICATION_TYPE_CLOVE) {
                applicationType = ApplicationType.APPLICATION_TYPE_CLOVE;
            } else if (((CloveCommonApplication) getApplication()).getApplicationType() == ApplicationType.APPLICATION_TYPE_CLOVENET) {
                applicationType = ApplicationType.APPLICATION_TYPE_CLOVENET;
            }
        } catch (final ClassCastException ex) {
        }
        return applicationType;
    }

    /**
     * On Continue, sends a removeUser request with no body; the account id, the number and the
     * auth token saved during the lookup travel as headers. Cancel only closes the alert.
     */
    private void showRemoveUserDialog(final String clovenetId, final String mobileNumber) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(PhoneValidationActivity.this);
        alert.setTitle(getString(R.string.removing_user));
        alert.setMessage(getString(R.string.removing_user_msg));
        alert.setPositiveButton(getString(R.string.continue_btn_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                setLoading(true);

                final HashMap<String, String> header = new HashMap<String, String>();
                final String authToken = Prefs.getAuthToken(PhoneValidationActivity.this);

                header.put("x-clovenet-id", clovenetId);
                header.put("x-clovenet-mobileNumber", mobileNumber);
                header.put("x-clove-auth-token", authToken);

                final String url = ApiClient.getInstance().buildUrl("removeUser");

                final ApiHeaderRequest request = new ApiHeaderRequest(3, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        setLoading(false);
                        handleRemoveUserResponse(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No-connection errors show a toast and keep the current state; any other
                        // error shows the generic verification error and resets to the entry
                        // fragment.
                        setLoading(false);
                        if (error.getClass().equals(NoConnectionError.class)) {
                            CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivity.this, R.string.no_internet_message, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            showVerificationError();
                        }
                    }
                }, header);
                request.setTag(TAG);
                ApiClient.getInstance().addRequest(request);
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog messageBox = alert.create();
        // Touching outside does not dismiss the alert, so the user must pick Continue or Cancel.
        // The alert is not shown if the activity is already finishing.
        messageBox.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            messageBox.show();
        }
    }

    /**
     * A status containing OK finishes with isExistingUser false, so the caller goes on as for a
     * new user. Any other status does nothing. A missing status or a null response shows the
     * unexpected-error toast.
     */
    private void handleRemoveUserResponse(final JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("status").contains("OK")) {
                    finishWithResult(false);
                }
            } catch (final Exception e) {
                showErrorToast(R.string.unexpected_error);
            }
        } else {
            showErrorToast(R.string.unexpected_error);
        }
    }

    /**
     * Exceptions from building or showing the toast are printed and otherwise ignored.
     */
    private void showErrorToast(final int resId) {
        try {
            CloveBaseActivity.makeCloveToastFromResource(this, resId, Toast.LENGTH_SHORT).show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The caller always receives RESULT_OK here, with the current verificationCode and whether the
     * found account was kept.
     */
    private void finishWithResult(boolean isExistingUser) {
        Intent data = new Intent();
        data.putExtra("phone-verification-code-key", verificationCode);
        data.putExtra("is-existing-user-key", isExistingUser);
        setResult(RESULT_OK, data);
        finish();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onCancel() {
        showInitialFragment();
    }

    @Override
    public void onBackPressed() {
        if (isModifyScenario) {
            super.onBackPressed();
            return;
        }
        if (lastBackPressTime + quitIntervalMillis > System.currentTimeMillis()) {
            setLoading(false);
            super.onBackPressed();
        } else {
            makeCloveToastFromResource(PhoneValidationActivity.this, R.string.quit_setup_toast_message, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Show verification error.
     */
    private void showVerificationError() {
        // Shows the toast, then resets to the entry fragment; any exception from either step is
        // swallowed.
        try {
            CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivity.this, R.string.phone_verification_error, Toast.LENGTH_SHORT).show
                    ();
            onCancel();
        } catch (Exception e) {
        }
    }

    /**
     * @param phoneNumber Request otp from Server..
     */
    private void requestOtp(final String phoneNumber) {

        setLoading(true);

        // The number is appended as given.
        String url = ApiClient.getInstance().buildUrl("phoneNoVerification/" + phoneNumber);

        // A reply that Gson parses to a non-null ObjectResponse counts as success, and its fields
        // are not checked. Only then is the number stored in phoneNumber and the verification
        // fragment shown.
        final ApiRequest request = new ApiRequest(0, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                setLoading(false);
                final ObjectResponse resp = new Gson().fromJson(response.toString(), ObjectResponse.class);
                if (resp != null) {
                    PhoneValidationActivity.this.phoneNumber = phoneNumber;

                    AppUtils.ignoreCallback(AnalyticsEvent.OTP_SENT, "", "C2_EnterPhone", "activity");

                    PhoneValidationActivity.this.showVerificationFragment(phoneNumber);
                } else {
                    showVerificationError();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                if (error.getClass().equals(NoConnectionError.class)) {
                    CloveBaseActivity.makeCloveToastFromResource(PhoneValidationActivity.this, R.string.no_internet_message, Toast.LENGTH_LONG).show();
                } else {
                    showVerificationError();
                }

                // The API error event is logged for every failure, after the toast or the reset.
                AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "phoneNoVerification/", "C2_EnterPhone", "activity");
            }
        });
        request.setTag(TAG);
        ApiClient.getInstance().addRequest(request);
    }

    /**
     * Sets the loading.
     *
     * @param flag the new loading
     */
    private void setLoading(final boolean flag) {
        // Toggles only the inline progress bar; the user lookup uses its own ProgressDialog
        // instead.
        if (flag) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * This method will call the appropriate APIs to update the modified phone number
     */
    private void updateExistingPhoneNumber() {
        // The old number comes from prefs, and the new one from the field set when the code was
        // sent.
        String oldPhoneNumber = Prefs.getUserPhoneNo(getApplicationContext());
        String newPhoneNumber = phoneNumber;

        try {
            // The auth token is rebuilt from the new number and code and saved before the update,
            // because the update request reads its header from prefs.
            Prefs.saveAuthToken(PhoneValidationActivity.this, Base64.encodeToString((phoneNumber + ":" + verificationCode).getBytes("UTF-8"), Base64.DEFAULT)
                    .trim());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        updatePhoneNumberOnServer(oldPhoneNumber, newPhoneNumber);
    }

    private void updatePhoneNumberOnServer(String oldPhoneNumber, final String newPhoneNumber) {
        // Before Making Server Request Cross verify Entered NEW Phone Number (String) and Existing Phone Number (String) as not Equal
        if (oldPhoneNumber.equals(newPhoneNumber)) {
            makeCloveToast(PhoneValidationActivity.this, "New phone number is same as existing one", Toast.LENGTH_SHORT).show();
            return;
        }

        String apiUrl = ApiClient.getInstance().buildUrl("updateUserPhoneNo");

        try {
            // The body carries the stored user id, the new number and the verified code.
            // setLoading sits after the puts inside the try, so if building the JSON throws, the
            // bar stays hidden and nothing is sent.
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("userId", Prefs.getUserId(PhoneValidationActivity.this));
            jsonParams.put("mobileNumber", newPhoneNumber);
            jsonParams.put("verificationCode", verificationCode);
            setLoading(true);

            HashMap<String, String> header = new HashMap<>();
            header.put("x-clove-auth-token", Prefs.getAuthToken(PhoneValidationActivity.this));

            ApiHeaderRequest request = new ApiHeaderRequest(2, apiUrl, jsonParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    setLoading(false);
                    try {
                        if (response != null && response.has("status")) {
                            // Only a status equal to "OK" counts as success. Any other status, a
                            // missing status or an exception while reading shows the
                            // unexpected-error toast and keeps the screen open.
                            if (response.get("status").equals("OK")) {
                                onPhoneNumberUpdated(newPhoneNumber);
                            } else {
                                makeCloveToast(PhoneValidationActivity.this, PhoneValidationActivity.this.getString(R.string.unexpected_error), Toast
                                        .LENGTH_SHORT).show();
                            }
                        } else {
                            makeCloveToast(PhoneValidationActivity.this, PhoneValidationActivity.this.getString(R.string.unexpected_error), Toast
                                    .LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        makeCloveToast(PhoneValidationActivity.this, PhoneValidationActivity.this.getString(R.string.unexpected_error), Toast
                                .LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setLoading(false);
                    // With no connection, the toast is followed by the generic verification error,
                    // which also resets to the entry fragment. Other errors get only the generic
                    // error.
                    if (error.getClass().equals(NoConnectionError.class)) {
                        makeCloveToast(PhoneValidationActivity.this, PhoneValidationActivity.this.getString(R.string.no_internet_message), Toast
                                .LENGTH_SHORT).show();
                    }
                    showVerificationError();
                }
            }, header);

            request.setTag(TAG);
            ApiClient.getInstance().addRequest(request);
        } catch (Exception e) {

        }
    }

    /**
     * Updates the cached user model and the stored number, then closes in finally, so the screen
     * finishes even if the local update throws. No result is set on this path.
     */
    private void onPhoneNumberUpdated(String newPhoneNumber) {
        try {
            makeCloveToast(PhoneValidationActivity.this, "Phone number updated to " + newPhoneNumber, Toast.LENGTH_SHORT).show();
            UserDataModel model = Prefs.getUserData(PhoneValidationActivity.this);
            model.setMobileNumber(newPhoneNumber);

            Prefs.saveUserData(PhoneValidationActivity.this, model);
            Prefs.saveUserPhoneNo(PhoneValidationActivity.this, newPhoneNumber);

        } catch (Exception e) {
        } finally {
            closeScreen();
        }
    }

    @Override
    public void onStop() {
        // Drops every pending request tagged TAG. This is how a user lookup ends up interrupted,
        // leaving its dialog for onStart to find and restart.
        ApiClient.getInstance().cancelAll(TAG);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A user lookup dropped by onStop left its dialog showing; it runs again on return.
        if (lookupProgressDialog != null && lookupProgressDialog.isShowing()) {
            lookupProgressDialog.cancel();
            fetchUserByMobile();
        }
    }
}
