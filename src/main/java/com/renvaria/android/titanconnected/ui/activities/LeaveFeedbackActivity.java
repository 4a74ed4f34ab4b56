/*
 * Collects a feedback message with a contact email and an optional category, and posts it to the
 * server. On creation, if the network is up, it sends a GET to user/feedback/form, takes the
 * options of the field named category and shows them in the spinner. Picking a spinner item copies
 * that option's value into selectedCategory. The send button checks the email and message, then
 * submitFeedback posts them as JSON to user/feedback, with a progress dialog that only the request
 * callbacks dismiss. The form load, the spinner listener, the click handler and the request share
 * the category list, the chosen category and the captured message through fields.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.model.feedback.FeedbackCategoriesModel;
import com.renvaria.android.titanconnected.model.feedback.Field;
import com.renvaria.android.titanconnected.model.feedback.Option;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiHeaderRequest;
import unnamed.AppUtils;
import unnamed.EventBuilder;
import unnamed.FeedbackOptionAdapter;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import unnamed.UiAction;
import unnamed.ButtonName;
import com.google.gson.Gson;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

public class LeaveFeedbackActivity extends CloveBaseActivity {

    private static final String TAG = LeaveFeedbackActivity.class.getSimpleName();

    private TextView titleText;
    private Spinner categorySpinner;
    private EditText messageInput, emailInput;
    private Button sendButton;
    /**
     * Set by the send click before submitFeedback runs; the request body reads this field, not the
     * input view.
     */
    private String message;
    /**
     * Set to this in onCreate so the anonymous listeners and request callbacks can reach the
     * activity; the callbacks check it for finishing or destroyed state before touching views.
     */
    private LeaveFeedbackActivity activityContext;
    private InputMethodManager inputMethodManager;
    /**
     * Value of the chosen spinner option. It stays empty until an item is selected, and
     * submitFeedback then sends GENERAL instead.
     */
    private String selectedCategory="";
    /**
     * Options of the server form's category field, null until loadFeedbackForm succeeds. Spinner
     * positions index straight into this list because the spinner's adapter is built from it.
     */
    private List<Option> categoryOptions;


    @Override
    public String getScreenName() {
        return ScreenName.feedback_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_feedback);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.lbl_title_activithy_leavefeedback));
        activityContext = this;
        inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        categorySpinner = (Spinner) findViewById(R.id.spn_fb_categories);
        messageInput = (EditText) findViewById(R.id.et_leave_msg);
        emailInput = (EditText) findViewById(R.id.et_email_id);
        sendButton = (Button) findViewById(R.id.btsendfb);

        final ArrayAdapter<Option> adapterService = new ArrayAdapter<>(activityContext,
                android.R.layout.simple_spinner_item, categoryOptions);
        adapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a selection before the form has arrived. position maps directly
                // into categoryOptions because the adapter set in loadFeedbackForm wraps the same
                // list.
                if(categoryOptions!=null)
                {
                    selectedCategory = categoryOptions.get(position).getValue();
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                            .setScreenName(ScreenName.feedback_screen.toString())
                            .setUiElementName(ButtonName.subject_category.toString())
                            .setDescription(UiAction.select_subject.toString())
                            .addParam(EventBuilder.ParamKey.feedback_category.toString(), selectedCategory)
                    );

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured first so that submitFeedback, which reads the field, sends the same
                // text that was validated here.
                message = messageInput.getText().toString();
                // The checks run in a fixed order and stop at the first failure: missing email,
                // malformed email, empty message. Each failure shows a toast, focuses the
                // offending field and forces the keyboard open. For example, a valid email with an
                // empty message focuses the message box. A message of only spaces passes, because
                // only isEmpty is tested.
                if (AppUtils.isEmptyString(emailInput.getText().toString())) {
                    CloveBaseActivity.makeCloveToastFromResource(activityContext, R.string.lbl_error_email_address_missing, Toast.LENGTH_SHORT).show();
                    emailInput.requestFocus();
                    inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
                } else if (!AppUtils.isValidEmail(emailInput.getText().toString())) {
                    CloveBaseActivity.makeCloveToast(activityContext, getResources().getString(R.string.lbl_error_invalid_email_address), Toast.LENGTH_SHORT).show();
                    emailInput.requestFocus();
                    inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
                } else if (message.isEmpty()) {
                    CloveBaseActivity.makeCloveToast(activityContext, getResources().getString(R.string.lbl_error_message_body_missing), Toast.LENGTH_SHORT).show();
                    messageInput.requestFocus();
                    inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
                } else {
                    // The network is checked again at send time; without it no request is built
                    // and only a toast appears.
                    if (AppUtils.isNetworkAvailable(activityContext)) {
                        submitFeedback();
                    } else {
                        CloveBaseActivity.makeCloveToast(activityContext, getString(R.string.lbl_no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The form is requested only when the network is up at creation. Otherwise categoryOptions
        // stays null, no category can be picked, and sending uses GENERAL.
        if (AppUtils.isNetworkAvailable(activityContext)) {
            loadFeedbackForm();
        } else {
            makeCloveToast(activityContext, getString(R.string.lbl_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Initiates a request to submit user's feedback.
     */
    private void submitFeedback() {
        // Only the response callbacks dismiss this dialog, and only while the activity is still
        // alive.
        final ProgressDialog progressDialog  = AppUtils.showProgressDialog(activityContext, getResources().getString(R.string.pl_sending_feedback));

        JSONObject requestPayload = new JSONObject();
        String endPoint = "user/feedback";
        String URL = ApiClient.getInstance().buildUrl(endPoint);

        try {
            requestPayload.put("emailId", emailInput.getText().toString());
            // An empty category, meaning nothing was selected or no form was loaded, falls back to
            // GENERAL.
            requestPayload.put("category", AppUtils.isEmptyString(selectedCategory)?"GENERAL":selectedCategory);
            requestPayload.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers1 = new HashMap<>();

        ApiHeaderRequest jsonObjectRequest =
                new ApiHeaderRequest(1 /* POST */, URL, requestPayload, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            // Skips all UI work when the activity is gone or finishing, so the
                            // dialog and views are not touched after the screen closes.
                            if (activityContext != null && !activityContext.isFinishing()) {

                                progressDialog.dismiss();

                                // Success requires status equal to ok, ignoring case. The server's
                                // message is then shown, the inputs are cleared and the screen
                                // finishes. Any other status shows the generic internal error. A
                                // missing status or message key throws, and the catch below only
                                // prints it.
                                if (response.getString("status").equalsIgnoreCase("ok")) {
                                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                            .setScreenName(ScreenName.feedback_screen.toString())
                                            .setUiElementName(ButtonName.send_button.toString())
                                            .setDescription(UiAction.send_feedback.toString())
                                    );
                                    CloveBaseActivity.makeCloveToast(activityContext,response.getString("message"), Toast.LENGTH_LONG).show();
                                    messageInput.setText("");
                                    emailInput.setText("");
                                    finish();

                                } else {
                                    CloveBaseActivity.makeCloveToast(activityContext, activityContext.getString(R.string.lbl_error_internal), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stricter than the success path: this also skips when the activity is
                        // already destroyed.
                        if (activityContext != null && !activityContext.isFinishing() && !activityContext.isDestroyed()) {

                            progressDialog.dismiss();

                            // ServerError without a response shows the no-internet text. NoConnectionError shows
                            // nothing. Every other error is parsed from the response body.
                            if ((error instanceof ServerError) && error.networkResponse == null) {
                                CloveBaseActivity.makeCloveToast(activityContext, activityContext.getString(R.string.lbl_no_internet), Toast.LENGTH_LONG).show();
                            } else if (!(error instanceof NoConnectionError)) {
                                try {


                                    // Expects a JSON body whose data object holds a message. A
                                    // null networkResponse, a non-JSON body or a missing key
                                    // throws, and the catch shows the generic internal error
                                    // instead.
                                    String errorMessage = new String(error.networkResponse.data);
                                    JSONObject errorData = new JSONObject(errorMessage);
                                    errorData = errorData.getJSONObject("data");
                                    CloveBaseActivity.makeCloveToast(activityContext, errorData.getString("message"), Toast.LENGTH_LONG).show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CloveBaseActivity.makeCloveToast(activityContext, getResources().getString(R.string.lbl_error_internal), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Logged for every failure while the activity is alive, including
                            // NoConnectionError, which shows no toast.
                            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                                    .setScreenName(ScreenName.feedback_screen.toString())
                                    .setUiElementName(ButtonName.send_button.toString())
                                    .setDescription(UiAction.error_internal_api.toString())
                            );
                        }
                    }
                }, headers1);
        ApiClient.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Navigates back first, then logs the back tap.
     */
    public void backClicked(View view) {
        onBackPressed();
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                .setScreenName(ScreenName.feedback_screen.toString())
                .setUiElementName(ButtonName.back_button.toString())
                .setDescription(UiAction.open_user_home_dashboard_screen.toString())
        );

    }



    /**
     * Called from onCreate. It sends a GET with no body and an empty header map, and fills the
     * category spinner from the reply.
     */
    public void loadFeedbackForm() {

        String endPoint = "user/feedback/form";

        String URL =  ApiClient.getInstance().buildUrl(endPoint);

        HashMap<String, String> headers1 = new HashMap<>();

        ApiHeaderRequest jsonObjectRequest =
                new ApiHeaderRequest(0 /* GET */, URL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Gson maps the whole reply onto FeedbackCategoriesModel. If data or
                            // fields is null, the following calls throw, and the catch only prints
                            // the exception, leaving the spinner empty.
                            Gson jsonSerializer = new Gson();
                            FeedbackCategoriesModel feedbackCategoriesModel = jsonSerializer.fromJson(response.toString(), FeedbackCategoriesModel.class);

                            if (feedbackCategoriesModel.getStatus().equalsIgnoreCase("ok")) {
                                List<Field> fieldsList = feedbackCategoriesModel.getData().getFields();
                                // Scans every field. Each one named category, ignoring case,
                                // replaces categoryOptions and installs a new adapter, so if
                                // several fields match, the last one wins.
                                for(int i=0;i<fieldsList.size();i++){
                                    if(fieldsList.get(i).getName().equalsIgnoreCase("category"))
                                    {
                                        categoryOptions = fieldsList.get(i).getOptions();
                                        FeedbackOptionAdapter adapterService = new FeedbackOptionAdapter(activityContext, R.layout.category_item,
                                                categoryOptions);
                                        categorySpinner.setAdapter(adapterService);
                                    }
                                }

                            } else {
                                Toast.makeText(activityContext, activityContext.getString(R.string.lbl_error_internal), Toast.LENGTH_LONG).show();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a ServerError produces a message, the no-internet text. Other
                        // errors show nothing, and the spinner stays without options.
                        if ((error instanceof ServerError)) {
                            CloveBaseActivity.makeCloveToast(activityContext, activityContext.getString(R.string.lbl_no_internet), Toast.LENGTH_LONG).show();

                        } else if (!(error instanceof NoConnectionError)) {

                        }
                    }
                }, headers1);


        ApiClient.getInstance().addRequest(jsonObjectRequest);
    }
}
