package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

/**
 * The app's client for its own server: one Volley queue for every request, and the URLs of the
 * server's paths. The base URL is a setting: the string resource server_base_url, unless the
 * preference BASE_URL_KEY (file and key of that name, as PreferenceUtils.saveString writes it)
 * holds another. It is read when the client is built, so a change takes effect after reset().
 */
public class ApiClient {

    public static final String BASE_URL_KEY = "server_base_url";

    /** Fails fast: one try, 10 s. No retries, so one policy can serve every request. */
    public static final RetryPolicy SHORT_RETRY_POLICY = new DefaultRetryPolicy(10000, 0, 0f);

    /** For uploads (the profile picture): one try, 60 s. */
    public static final RetryPolicy LONG_RETRY_POLICY = new DefaultRetryPolicy(60000, 0, 0f);

    private static ApiClient instance;

    private final RequestQueue queue;
    private final String baseUrl;

    private ApiClient(Context context) {
        String url = context.getSharedPreferences(BASE_URL_KEY, Context.MODE_PRIVATE)
                .getString(BASE_URL_KEY, context.getString(R.string.server_base_url));
        baseUrl = url.endsWith("/") ? url : url + "/";
        queue = Volley.newRequestQueue(context);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(AppContext.getAppContext());
        }
        return instance;
    }

    /** Drops the client with its queue; the next getInstance() reads the settings again. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.queue.stop();
            instance = null;
        }
    }

    public void addRequest(Request<?> request) {
        queue.add(request);
    }

    public void addToRequestQueue(Request<?> request) {
        addRequest(request);
    }

    public void cancelAll(Object tag) {
        queue.cancelAll(tag);
    }

    /** The URL of a path of the server, e.g. "users/12" or "fitness/goal?activityTypes=WALK". */
    public String buildUrl(String path) {
        return baseUrl + path;
    }

    public String buildUrlForPath(String path) {
        return buildUrl(path);
    }

    public String getUrl(String path) {
        return buildUrl(path);
    }
}
