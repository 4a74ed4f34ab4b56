/*
 * Moves the four watch settings between the phone's Prefs store and the server. The upload path
 * reads the alarm, notification, idle-alert and dual-time parts, turns them into JSON with Gson
 * and POSTs them. The fetch path GETs the same endpoint, parses the reply into BandSettingsModel
 * and writes each present part back to Prefs. Both paths build their request in send(), which
 * attaches the user id header and queues the request on ApiClient's shared queue. Only a reply
 * whose status is "OK" sets the APP_USER_SETTINGS flag, in either direction.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import lanvivel.commons.model.server.BandSettingsModel;
import lanvivel.commons.model.server.ServerApiNames;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the watch settings (alarms, notifications, idle alert, second time zone) on the server:
 * each screen that changes one uploads them all, and a phone without them fetches them once.
 * Both go to app/user/setting for the signed-in user; the settings travel as
 * BandSettingsModel.DataBean.
 */
public final class BandSettingsManager {

    /**
     * Serves both as the log tag and as the Volley tag of every settings request.
     */
    private static final String TAG = "BandSettingsManager";

    private BandSettingsManager() {
    }

    /** POSTs the settings stored on the phone. */
    public static void uploadBandSettings(final Context context) {
        // The listener can run after the calling screen is gone, so it keeps the application
        // context rather than the caller's.
        final Context appContext = context.getApplicationContext();
        BandSettingsModel.DataBean settings = new BandSettingsModel.DataBean();
        // Gson leaves out null fields by default, so a part that Prefs returns as null is missing
        // from the body rather than sent as null.
        settings.setAlarm(Prefs.getAlarmInfo(appContext));
        settings.setNotification(Prefs.getNotificationInfo(appContext));
        settings.setSedentaryAlert(Prefs.getSedentaryInfo(appContext));
        settings.setDualTime(Prefs.getDualTimezone(appContext));
        JSONObject body;
        try {
            // The Gson string is parsed again because send() takes a JSONObject; if parsing
            // throws, the method returns and no request is made.
            body = new JSONObject(new Gson().toJson(settings));
        } catch (JSONException e) {
            LogUtil.log(TAG, "settings not serialisable: " + e);
            return;
        }
        send(appContext, Request.Method.POST, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A failed request or a non-"OK" status leaves the flag as it was.
                if (isOk(response)) {
                    PreferenceUtils.saveValue(appContext, CloveCommonPreferenceKey.APP_USER_SETTINGS, true);
                }
            }
        });
    }

    /** GETs the settings kept on the server and stores each part that is there. */
    public static void fetchBandSettings(final Context context) {
        final Context appContext = context.getApplicationContext();
        // A GET carries no body, so null is passed.
        send(appContext, Request.Method.GET, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isOk(response)) {
                    return;
                }
                // Gson leaves any field the reply lacks as null, which the checks below rely on.
                BandSettingsModel model = new Gson().fromJson(response.toString(), BandSettingsModel.class);
                BandSettingsModel.DataBean settings = model.getData();
                // When the reply has no data object, nothing is stored and the flag is not set.
                if (settings == null) {
                    return;
                }
                // Each part is saved only when the server sent it, so a part missing there keeps
                // the phone's current value.
                if (settings.getAlarm() != null) {
                    Prefs.saveAlarmInfo(appContext, settings.getAlarm());
                }
                if (settings.getNotification() != null) {
                    Prefs.saveNotificationInfo(appContext, settings.getNotification());
                }
                if (settings.getSedentaryAlert() != null) {
                    Prefs.saveSedentaryInfo(appContext, settings.getSedentaryAlert());
                }
                if (settings.getDualTime() != null) {
                    Prefs.saveDualTimezone(appContext, settings.getDualTime());
                }
                // The flag is set even when all four parts were null, as long as the data object
                // itself was present.
                PreferenceUtils.saveValue(appContext, CloveCommonPreferenceKey.APP_USER_SETTINGS, true);
            }
        });
    }

    /**
     * Both directions use the same API_SAVE_APP_SETTINGS URL, and only the method tells upload
     * from fetch.
     */
    private static void send(Context context, int method, JSONObject body, Response.Listener<JSONObject> listener) {
        Map<String, String> headers = new HashMap<>();
        // The user id goes in as Prefs returns it.
        headers.put("x-clove-user-id", Prefs.getUserId(context));
        ApiHeaderRequest request = new ApiHeaderRequest(method,
                ApiClient.getInstance().buildUrl(ServerApiNames.API_SAVE_APP_SETTINGS), body, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error is only logged: no retry is made and the flag is
                        // not touched.
                        LogUtil.log(TAG, "settings request failed: " + error);
                    }
                }, headers);
        // The tag lets the queue's cancelAll(TAG) drop every pending settings request at once.
        request.setTag(TAG);
        ApiClient.getInstance().addToRequestQueue(request);
    }

    private static boolean isOk(JSONObject response) {
        // optString gives "" when status is missing, so such a reply counts as failed. The match
        // is case-sensitive, so "ok" fails as well.
        return response != null && "OK".equals(response.optString("status"));
    }
}
