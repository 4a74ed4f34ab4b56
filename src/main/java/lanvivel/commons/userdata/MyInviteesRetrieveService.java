/*
 * Each start reads the stored user id. An empty id stops the service with START_NOT_STICKY, so no
 * request is made and the system does not restart it. Otherwise one GET to "<userId>/userinvitee"
 * runs. Its success path parses and publishes the list, while a null reply or a Volley error goes
 * through the shared error handler.
 */
package lanvivel.commons.userdata;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import lanvivel.commons.model.server.MyInviteesContainer;
import lanvivel.commons.model.server.MyInviteesModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.AnalyticsEvent;
import unnamed.AppUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Fetches the user's invitees on each start, caches them in Prefs and posts them on the event
 * bus, then stops on success or failure.
 */
public class MyInviteesRetrieveService extends Service {
    private static final String TAG = MyInviteesRetrieveService.class.getName();
    String userId;
    Gson gson = new Gson();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        userId = PreferenceUtils.getValue(getApplicationContext(), CloveCommonPreferenceKey.USER_ID, "");
        if (AppUtils.isEmptyString(userId)) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        fetchMyInvitees();
        return Service.START_STICKY;
    }

    private void fetchMyInvitees() {
        // Records an API_CALL analytics event through AppUtils.ignoreCallback before the request
        // is queued. An API_ERROR event follows on failure.
        AppUtils.ignoreCallback(AnalyticsEvent.API_CALL, "getMyInvitees", "fetch_my_invitess", "service");
        String url = ApiClient.getInstance().buildUrl(userId + "/" + "userinvitee");
        ApiRequest request = new ApiRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    handleInviteesResponse(response);
                } else
                    handleInviteesError("Server returned null as response");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "getMyInvitees" + error.toString(), "fetch_my_invitess", "service");
                handleInviteesError("volley Error : " + error.toString());
            }
        });
        // Uses the client's short retry policy, so a failure reaches the error handler after fewer
        // attempts.
        request.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
        ApiClient.getInstance().addRequest(request);
    }

    private void handleInviteesResponse(JSONObject response) {
        // The TypeToken keeps the full generic type, so Gson builds MyInviteesModel elements
        // instead of untyped maps despite erasure.
        ApiResponse<List<MyInviteesModel>> responseObj = gson.fromJson(response.toString(),
                new TypeToken<ApiResponse<List<MyInviteesModel>>>() {
                }.getType());
        ArrayList<MyInviteesModel> myInviteesModels = (ArrayList<MyInviteesModel>) responseObj.getData();
        // Missing data becomes an empty list, so the cache is overwritten with nothing and
        // subscribers receive an empty list rather than null.
        if (myInviteesModels == null)
            myInviteesModels = new ArrayList<>();
        Prefs.saveInvitees(getApplicationContext(), myInviteesModels);
        // The list is wrapped in a container type, so EventBus subscribers pick it out by that
        // class.
        EventBus.getDefault().post(new MyInviteesContainer(myInviteesModels));
        stopSelf();
    }

    private void handleInviteesError(String error) {
        AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "getMyInvitees" + error.toString(), "fetch_my_invitess", "service");
        stopSelf();
    }
}
