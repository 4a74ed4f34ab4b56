package lanvivel.commons.social.server;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.RequestError;
import unnamed.ResponseListeners;
import unnamed.UserPrefs;

public class BleAddressUpdateService implements SignUpHeaderCallBack{
    private final String TAG = BleAddressUpdateService.class.getSimpleName();

    private JSONObject jsonObj = null;
    private String jsonString = "";

    private String sessionId;

    Context mContext;

    private IBleAddressUpdateCallback callBack;

    public BleAddressUpdateService(Context mContext, String jsonObj, IBleAddressUpdateCallback callBack) {
        this.mContext = mContext;
        this.jsonString = jsonObj;
        this.callBack = callBack;
        try {
            this.jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendAddressUpdate() {

        String url = "iot/user/device";

        Map<String, String> headers = new HashMap<String, String>();
        //Sending user sesisonCode if its not null
        String sessId = UserPrefs.getUserSessionId(AppController.getInstance().getAppContext());

        if (!AppUtils.isEmptyString(sessId)) {
            headers.put("x-clove-session-id", sessId);
        }

        ApiRequest request;
        //Post
        request = new ApiRequest(1, ApiClient.getInstance().buildUrl(url), jsonObj,
                new ResponseListeners.SuccessListener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject responseObj) {
                        boolean flag;
                        try {
                            String status;
                            status = responseObj.getString("status");

                            if (status.equals("OK")) {
                                flag = true;
                            } else {
                                flag = false;
                            }

                            if (flag) {
                                callBack.onSuccess();
                            } else {
                                callBack.onFailure();
                            }
                        } catch (Exception e) {
                            callBack.onFailure();
                        }
                    }
                }, new ResponseListeners.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                callBack.onFailure();
            }
        });

        ApiClient.getInstance().addRequest(request);

    }


    @Override
    public void onSessionHeaders(Map<String, String> headers) {
        if (headers != null) {
            sessionId = headers.get("x-clove-session-id");
            UserPrefs.saveUserSessionId(AppController.getInstance().getAppContext(), sessionId);
        }
    }
}
