package unnamed;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request to the app's server that carries who is asking: the signed-in user's id
 * (x-clove-user-id) and session (x-clove-session-id), when stored. Callers build no headers for
 * it, yet create and read that user's goals, logs and summary with it.
 */
public class ApiRequest extends JsonObjectRequest {

    public ApiRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return userHeaders();
    }

    static Map<String, String> userHeaders() {
        Map<String, String> headers = new HashMap<>();
        Context context = AppContext.getAppContext();
        if (context != null) {
            putStored(context, headers, "x-clove-user-id", CloveCommonPreferenceKey.USER_ID);
            putStored(context, headers, "x-clove-session-id", CloveCommonPreferenceKey.USER_SESSION_ID);
        }
        return headers;
    }

    private static void putStored(Context context, Map<String, String> headers, String header, CloveCommonPreferenceKey key) {
        String value = context.getSharedPreferences(key.getPrefFile().getFileName(), Context.MODE_PRIVATE)
                .getString(key.getKey(), "");
        if (value != null && !value.isEmpty()) {
            headers.put(header, value);
        }
    }
}
