/*
 * Runs as a foreground service that refreshes fitness buddy data from the server through a fixed
 * chain of three GET requests: accepted WALK goals, then pending buddy requests, then the buddy
 * list. Each step starts the next from both its success and its error listener, so one failed call
 * does not stop the rest. The last step calls stopSelf after a response or an error. Results are
 * saved through Prefs, and the goals and the buddy list are also posted on the default EventBus.
 * Every request carries the stored user id as a header, and the callbacks share the userId and
 * clovers fields.
 */
package com.renvaria.android.titanconnected.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import lanvivel.commons.model.server.fitnessmodel.FitnessAcceptedCloversGoalData;
import lanvivel.commons.model.server.fitnessmodel.FitnessCloverData;
import lanvivel.commons.model.server.fitnessmodel.FitnessCloversRequestLogsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiHeaderRequest;
import unnamed.ApiResponse;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsManager;
import unnamed.AppUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.EventPayload;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

public class FitnessCloversRetrieveService extends Service {
    private static final String className = FitnessCloversRetrieveService.class.getName();
    Gson jsonParser = new Gson();
    String userId;
    /**
     * Holds the last buddy requests parsed in fetchBuddyRequests, the only place it is assigned.
     */
    ArrayList<FitnessCloverData> clovers;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.startForegroundNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.startForegroundNotification(this);
        // The user id is read again on each start command and goes into the header of all three
        // requests; an unset value becomes an empty string.
        userId = PreferenceUtils.getValue(getApplicationContext(), CloveCommonPreferenceKey.USER_ID, "");
        AppUtils.isEmptyString(String.valueOf(userId));
        fetchAcceptedGoals();
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onStartCommand again and restarts the whole fetch chain.
        return START_STICKY;
    }

    private void fetchAcceptedGoals() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-clove-user-id", userId);

        try {
            // Only WALK goals are requested, and the sort below relies on that when it reads
            // getGoal("WALK").
            String urlExtension = "fitness/buddy/goal" + "?activityTypes=WALK";

            String requestUrl = ApiClient.getInstance().buildUrlForPath(urlExtension);

            // Method 0 matches Volley's Request.Method.GET.
            ApiHeaderRequest acceptedRequests = new ApiHeaderRequest(0,
                    requestUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    FitnessAcceptedCloversGoalData fitnessAcceptedCloversData = jsonParser
                            .fromJson(response.toString(), FitnessAcceptedCloversGoalData.class);

                    // Goals are saved and posted only when the status is OK, but the chain moves
                    // on to the buddy requests either way.
                    if (fitnessAcceptedCloversData.getStatus().contentEquals("OK")) {
                        ArrayList<FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean> acceptedBuddies = new ArrayList<>();
                        // Copying the goals into a new list lets them be sorted and then set back
                        // on the response data before it is saved.
                        acceptedBuddies.addAll(fitnessAcceptedCloversData.getData().getBuddiesGoals());

                        if (!AppUtils.isEmptyList(acceptedBuddies)) {
                            {
                                // Sorted by each buddy's WALK goal progress, highest first,
                                // because o2 is compared to o1.
                                Collections.sort(acceptedBuddies, new Comparator<FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean>() {
                                    @Override
                                    public int compare(FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean o1, FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean o2) {
                                        // E.g. o1 with progress 40 and o2 with progress 75 give
                                        // compareTo(75, 40) > 0, so the 75 entry sorts ahead.
                                        return Integer.valueOf(o2.getGoal("WALK")
                                                .getProgress()).compareTo(o1.getGoal("WALK").getProgress());
                                    }
                                });


                            }
                        }

                        // The sorted list replaces the original, so the saved data and the posted
                        // event both keep that order.
                        fitnessAcceptedCloversData.getData().setBuddiesGoals(acceptedBuddies);

                        Prefs.saveAcceptedCloversGoal(getApplicationContext(), fitnessAcceptedCloversData);


                        // notify message received
                        EventBus.getDefault().post(fitnessAcceptedCloversData);
                    }
                    // This call comes after the status check, so the next request runs even when
                    // the status is not OK.
                    fetchBuddyRequests();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error.getClass().equals(NoConnectionError.class)) {

                    } else if (error.getClass().equals(ServerError.class)) {

                    }
                    // On error the chain continues first, and then the error is logged.
                    fetchBuddyRequests();
                    //Track API Error Event
                    trackError(AnalyticsEvent.API_ERROR, "Fetching Accepted Clovers Goal");
                }


            }, headers);

            acceptedRequests.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(acceptedRequests);
        } catch (Exception e) {

        }
    }

    private void fetchBuddyRequests() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-clove-user-id", userId);
        try {
            String urlExtension = "fitness/buddy/request";

            String requestUrl = ApiClient.getInstance().buildUrlForPath(urlExtension);

            ApiHeaderRequest buddyRequests = new ApiHeaderRequest(0,
                    requestUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // fetchBuddies starts before this response is parsed, so the final request
                    // runs even if parsing fails or the status is not OK.
                    fetchBuddies();


                    ApiResponse<FitnessCloversRequestLogsData> requestsDataResponse = jsonParser.fromJson(
                            response.toString(),
                            new TypeToken<ApiResponse<FitnessCloversRequestLogsData>>() {
                            }.getType());

                    if (requestsDataResponse.getStatus().contentEquals("OK")) { // success
                        // The requests list is kept in the clovers field as well as saved; unlike
                        // the other two steps, this step posts nothing on the EventBus.
                        clovers = requestsDataResponse.getData().getBuddyRequests();
                        Prefs.saveFitnessClovers(getApplicationContext(), clovers);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error.getClass().equals(NoConnectionError.class)) {

                    } else if (error.getClass().equals(ServerError.class)) {

                    }
                    fetchBuddies();
                    //Track API Error Event
                    trackError(AnalyticsEvent.API_ERROR, "Manage Clovers List");
                }


            }, headers);

            buddyRequests.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(buddyRequests);
        } catch (Exception e) {

        }
    }


    private void fetchBuddies() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-clove-user-id", userId);

        try {

            String urlExtension = "fitness/buddy";

            String requestUrl = ApiClient.getInstance().buildUrlForPath(urlExtension);

            ApiHeaderRequest acceptedRequests = new ApiHeaderRequest(0,
                    requestUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {


                    ApiResponse<FitnessCloversRequestLogsData> fitnessClovers = jsonParser.fromJson(response.toString(),
                            new TypeToken<ApiResponse<FitnessCloversRequestLogsData>>(){}.getType());

                    if (fitnessClovers.getStatus().contentEquals("OK")) { // success
                        // The buddy list is saved and then posted as the list object itself, so
                        // EventBus subscribers receive it by its list type.
                        Prefs.saveAcceptedFitnessClovers(getApplicationContext(), fitnessClovers.getData().getFitnessBuddies());

                        // notify message received
                        EventBus.getDefault().post(fitnessClovers.getData().getFitnessBuddies());
                    }
                    // Last step of the chain: the service stops itself after an OK or a non-OK
                    // response.
                    stopSelf();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error.getClass().equals(NoConnectionError.class)) {

                    } else if (error.getClass().equals(ServerError.class)) {
                    }
                    //Track API Error Event
                    trackError(AnalyticsEvent.API_ERROR, "Fetching Accepted Clovers");
                    // stopSelf on error as well, so the service does not keep running after a
                    // failed last request.
                    stopSelf();
                }


            }, headers);

            acceptedRequests.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(acceptedRequests);

        } catch (Exception e) {

        }
    }

    /**
     * Log event with error
     *
     * @param event
     * @param screen
     */
    void trackError(AnalyticsEvent event, String screen) {
        // Each error is logged as an analytics event with the given screen text and this service's
        // fixed origin strings; an exception from the analytics call is caught here.
        try {
            AnalyticsManager.getInstance().getAnalytics().logEvent(event.getEventName(),
                    new EventPayload(screen, "background_manage_fitness_clovers", "service").getBundle());
        } catch (Exception e) {
        }
    }
}
