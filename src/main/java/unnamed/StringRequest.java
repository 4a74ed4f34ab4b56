package unnamed;

import com.android.volley.Response;

import java.util.Map;

/**
 * A request to the app's server whose reply is text (the home screen banner's HTML), with the
 * headers its caller builds.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    private final Map<String, String> headers;

    public StringRequest(int method, String url, Map<String, String> headers, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
