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
import unnamed.EventBusProvider;
import unnamed.JsonSerializer;
import unnamed.PreferenceKey2;
import unnamed.PreferenceUtils;
import unnamed.RequestError;
import unnamed.ResponseListeners;
import unnamed.TypeReference;
import unnamed.UserPrefs;

/**
 * Fetches the user's invitees on each start, caches them in UserPrefs and posts them on the event
 * bus, then stops on success or failure.
 */
public class MyInviteesRetrieveService extends Service {
    private static final String TAG = MyInviteesRetrieveService.class.getName();
    String userId;
    JsonSerializer gson = new JsonSerializer();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        userId = PreferenceUtils.getValue(getApplicationContext(), PreferenceKey2.USER_ID, "");
        AppUtils.isEmptyString(userId);
        fetchMyInvitees();
        return Service.START_STICKY;
    }

    private void fetchMyInvitees() {
        AppUtils.ignoreCallback(AnalyticsEvent.API_CALL, "getMyInvitees", "fetch_my_invitess", "service");
        String url = ApiClient.getInstance().buildUrl(userId + "/" + "userinvitee");
        ApiRequest request = new ApiRequest(0, url, null, new ResponseListeners.SuccessListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    handleInviteesResponse(response);
                } else
                    handleInviteesError("Server returned null as response");
            }
        }, new ResponseListeners.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "getMyInvitees" + error.toString(), "fetch_my_invitess", "service");
                handleInviteesError("volley Error : " + error.toString());
            }
        });
        // The short retry policy bounds how long a failing request keeps the service alive before
        // the error path calls stopSelf.
        request.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
        ApiClient.getInstance().addRequest(request);
    }

    private void handleInviteesResponse(JSONObject response) {
        ApiResponse<List<MyInviteesModel>> responseObj = gson.fromJson(response.toString(),
                new TypeReference<ApiResponse<List<MyInviteesModel>>>() {
                }.getType());
        // The cast requires the deserializer to produce an ArrayList.
        ArrayList<MyInviteesModel> myInviteesModels = (ArrayList<MyInviteesModel>) responseObj.getData();
        // A missing data field becomes an empty list, so the cache is overwritten and subscribers
        // receive [] instead of null.
        if (myInviteesModels == null)
            myInviteesModels = new ArrayList<>();
        UserPrefs.saveInvitees(getApplicationContext(), myInviteesModels);
        // Wrapping the list in MyInviteesContainer lets subscribers tell it apart from other lists
        // posted on the same bus.
        EventBusProvider.getInstance().getBus().post(new MyInviteesContainer(myInviteesModels));
        stopSelf();
    }

    private void handleInviteesError(String error) {
        AppUtils.ignoreCallback(AnalyticsEvent.API_ERROR, "getMyInvitees" + error.toString(), "fetch_my_invitess", "service");
        stopSelf();
    }
}
