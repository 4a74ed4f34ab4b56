/*
 * Lets the user pick a daily step goal on a wheel, sends it to the paired watch and saves it to
 * the server. On view creation it queues a GET for the current WALK goal, whose reply stores the
 * goal id and target, then fills the wheel with 1000 to 25000 and restores the last position. A
 * tap on next sends the target to the watch when the connection state allows it. It then POSTs a
 * new goal when the stored goal id is 0, or PUTs to that id otherwise. The host captured in
 * onAttach decides where the user goes after a successful save.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import lanvivel.commons.model.server.fitnessmodel.FitnessData;

import com.aigestudio.wheelpicker.WheelPicker;
import com.renvaria.android.titanconnected.model.StepsGoalUpdated;
import com.renvaria.android.titanconnected.ui.activities.FitnessGoalEditActivity;
import com.renvaria.android.titanconnected.ui.activities.FitnessSummaryActivity;
import com.renvaria.android.titanconnected.ui.activities.UpdateProfileActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.veltalio.lib.util.CmdSenderProxy;
import net.veltalio.lib.util.ConnectState;
import net.veltalio.lib.util.WatchManagerProxy;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.greenrobot.eventbus.EventBus;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import android.support.v4.content.ContextCompat;

public class GoalSetupFragment extends CloveBaseFragment implements View.OnClickListener,
        Response.ErrorListener,
        Response.Listener<JSONObject> {
    /**
     * Tag set on the POST and PUT requests; the GET in fetchCurrentGoal is queued without it.
     */
    private static final String logTag = "ajw";
    private WheelPicker wheelPicker;
    /**
     * Wheel entries are decimal strings, so indexOf can match them against goal strings read from
     * preferences, and Integer.parseInt can read them on save.
     */
    private ArrayList<String> goalValues;
    /**
     * Set in onAttach only when the host is FitnessSummaryActivity or FitnessGoalEditActivity;
     * under any other host it is null, which the save handlers treat as the profile flow that uses
     * profileActivity.
     */
    private Context hostContext;
    private Gson gson = new Gson();
    /**
     * Last value reported by the wheel listener. It is null until the user scrolls, so each save
     * path falls back to the item at the wheel's current position.
     */
    private String selectedValue;
    private ArrayList<FitnessData> fitnessGoals;
    /**
     * Server id of the WALK goal; written from the GET reply and read again from Prefs by
     * updateGoal before it builds the PUT URL.
     */
    private int goalId;
    private AppPreferences goalStore;
    /**
     * Static, so the value passed to newInstance is shared by every instance of this fragment
     * instead of being kept in its arguments bundle.
     */
    static boolean fromSummary;
    /**
     * Set only when the host is UpdateProfileActivity; the save handlers call it when hostContext
     * is null.
     */
    private UpdateProfileActivity profileActivity;
    /**
     * Shown by submitGoalRequest and dismissed in the fragment's own onResponse and
     * onErrorResponse; the PUT path in updateGoal does not use it.
     */
    private ProgressDialog progressDialog;

    /**
     * Records the flag in the static field and returns a fragment with no arguments.
     */
    public static GoalSetupFragment newInstance(boolean value) {
        fromSummary = value;
        GoalSetupFragment fragment = new GoalSetupFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs an open event under this screen's name each time the fragment starts.
        AppUtils.logEvent(LegacyEventType.kh_open.toString(),EventBuilder.create()
                .setScreenName(getScreenName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_setup_goal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // goalStore must be set before setupWheelPicker reads the stored goal, and
        // populateGoalOptions must fill goalValues before setupWheelPicker uses it.
        // fetchCurrentGoal only queues a request, so its reply arrives after the wheel is already
        // set up.
        goalStore = AppPreferences.getInstance(getActivity());
        bindViews(view);
        fetchCurrentGoal();
        populateGoalOptions();
        setupWheelPicker();
    }

    /**
     * Wires the back and next buttons; it runs after onAttach, so hostContext already reflects the
     * host. The next label ends up as save under FitnessSummaryActivity and as next under
     * FitnessGoalEditActivity or any other host, because the edit-host check below overrides the
     * first choice.
     */
    private void bindViews(View view) {
        wheelPicker = (WheelPicker) view.findViewById(R.id.wheel_picker);
        final ImageView back = (ImageView) view.findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates back first; the tap is logged only under FitnessGoalEditActivity.
                getActivity().onBackPressed();
                if (hostContext!=null) {
                    if (hostContext instanceof FitnessGoalEditActivity){
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.edit_step_goal_screen.toString())
                        .setUiElementName(ButtonName.back_button.toString())
                        .setDescription(UiAction.open_user_home_dashboard_screen.toString()));
                    }
                }
            }
        });
        // The back arrow is hidden under FitnessSummaryActivity.
        if (getActivity() instanceof FitnessSummaryActivity) {
            back.setVisibility(View.GONE);
        }
        Button next = (Button) view.findViewById(R.id.btn_next);
        if (hostContext != null) {
            next.setText(getString(R.string.save));
        } else {
            next.setText(getString(R.string.next));
        }
        next.setOnClickListener(this);
        if (hostContext != null) {
            if (hostContext instanceof FitnessGoalEditActivity) {
                next.setText(getString(R.string.next));
            }
        }
    }

    /**
     * Fills the goal options with step counts from 1000 to 25000 in steps of 1000.
     */
    private void populateGoalOptions() {
        goalValues = new ArrayList<>();
        for (int i = 1000; i <= 25000; i = i + 1000) {
            // Example: index 7 holds "8000", while a stored goal such as "7500" matches no entry.
            goalValues.add(String.valueOf(i));
        }
    }

    /**
     * Configures the wheel picker with the goal options and restores the last selection.
     */
    private void setupWheelPicker() {
        wheelPicker.setData(goalValues);
        wheelPicker.setAtmospheric(true);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setItemSpace(140);
        wheelPicker.setItemTextSize(90);
        boolean isBackPressed = fromSummary;
        // A saved position of -1 means none was stored, so the stored goal string is looked up
        // instead. For example, "8000" gives position 7, while a value not in the list gives -1,
        // which is passed on unchanged.
        int pos = Prefs.getStepItemPosition(getActivity());
        if (pos != -1) {
            wheelPicker.setSelectedItemPosition(pos);
        } else {
            wheelPicker.setSelectedItemPosition(goalValues.indexOf(goalStore.getStepGoal()));
        }
        wheelPicker.setCyclic(true);
        wheelPicker.setSelectedItemTextColor(ContextCompat.getColor(getActivity(), R.color.wheel_selected_text_color));
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // data is one of the goalValues strings. The position is saved at once, so the
                // wheel reopens at it even if the goal is never saved.
                selectedValue = (String) data;
                Prefs.saveStepItemPosition(getActivity(), position);
            }
        });
    }

    /**
     * Creates a goal on the server. It shows the saving dialog, builds the WALK/STEPS body with
     * targetedDays 1 and today's date, and queues it as a POST with this fragment as listener. It
     * then writes the goal to the local stores without waiting for the reply. A JSONException
     * while building the body shows a failure toast.
     */
    private void submitGoalRequest() {
        progressDialog = AppUtils.showProgressDialog(getActivity(), getString(R.string.msg_saving_goal));
        JSONObject reqJson = new JSONObject();
        try {
            String goal;
            // An empty selectedValue means the wheel was not scrolled, so the item under the
            // current position is used.
            if (AppUtils.isEmptyString(selectedValue)) {
                goal = (String) wheelPicker.getData().get(wheelPicker.getSelectedItemPosition());
            } else {
                goal = selectedValue;
            }
        reqJson.put("activityType", "WALK");
        reqJson.put("activityBaseUnit", "STEPS");
        reqJson.put("targetedDays", "1");
        reqJson.put("target", goal);
        String currentDate = AppUtils.formatIsoDate(new Date());
        // startDate falls back to an empty string when AppUtils.isEmptyString reports the
        // formatted date as empty.
        reqJson.put("startDate", AppUtils.isEmptyString(currentDate) ? "" : currentDate);

            // method 1: POST
            ApiRequest jsObjRequest = new ApiRequest(1, ApiClient.getInstance().buildUrl("fitness/goal"), reqJson, this, this);
            jsObjRequest.setTag(logTag);
            // add the request object to the queue to be executed
            ApiClient.getInstance().addRequest(jsObjRequest);
            // The local goal is stored as soon as the request is queued. A later failure only
            // clears the saved flag in onResponse or onErrorResponse, so these values keep the new
            // goal.
            goalStore.setStepGoal(goal);
            Prefs.saveStepGoal(getActivity(), goal);
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),EventBuilder.create().setScreenName(getScreenName())
                    .setUiElementName(ButtonName.next_button.toString())
                    .setDescription(UiAction.open_set_user_sleep_goal_screen.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            makeToast(getString(R.string.error_request_failed), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Classifies the host: at most one of hostContext and profileActivity is set here, and neither
     * is set for an activity other than the three checked.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FitnessSummaryActivity) {
            hostContext = (FitnessSummaryActivity) context;
        } else if (context instanceof FitnessGoalEditActivity) {
            hostContext = (FitnessGoalEditActivity) context;
        }else if(context instanceof UpdateProfileActivity){
            profileActivity=(UpdateProfileActivity)context;
        }
    }

    /**
     * Saves only when the watch state allows it. Under AUTHED it proceeds; under CONNECTED it
     * proceeds unless the device model is MEIZU, in which case the tap does nothing; any other
     * state shows the Bluetooth toast. State names are compared case-insensitively with the
     * ConnectState constants' names.
     */
    @Override
    public void onClick(View v) {
        DeviceModel model = DialogUtils.getDeviceType(hostContext);
        String state = DeviceServiceUtils.getConnectionStateName(WatchManager.getCachedInstance());
        if (state.equalsIgnoreCase(ConnectState.AUTHED.toString())) {
            String goal;
            if (AppUtils.isEmptyString(selectedValue)) {
                goal = (String) wheelPicker.getData().get(wheelPicker.getSelectedItemPosition());
            } else {
                goal = selectedValue;
            }
            // The target goes to the watch before the server call, e.g. "8000" becomes 8000, and
            // this happens whether or not the later request succeeds.
            WatchManager.getCachedInstance().setTargetStep(Integer.parseInt(goal));
            // Goal id 0 means no server goal is known, so a new one is POSTed; any other id is
            // updated with a PUT.
            if (Prefs.getFitnessGoalId(getActivity()) == 0) {
                submitGoalRequest();
            } else {
                updateGoal();
            }
        } else if (state.equalsIgnoreCase(ConnectState.CONNECTED.toString())) {
            if (model != DeviceModel.MEIZU) {
                String goal;
                if (AppUtils.isEmptyString(selectedValue)) {
                    goal = (String) wheelPicker.getData().get(wheelPicker.getSelectedItemPosition());
                } else {
                    goal = selectedValue;
                }
                WatchManager.getCachedInstance().setTargetStep(Integer.parseInt(goal));
                if (Prefs.getFitnessGoalId(getActivity()) == 0) {
                    submitGoalRequest();
                } else {
                    updateGoal();
                }
            }
        } else {
            makeToast(getString(R.string.ensure_bluetooth_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the existing server goal with a PUT to fitness/goal/<id>, sending the user id header
     * and the same body as submitGoalRequest. The reply is handled by the inline listeners below
     * rather than by the fragment's own onResponse, and no progress dialog is shown. Any exception
     * while building or queuing the request is swallowed, so nothing is sent and the user sees
     * nothing.
     */
    public void updateGoal() {
        HashMap<String, String> requestHeaders = new HashMap<String, String>();
        String userId = Prefs.getUserData(getActivity()).getId();
        requestHeaders.put("x-clove-user-id", userId);
        try {
            // Holds the chosen step goal string, picked the same way as in submitGoalRequest.
            String sleepGoalFloat;
            if (AppUtils.isEmptyString(selectedValue)) {
                sleepGoalFloat = (String) wheelPicker.getData().get(wheelPicker.getSelectedItemPosition());
            } else {
                sleepGoalFloat = selectedValue;
            }
            // Final copy so the anonymous response listener can capture it.
            final String goal = sleepGoalFloat;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activityType", "WALK");
            jsonObject.put("activityBaseUnit", "STEPS");
            jsonObject.put("targetedDays", "1");
            jsonObject.put("target", goal);
            String currentDate = AppUtils.formatIsoDate(new Date());
            jsonObject.put("startDate", AppUtils.isEmptyString(currentDate) ? "" : currentDate);

        // The id comes from Prefs, e.g. id 42 gives a URL ending in fitness/goal/42.
        goalId = Prefs.getFitnessGoalId(getActivity());
        String baseUrl = ApiClient.getInstance().buildUrlForPath("fitness/goal");
        baseUrl = baseUrl + "/" + goalId;

            // method 2: PUT
            ApiHeaderRequest headerRequest = new ApiHeaderRequest(2, baseUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response != null) {
                                    // Gson parsing is only used to reach the FitnessData payload;
                                    // the status check reads the raw JSON.
                                    ApiResponse apiResponse = gson.fromJson(response.toString(), new TypeToken<ApiResponse<FitnessData>>() {
                                    }.getType());
                                    // The status matches when it contains OK anywhere,
                                    // case-sensitively, unlike the case-insensitive equality used
                                    // for the POST reply.
                                    if (response.getString("status").contains("OK")) {
                                        FitnessData data = (FitnessData) apiResponse.getData();
                                        AppUtils.showToast(getActivity(), getString(R.string.goal_updated));
                                        // Here the local stores change only after the server
                                        // accepts the update, unlike the POST path, which writes
                                        // them before the reply.
                                        AppPreferences.getInstance(getActivity()).setStepGoal(goal);
                                        goalStore.setStepGoalUpdated(true);
                                       Prefs.saveStepGoal(getActivity(), goal);
                                        try {
                                            // Second push to the watch, this time through the
                                            // proxy and only when it reports AUTHED. Any exception
                                            // is printed, so the navigation below still runs.
                                            if (WatchManagerProxy.getConnectState().equals(ConnectState.AUTHED)) {
                                                CmdSenderProxy.setTargetStep(Integer.parseInt(goal));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Under FitnessSummaryActivity it steps back. Under
                                        // FitnessGoalEditActivity it posts StepsGoalUpdated and
                                        // finishes the host. With no hostContext it posts the
                                        // event and tells profileActivity the goal was saved.
                                        if (hostContext != null) {
                                            if (hostContext instanceof FitnessSummaryActivity) {
                                                ((FitnessSummaryActivity) hostContext).goBackStep();
                                                AppUtils.logEvent(LegacyEventType.kh_tap.toString(),EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.save_button.toString())
                                                        .setDescription(UiAction.update_step_goal.toString()));
                                            } else if (hostContext instanceof FitnessGoalEditActivity){
                                                EventBus.getDefault().post(new StepsGoalUpdated(goal));
                                                GoalSetupFragment.this.getActivity().finish();
                                                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.edit_step_goal_screen.toString())
                                                        .setUiElementName(ButtonName.save_button.toString())
                                                        .setDescription(UiAction.update_step_goal.toString()));
                                            }
                                        } else {
                                            EventBus.getDefault().post(new StepsGoalUpdated(goal));
                                            profileActivity.onStepGoalSaved();
                                        }
                                    } else {
                                        // A non-OK status shows the saving error; a null response
                                        // does nothing.
                                        GoalSetupFragment.this.makeToast(getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Classes are compared exactly, so subclasses of NoConnectionError
                                // or ServerError fall through to the generic message.
                                if ((error.getClass().equals(NoConnectionError.class))) {
                                    GoalSetupFragment.this.makeToast(getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();
                                } else if (error.getClass().equals(ServerError.class)) {
                                    GoalSetupFragment.this.makeToast(getString(R.string.error_server), Toast.LENGTH_LONG).show();
                                } else {
                                    GoalSetupFragment.this.makeToast(getString(R.string.error_something_wrong), Toast.LENGTH_LONG).show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, requestHeaders);
            headerRequest.setTag(logTag);
            // add the request object to the queue to be executed
            ApiClient.getInstance().addRequest(headerRequest);
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),EventBuilder.create().setScreenName(getScreenName())
                    .setUiElementName(ButtonName.next_button.toString())
                    .setDescription(UiAction.open_set_user_sleep_goal_screen.toString()));
        } catch (Exception e) {
        }

    }

    /**
     * Handles the POST reply from submitGoalRequest. Success requires a status equal, ignoring
     * case, to the R.string.success text; it marks the goal saved, shows the server's message and
     * navigates by host like updateGoal, but without posting the event. Any other status, or a
     * missing key that makes getString throw, shows the saving error.
     */
    @Override
    public void onResponse(JSONObject responseJson) {
        // A reply may arrive after the fragment is detached or while the host is finishing; in
        // that case all UI work but dismissing the dialog is skipped.
        AppUtils.dismissProgressDialog(progressDialog, getActivity());
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        } else {
            try {
                if (responseJson.getString("status").equalsIgnoreCase(getString(R.string.success))) {
                    Prefs.setStepGoalSaved(getActivity(), true);
                    makeToast(responseJson.getString("message"), Toast.LENGTH_SHORT).show();
                    if (hostContext != null) {
                        if (hostContext instanceof FitnessSummaryActivity) {
                            ((FitnessSummaryActivity) hostContext).goBackStep();
                        } else if (hostContext instanceof FitnessGoalEditActivity) {
                            getActivity().finish();
                        }
                    } else {
                        profileActivity.onStepGoalSaved();
                    }
                } else {
                    makeToast(getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
                    Prefs.setStepGoalSaved(getActivity(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                makeToast(getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Handles POST failures. After dismissing the dialog it marks the goal unsaved and shows the
     * raw response body as text, but only when hostContext is set, so under UpdateProfileActivity
     * nothing is shown. An error without a network response throws inside the try and is only
     * printed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.dismissProgressDialog(progressDialog, getActivity());
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        } else {
            if (hostContext != null && isAdded()) {
                try {
                    Prefs.setStepGoalSaved(getActivity(), false);
                    makeToast(new String(error.networkResponse.data), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Screen name used for this fragment's analytics events.
     */
    public String getScreenName() {
        return ScreenName.set_user_step_goal_screen.toString();
    }

    /**
     * Queues a GET for the user's WALK goals with a short retry policy. On an OK status it stores
     * the whole list, then takes the first entry whose activity type equals WALK, ignoring case,
     * and stores its id and the string form of its target; the break skips any later WALK entries.
     * A null reply shows a generic error toast, while network errors and parse exceptions are
     * ignored.
     */
    private void fetchCurrentGoal() {
        HashMap<String, String> requestHeaders = new HashMap<String, String>();
        String userId= Prefs.getUserId(getActivity());
        requestHeaders.put("x-clove-user-id",userId);
        try {
            String baseUrl = ApiClient.getInstance().buildUrlForPath("fitness/goal?activityTypes=WALK");

            // method 0: GET
            ApiHeaderRequest headerRequest = new ApiHeaderRequest(0, baseUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    ApiResponse apiResponse = gson.fromJson(response.toString(), new TypeToken<ApiResponse<ArrayList<FitnessData>>>() {
                                    }.getType());
                                    if (response.getString("status").contains("OK")) {
                                        fitnessGoals = (ArrayList<FitnessData>) apiResponse.getData();
                                        Prefs.saveFitnessGoalList(getActivity(), fitnessGoals);
                                        for (FitnessData data : fitnessGoals) {
                                            if (data.getActivityType().equalsIgnoreCase("WALK")) {
                                                goalId = data.getGoalIdValue();
                                                Prefs.saveFitnessGoalId(getActivity(), goalId);
                                                AppPreferences.getInstance(getActivity()).setStepGoal(String.valueOf(data.getTarget()));
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppUtils.showToast(getActivity(), getString(R.string.error_something_wrong));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, requestHeaders);
            headerRequest.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            // add the request object to the queue to be executed
            ApiClient.getInstance().addRequest(headerRequest);

        } catch (Exception e) {
        }


    }

}
