package unnamed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A request for a path of the app's server (e.g. "deletepanicscenario/{code}/{userId}") whose
 * reply is read as text; like ApiRequest it carries the signed-in user's headers.
 */
public class StringApiRequest extends StringRequest {

    public StringApiRequest(int method, String path, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, ApiClient.getInstance().buildUrl(path), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return ApiRequest.userHeaders();
    }
}
