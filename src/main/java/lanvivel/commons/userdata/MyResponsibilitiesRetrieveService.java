/*
 * Each start needs a stored user id; an empty one stops the service with START_NOT_STICKY. The
 * request is a POST whose JSON body carries the user id and the mobile number from the cached user
 * data. The reply is read as a NamedItems wrapper, and its items list is cached and posted. Bad
 * params, a null reply and a Volley error all go through one error handler.
 */
package lanvivel.commons.userdata;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import lanvivel.commons.model.server.MyResponsibilitiesContainer;
import lanvivel.commons.model.server.MyResponsibilitiesModel;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.AnalyticsEvent;
import unnamed.AppUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.NamedItems;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Asks the server for dependent users, caches them in Prefs and posts them on the event bus,
 * then stops on success or failure.
 */
public class MyResponsibilitiesRetrieveService extends Service {
    private static final String TAG = MyResponsibilitiesRetrieveService.class.getName();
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
        fetchMyResponsibilities();
        return Service.START_STICKY;
    }

    private void fetchMyResponsibilities() {
        // Any exception while building the params ends the run through the error handler before
        // any request is queued. That covers a JSONException from put and a failure to read the
        // stored user data or its mobile number.
        JSONObject params = new JSONObject();
        try{
            params.put("userId", userId);
            String mobileNo = Prefs.getUserData(MyResponsibilitiesRetrieveService.this).getMobileNumber();
            params.put("phoneNo", mobileNo);
        }catch (Exception e){
            handleResponsibilitiesError("request params error : " + e.toString());
            return;
        }
        String url = ApiClient.getInstance().buildUrl("getAllDependentCloveUser");
        // Method code 1 is POST in Volley's Request.Method, which is why the params object is sent
        // as the body.
        ApiRequest request = new ApiRequest(1, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    handleResponsibilitiesResponse(response);
                } else
                    handleResponsibilitiesError("Server returned null as response");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleResponsibilitiesError("volley Error : " + error.toString());
            }
        });
        // Uses the short retry policy, as the other retrieve services do.
        request.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
        ApiClient.getInstance().addRequest(request);
    }

    private void handleResponsibilitiesResponse(JSONObject response) {
        // The reply is parsed as a NamedItems wrapper, not ApiResponse, so the list comes from
        // getItems. The TypeToken keeps the MyResponsibilitiesModel element type.
        NamedItems<MyResponsibilitiesModel> responseObj = gson.fromJson(response.toString(),
                new TypeToken<NamedItems<MyResponsibilitiesModel>>() {
                }.getType());
        ArrayList<MyResponsibilitiesModel> responsibilitiesModels = (ArrayList<MyResponsibilitiesModel>)responseObj.getItems();
        // An absent items list becomes empty, so the cache is cleared and subscribers still
        // receive a non-null list.
        if (responsibilitiesModels == null)
            responsibilitiesModels = new ArrayList<>();
        Prefs.saveResponsibilities(getApplicationContext(), responsibilitiesModels);
        // Wrapped in MyResponsibilitiesContainer so EventBus subscribers receive it by that type.
        EventBus.getDefault().post(new MyResponsibilitiesContainer(responsibilitiesModels));
        stopSelf();
    }

    private void handleResponsibilitiesError(String error) {
        // Logs an API_ERROR analytics event with the error text appended, then stops the service.
        AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "getMyResponsiblities" + error.toString(), "fetch_my_invitess", "service");
        stopSelf();
    }
}
