/*
 * IntentService that fetches the user's fitness goals from the server and stores them in
 * preferences. On Android O and later, onCreate sets up a low-importance notification channel and
 * runs the service in the foreground. For each intent, onHandleIntent reads the stored user id and
 * queues a Volley request that carries the id in a header. The response listener later parses the
 * list with Gson and saves the walk goal id, the step and sleep targets, and the whole list. The
 * user id field is shared between the request setup and the header.
 */
package com.renvaria.android.titanconnected;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import lanvivel.commons.model.server.fitnessmodel.FitnessData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ActivityType;
import unnamed.ApiClient;
import unnamed.ApiHeaderRequest;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.LogUtil;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FitnessIntentService extends IntentService {
    private static final String TAG = "FitnessIntentService";
    /**
     * Set from preferences at the start of each handled intent and read when the request header is
     * built.
     */
    private String userId;

    @Override
    public void onCreate() {
        super.onCreate();

        // The channel and foreground notification are created in onCreate, so this happens once
        // per service instance rather than once per intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW makes the notification appear without sound.
            NotificationChannel channel = new NotificationChannel("id_notification_channel", getString(R.string.background_activity_fetching), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, "id_notification_channel")
                    .setContentTitle(getString(R.string.appName))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_c))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentText(getString(R.string.background_activity_fetching))
                    .setContentIntent(AppUtils.createDashboardIntent(this))
                    .setAutoCancel(true);

            // Notification id 1. Tapping the notification uses the content intent from
            // AppUtils.createDashboardIntent and then dismisses it, because of auto-cancel.
            startForeground(1, builder.build());
        }
    }

    public FitnessIntentService() {
        // IntentService uses TAG as the name of its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read again for every intent, so a change in the stored user takes effect on the next
        // run.
        userId = Prefs.getUserId(this);
        fetchFitnessGoals();
    }

    private void fetchFitnessGoals() {

        HashMap<String, String> header = new HashMap<>();
        header.put("x-clove-user-id", userId);

        try {

            // Only WALK goals are asked for in the query, though the loop below also stores SLEEP
            // entries if the server returns any.
            String path = "fitness/goal?activityTypes=WALK";
            String url = ApiClient.getInstance().buildUrlForPath(path);
            ApiHeaderRequest request = new ApiHeaderRequest(
                    0,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    // A TypeToken carries the full generic type, which Gson needs
                                    // to build a list of FitnessData rather than generic maps.
                                    ApiResponse<ArrayList<FitnessData>> response = new Gson().
                                            fromJson(jsonObject.toString(), new TypeToken<ApiResponse<ArrayList<FitnessData>>>() {
                                            }.getType());
                                    // Success is judged from the raw JSON status, not the parsed
                                    // object: any status that contains OK passes. A missing status
                                    // throws a JSONException that the catch below only prints.
                                    if (jsonObject.getString("status").contains("OK")) {
                                        ArrayList<FitnessData> fitnessData = response.getData();
                                        for (FitnessData fitness : fitnessData) {
                                            if (fitness.getActivityType().equalsIgnoreCase(ActivityType.WALK.toString())) {
                                                // The walk goal id is written to two preference
                                                // stores, and the target is saved as a string. If
                                                // several WALK entries arrive, the last one wins.
                                                PreferenceUtils.saveValue(FitnessIntentService.this, CloveCommonPreferenceKey.FITNESS_SAVED_GOAL_ID, fitness.getGoalIdValue());
                                                Prefs.saveFitnessGoalId(FitnessIntentService.this, fitness.getGoalIdValue());
                                                Prefs.saveStepGoal(FitnessIntentService.this, String.valueOf(fitness.getTarget()));

                                            }

                                            // A separate check, not an else: each entry is tested
                                            // against SLEEP too. With several SLEEP entries the
                                            // last target is the one kept.
                                            if (fitness.getActivityType().equalsIgnoreCase(ActivityType.SLEEP.toString())) {
                                                Prefs.saveSleepGoal(FitnessIntentService.this, String.valueOf(fitness.getTarget()));
                                            }

                                        }
                                        // The full list is stored after the loop, including
                                        // entries of other activity types.
                                        Prefs.saveFitnessGoalList(FitnessIntentService.this.getApplicationContext(), fitnessData);
                                        LogUtil.log(TAG, "Successful fetching fitness goal list");

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // A null body shows a toast, using the application context because
                                // the caller is a service.
                                AppUtils.showToast(FitnessIntentService.this.getApplicationContext(), getString(R.string.no_response_from_server));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors are only logged, and the goals already stored stay
                            // unchanged.
                            LogUtil.log(TAG, "volley Error : " + error.toString());
                        }
                    },
                    header);
            // After the retry policy is set the request is queued, and onHandleIntent returns
            // without waiting for the response.
            request.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(request);

        } catch (Exception e) {
            // Covers failures while building or queueing the request only. The response listeners
            // run later and handle their own errors.
            LogUtil.log(TAG, "Exception saving target set : " + e.toString());
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it works only as a started service.
        return null;
    }
}
