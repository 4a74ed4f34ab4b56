package unnamed;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request to the app's server with the headers its caller builds (x-clove-user-id,
 * x-clove-auth-token, ...), and only those.
 */
public class ApiHeaderRequest extends ApiRequest {

    private final Map<String, String> headers;

    public ApiHeaderRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, body, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
