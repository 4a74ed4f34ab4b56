/*
 * Loads the user's nominees from the server on each start, then caches the list in Prefs and posts
 * it on the event bus. An empty stored user id stops the service at once with START_NOT_STICKY.
 * Otherwise one GET to "<userId>/usernominees" runs with the short retry policy. A null reply and
 * a Volley error both go through handleNomineesError, which logs an API_ERROR event. Every path
 * ends in stopSelf.
 */
package lanvivel.commons.userdata;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import lanvivel.commons.model.server.MyNomineeModel;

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

public class MyNomineessRetrieveService extends Service {
    private static final String TAG = MyNomineessRetrieveService.class.getName();
    String userId;
    Gson gson = new Gson();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called first, ahead of the user-id check, so it runs on every start, including starts
        // that stop right away.
        AppUtils.startForegroundNotification(MyNomineessRetrieveService.this);
        userId = PreferenceUtils.getValue(getApplicationContext(), CloveCommonPreferenceKey.USER_ID, "");
        if (AppUtils.isEmptyString(userId)) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        fetchMyNominees();
        return Service.START_STICKY;
    }

    private void fetchMyNominees() {
        // Logs an API_CALL analytics event before the request is queued.
        AppUtils.ignoreCallback(AnalyticsEvent.API_CALL, "getNominees", "fetch_my_nominees", "service");
        String url = ApiClient.getInstance().buildUrl(userId + "/" + "usernominees");
        ApiRequest request = new ApiRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    handleNomineesResponse(response);
                } else
                    handleNomineesError("Server returned null as response");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "getNominees" + error.toString(), "fetch_my_nominees", "service");
                handleNomineesError("volley Error : " + error.toString());
            }
        });
        request.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
        ApiClient.getInstance().addRequest(request);
    }

    private void handleNomineesResponse(JSONObject response) {
        // The TypeToken carries the generic list type to Gson so each element becomes a
        // MyNomineeModel.
        ApiResponse<List<MyNomineeModel>> responseObj = gson.fromJson(response.toString(),
                new TypeToken<ApiResponse<List<MyNomineeModel>>>() {
                }.getType());
        ArrayList<MyNomineeModel> myNomineesModels = (ArrayList<MyNomineeModel>) responseObj.getData();
        // A null data field is replaced with an empty list, so the cache and subscribers get an
        // empty result instead of null.
        if (myNomineesModels == null)
            myNomineesModels = new ArrayList<>();
        Prefs.saveNominees(getApplicationContext(), myNomineesModels);
        // The bare list is posted rather than a container. EventBus matches by class, so
        // subscribers must take ArrayList or a supertype such as List.
        EventBus.getDefault().post(myNomineesModels);
        stopSelf();
    }

    private void handleNomineesError(String error) {
        AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "getNominees" + error.toString(), "fetch_my_nominees", "service");
        stopSelf();
    }
}
