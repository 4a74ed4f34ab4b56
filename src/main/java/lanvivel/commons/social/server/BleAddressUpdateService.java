/*
 * Sends a JSON device record to "iot/user/device" as a POST and reports the outcome through
 * IBleAddressUpdateCallback. The constructor parses the JSON text once. sendAddressUpdate then
 * queues the request on the shared ApiClient. The response listener maps status "OK" to onSuccess,
 * and any other status, a parse error or a network error to onFailure.
 */
package lanvivel.commons.social.server;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.AppContext;
import unnamed.AppUtils;
import unnamed.Prefs;
import com.android.volley.Response;
import com.android.volley.VolleyError;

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
            // Invalid JSON is printed and leaves jsonObj null, and that null is then used as the
            // request body.
            this.jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendAddressUpdate() {

        String url = "iot/user/device";

        Map<String, String> headers = new HashMap<String, String>();
        //Sending user sesisonCode if its not null
        String sessId = Prefs.getUserSessionId(AppContext.getAppContext());

        if (!AppUtils.isEmptyString(sessId)) {
            headers.put("x-clove-session-id", sessId);
        }

        ApiRequest request;
        //Post
        request = new ApiRequest(1, ApiClient.getInstance().buildUrl(url), jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject responseObj) {
                        boolean flag;
                        try {
                            String status;
                            // getString throws when "status" is missing, and the catch below turns
                            // that into onFailure.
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
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFailure();
            }
        });

        ApiClient.getInstance().addRequest(request);

    }


    /**
     * Stores whatever value the map holds for the session key, null included, whenever a non-null
     * map arrives.
     */
    @Override
    public void onSessionHeaders(Map<String, String> headers) {
        if (headers != null) {
            sessionId = headers.get("x-clove-session-id");
            Prefs.saveUserSessionId(AppContext.getAppContext(), sessionId);
        }
    }
}
