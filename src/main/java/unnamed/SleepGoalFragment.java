/*
 * Lets the user pick a sleep goal on a wheel of values from 4:00 to 12:00 in half-hour steps and
 * saves it to the server as a SLEEP goal measured in minutes. On view creation it requests
 * existing sleep goals, which stores the goal id and target in preferences, then builds the slots
 * and preselects the stored goal. A click checks the network and the watch connection state, then
 * creates a goal when the stored id is 0 or updates that id otherwise. After an OK reply the
 * target is stored locally and control returns to whichever host attached: goBackStep on
 * FitnessSummaryActivity or onSleepGoalSaved on UpdateProfileActivity.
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

import lanvivel.commons.model.server.fitnessmodel.FitnessData;

import com.aigestudio.wheelpicker.WheelPicker;
import com.renvaria.android.titanconnected.ui.activities.FitnessSummaryActivity;
import com.renvaria.android.titanconnected.ui.activities.UpdateProfileActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.veltalio.lib.util.ConnectState;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import android.support.v4.content.ContextCompat;

/**
 * The fragment is its own click listener for the save button and its own success and error
 * listener for the create request; update and load use anonymous listeners instead.
 */
public class SleepGoalFragment extends CloveBaseFragment implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {

    private static final String TAG = "ajv";
    private WheelPicker wheelPicker;
    private ArrayList<String> timeSlots;
    private Gson gson = new Gson();
    /**
     * Holds the minutes string from AppUtils.toTotalMinutes; it stays null until the wheel reports
     * a selection, and the save methods then compute it from the wheel's current item.
     */
    private String selectedTarget;
    private ArrayList<FitnessData> fitnessData;
    /**
     * onAttach sets exactly one of these two hosts and leaves the other null; the null check on
     * summaryActivity decides the button label and where a successful save returns.
     */
    private FitnessSummaryActivity summaryActivity;
    private UpdateProfileActivity profileActivity;
    /**
     * A stored id of 0 means no goal exists yet, which makes onClick create instead of update.
     */
    private int goalId;
    private ProgressDialog progressDialog;


    public static SleepGoalFragment newInstance() {
        return new SleepGoalFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs an open event under getScreenName each time the fragment starts, including returns
        // from the background.
        AppUtils.logEvent(LegacyEventType.kh_open.toString(), EventBuilder.create().setScreenName(getScreenName()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_goal, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // loadSleepGoals only queues a request, so its reply arrives later; the preselection in
        // setupWheelPicker reads preferences now and is not moved by that reply. buildTimeSlots
        // must run before setupWheelPicker, which uses the list.
        bindViews(view);
        loadSleepGoals();
        buildTimeSlots();
        setupWheelPicker();
    }

    private void bindViews(View view) {
        wheelPicker = (WheelPicker) view.findViewById(R.id.main_wheel_down);
        final ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Inside FitnessSummaryActivity the close icon is hidden; elsewhere it acts as Back.
        if (getActivity() instanceof FitnessSummaryActivity){
            close.setVisibility(View.GONE);
        }
        Button setSleepGoal= (Button) view.findViewById(R.id.btn_set);
        // onAttach runs before the view exists, so summaryActivity is already known here; both
        // labels lead to the same onClick save.
        if (summaryActivity!=null){
            setSleepGoal.setText(getString(R.string.skip));
        }
        else {
            setSleepGoal.setText(getString(R.string.save));
        }
        setSleepGoal.setOnClickListener(this);
    }

    private void buildTimeSlots() {
        timeSlots = new ArrayList<>();
        // For i from 4 to 11 both ":00" and ":30" are added, and 12 adds only "12:00", giving 17
        // entries: "4:00", "4:30", ..., "11:30", "12:00".
        for (int i = 4; i <= 12; i++) {
            if (i != 12) {
                timeSlots.add(String.valueOf(i) + ":00");
                timeSlots.add(String.valueOf(i) + ":30");
            } else {
                timeSlots.add(String.valueOf(i) + ":00");
            }
        }
    }

    private void setupWheelPicker() {
        wheelPicker.setData(timeSlots);
        wheelPicker.setAtmospheric(true);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setItemSpace(140);
        wheelPicker.setItemTextSize(90);
        // Position 4 is "6:00", the default when no stored goal matches a slot; with cyclic set,
        // scrolling past "12:00" wraps to "4:00".
        wheelPicker.setSelectedItemPosition(4);
        wheelPicker.setCyclic(true);
        wheelPicker.setSelectedItemTextColor(ContextCompat.getColor(getActivity(), R.color.date_color));
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The item is a slot string, e.g. "7:30" splits into "7" and "30" before
                // conversion to minutes.
                String toSplit = (String) data;
                String[] time = toSplit.split(":");
                selectedTarget = AppUtils.toTotalMinutes(time[0], time[1]);
            }
        });
        String s = AppPreferences.getInstance(getActivity()).getSleepGoalFormatted();
        if (s.contains(":")) {
            // Slots have no leading zero, so a stored "07:30" becomes "7:30". Text that matches no
            // slot keeps the 6:00 default.
            if (s.charAt(0)=='0'){
                s=s.substring(1,s.length());
            }
            if (timeSlots.indexOf(s) != -1) {
                wheelPicker.setSelectedItemPosition(timeSlots.indexOf(s));
            }
        }
    }

    private void createSleepGoal() {
        // Kept in a field so the async reply in onResponse or onErrorResponse can dismiss it.
        progressDialog = AppUtils.showProgressDialog(getActivity(), getString(R.string.creating_goal));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activityType", "SLEEP");
            jsonObject.put("activityBaseUnit", "MINUTES");
            jsonObject.put("targetedDays", "1");
            String time = (String) wheelPicker.getData().get(wheelPicker.getSelectedItemPosition());
            String[] timeSplit = time.split(":");
            // A value already set by the wheel listener wins; only when none was chosen is the
            // wheel's current item converted, e.g. the default "6:00".
            selectedTarget=AppUtils.isEmptyString(selectedTarget) ? AppUtils.toTotalMinutes(timeSplit[0], timeSplit[1]): selectedTarget;
            jsonObject.put("target", selectedTarget);
            String isoDate2 = AppUtils.formatIsoDate(new Date());
            // An empty formatted date is sent as an empty string rather than skipped.
            jsonObject.put("startDate", AppUtils.isEmptyString(isoDate2) ? "" : isoDate2);
            final String url = ApiClient.getInstance().buildUrl("fitness/goal");
            ApiRequest request;
            // Passing this twice routes the reply to this fragment's onResponse and
            // onErrorResponse.
            request = new ApiRequest(1,
                    url, jsonObject,
                    this, this);
            request.setTag(TAG);
            ApiClient.getInstance().addRequest(request);
            // The preference is written in onResponse, only after an OK reply.
        } catch (JSONException e) {
            e.printStackTrace();
            makeToast(getString(R.string.some_error_occurred), 0).show();
        }
    }


    @Override
    public void onResponse(JSONObject response) {
        // Dismissing before the attach check removes the dialog even when the fragment is gone and
        // the method returns early.
        AppUtils.dismissProgressDialog(progressDialog, getActivity());
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            String status = response.getString("status");
            // Status is compared case-insensitively with the localized ok string; any other status
            // clears the saved flag.
            if (status.equalsIgnoreCase(getString(R.string.ok))) {
                Prefs.setSleepGoalSaved(getActivity(), true);
                AppPreferences.getInstance(getActivity()).setSleepGoal(selectedTarget);
                makeToast(response.getString("message"), 0).show();
                if (summaryActivity!=null){
                    summaryActivity.goBackStep();
                }
                else {
                    profileActivity.onSleepGoalSaved();
                }
            } else {
                Prefs.setSleepGoalSaved(getActivity(), false);
                makeToast(getString(R.string.some_error_has_occurred_please_try_later), 0).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            makeToast(getString(R.string.some_error_has_occurred_please_try_later), 0).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        AppUtils.dismissProgressDialog(progressDialog, getActivity());
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            Prefs.setSleepGoalSaved(getActivity(), false);
            // Shows the server's error body as the toast; when there is no networkResponse the
            // read throws, and the catch shows the generic message instead.
            makeToast(new String(requestError.networkResponse.data), 0).show();

        } catch (Exception e) {
            e.printStackTrace();
            makeToast(R.string.some_error_has_occurred_please_try_later, 0).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that is not a FitnessSummaryActivity is cast to UpdateProfileActivity, so
        // another host type throws ClassCastException here.
        if (context instanceof FitnessSummaryActivity)
            summaryActivity = ((FitnessSummaryActivity) context);
        else profileActivity= ((UpdateProfileActivity) context);
    }

    @Override
    public void onClick(View v) {
        // Whichever host is set supplies the Context for the network check.
        Context activity = (summaryActivity == null ? profileActivity : summaryActivity);
        if (AppUtils.isNetworkAvailable(activity)) {
            DeviceModel caliberDevice = DialogUtils.getDeviceType(summaryActivity);
            String connectionState = DeviceServiceUtils.getConnectionStateName(WatchManager.getCachedInstance());
            // With the watch AUTHED any model may save; with only CONNECTED, just SS01 saves and
            // other models do nothing, with no toast.
            if (connectionState.equalsIgnoreCase(ConnectState.AUTHED.toString())) {
                if (Prefs.getSleepGoalId(getActivity()) == 0) {
                    createSleepGoal();
                } else {
                    updateSleepGoal();

                }
            } else if (connectionState.equalsIgnoreCase(ConnectState.CONNECTED.toString())) {
                if (caliberDevice == DeviceModel.SS01) {
                    if (Prefs.getSleepGoalId(getActivity()) == 0) {
                        createSleepGoal();
                    } else {
                        updateSleepGoal();
                    }
                }
            } else {
                // Any other connection state blocks saving and tells the user the device is
                // disconnected.
                makeToast(getString(R.string.device_disconnected), 0).show();
            }
        } else
            makeToast(getString(R.string.no_internet_connection), 0).show();
    }

    /**
     * Sends the goal for the id stored in Prefs, read at send time, with the user id header, e.g.
     * id 42 gives the path fitness/goal/42. Unlike createSleepGoal it shows no progress dialog.
     */
    public void updateSleepGoal() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", Prefs.getUserData(getActivity()).getId());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activityType", "SLEEP");
            jsonObject.put("activityBaseUnit", "MINUTES");
            jsonObject.put("targetedDays", "1");
            String time = (String) wheelPicker.getData().get(wheelPicker.getSelectedItemPosition());
            String[] timeSplit = time.split(":");
            selectedTarget=AppUtils.isEmptyString(selectedTarget) ? AppUtils.toTotalMinutes(timeSplit[0], timeSplit[1]): selectedTarget;
            jsonObject.put("target", selectedTarget);
            String isoDate2 = AppUtils.formatIsoDate(new Date());
            jsonObject.put("startDate", AppUtils.isEmptyString(isoDate2) ? "" : isoDate2);
            goalId = Prefs.getSleepGoalId(getActivity());
            String id = goalId + "";
            String url = ApiClient.getInstance().buildUrlForPath("fitness/goal") + "/" + id;
            ApiHeaderRequest request = new ApiHeaderRequest(2, url,
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            ApiResponse<FitnessData> res = gson.fromJson(response.toString(),
                                    new TypeToken<ApiResponse<FitnessData>>() {
                                    }.getType());
                            // Here the status must contain "OK" case-sensitively, unlike the
                            // case-insensitive check in onResponse.
                            String status = response.getString("status");
                            // Here the preference changes only after an OK reply, as in
                            // createSleepGoal.
                            if (status.contains("OK")) {
                                FitnessData data = res.getData();
                                AppUtils.showToast(getActivity(), getString(R.string.goal_updated));
                                AppPreferences.getInstance(getActivity()).setSleepGoal(selectedTarget);
                                if (summaryActivity!=null){
                                    summaryActivity.goBackStep();
                                }
                                else {
                                    profileActivity.onSleepGoalSaved();
                                }
                            } else {
                                makeToast(getString(R.string.some_error_has_occurred_please_try_later), 0).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are dropped with no message only when the fragment is detached.
                    if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        // Classes are compared exactly, so subclasses of NoConnectionError or
                        // ServerError fall through to the generic message.
                        if (error.getClass().equals(NoConnectionError.class)) {
                            makeToast(getString(R.string.network_error), 1).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            makeToast(getString(R.string.no_internet_connection), 1).show();
                        } else {
                            makeToast(getString(R.string.something_went_wrong), 1).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, headers);
            request.setTag(TAG);
            ApiClient.getInstance().addRequest(request);
        } catch (Exception e) {
        }

    }

    public String getScreenName() {
        return ScreenName.set_user_sleep_goal_screen.toString();
    }

    /**
     * Fetches sleep goals with a short retry policy and the user id header. On a status containing
     * "OK" it stores the whole list, then takes the first entry whose type is SLEEP,
     * case-insensitively, and stores its id and target. An empty list leaves the stored id
     * unchanged; request errors are ignored.
     */
    private void loadSleepGoals() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", Prefs.getUserId(getActivity()));
        try {
            String url = ApiClient.getInstance().buildUrlForPath("fitness/goal?activityTypes=SLEEP");
            ApiHeaderRequest request = new ApiHeaderRequest(0, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            ApiResponse<ArrayList<FitnessData>> res = gson.fromJson(response.toString(),
                                    new TypeToken<ApiResponse<ArrayList<FitnessData>>>() {
                                    }.getType());
                            String status = response.getString("status");
                            if (status.contains("OK")) {
                                ArrayList<FitnessData> data = res.getData();
                                Prefs.saveFitnessGoalList(getActivity(), data);
                                // Inside the loop below, the name fitnessData means each list
                                // element, not this field.
                                fitnessData = data;
                                for (FitnessData fitnessData : fitnessData) {
                                    if (fitnessData.getActivityType().equalsIgnoreCase("SLEEP")) {
                                        goalId = fitnessData.getGoalIdValue();
                                        Prefs.saveSleepGoalId(getActivity(), goalId);
                                        AppPreferences.getInstance(summaryActivity).setSleepGoal(String.valueOf(fitnessData.getTarget()));
                                        // Stopping at the first match keeps one id even if the
                                        // server returns several SLEEP goals.
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null reply is the only case here that tells the user something failed.
                        AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {
                }
            }, headers);
            request.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(request);
        } catch (Exception e) {
        }
    }


}
