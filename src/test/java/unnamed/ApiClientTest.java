/*
 * Tests drive the app's request classes (ApiRequest, ApiHeaderRequest and MultipartRequest)
 * through ApiClient against a local AppServer, whose base URL is written into shared preferences
 * before ApiClient is reset. setUp starts a fresh server for every test, and tearDown resets the
 * client and stops that server. Requests go out through send, which queues them and idles the main
 * looper until the Reply listener holds a response or an error, or 15 seconds pass. The helpers
 * chain: requestCode yields the Base64 token that lookUp and register use, and register yields the
 * user id that the goal test sends as a header.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.model.server.fitnessmodel.FitnessData;
import lanvivel.commons.social.server.SignUpPayLoad;

import net.veltalio.lib.util.ActiveCodeManager;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.observers.TestSubscriber;
import server.AppServer;

/**
 * The app's requests, built as its screens build them, go through ApiClient to the server
 * stand-in that the base-URL setting points at. The screens themselves (PhoneValidationActivity-
 * Micromotor, GoalSetupFragment) are still out of the build, so their request code is followed here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    private static final String NUMBER = "9876543210";

    private Context context;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        server = AppServer.start();
        // The server's URL goes into a preferences file named by ApiClient.BASE_URL_KEY, under
        // that same key, and commit writes it synchronously before ApiClient.reset runs.
        context.getSharedPreferences(ApiClient.BASE_URL_KEY, Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, server.baseUrl()).commit();
        ApiClient.reset();
    }

    @After
    public void tearDown() {
        ApiClient.reset();
        server.stop();
    }

    /** PhoneValidationActivityMicromotor: code by SMS, then userbymobile with Base64 "number:code". */
    @Test
    public void phoneLookupFindsTheUserOnlyWithTheCodeSentBySms() throws Exception {
        // The token is the Base64 of "number:code", with the code taken from the server's SMS
        // record.
        String token = requestCode(NUMBER);

        // A number without a user answers ERROR: the screen goes on to social sign-in.
        assertEquals("ERROR", lookUp(token).response.getString("status"));

        String userId = register(NUMBER, token);
        // The anonymous TypeToken subclass keeps the generic type ApiResponse<UserDataModel> at
        // runtime, so Gson can fill in getData as a UserDataModel.
        ApiResponse<UserDataModel> user = new Gson().fromJson(lookUp(token).response.toString(),
                new TypeToken<ApiResponse<UserDataModel>>() {
                }.getType());
        assertEquals("OK", user.getStatus());
        assertEquals(userId, user.getData().getId());
        assertEquals(NUMBER, user.getData().getMobileNumber());
    }

    /** The screen's error branches: a wrong code is a ServerError with a body, no server a NoConnectionError. */
    @Test
    public void wrongCodeAndLostConnectionTakeTheScreensErrorPaths() throws Exception {
        requestCode(NUMBER);
        // "000000x" cannot match a sent code, and trim drops the line break that Base64.DEFAULT
        // appends.
        String wrong = Base64.encodeToString((NUMBER + ":000000x").getBytes("UTF-8"), Base64.DEFAULT).trim();

        Reply<JSONObject> invalid = lookUp(wrong);
        assertSame(ServerError.class, invalid.error.getClass());
        // For a ServerError, Volley keeps the error body in networkResponse.data; here it is JSON
        // carrying status ERROR.
        assertEquals("ERROR", new JSONObject(new String(invalid.error.networkResponse.data)).getString("status"));

        // Once the server is stopped, nothing answers at the base URL, so the same request fails
        // with no HTTP response at all.
        server.stop();
        assertSame(NoConnectionError.class, lookUp(wrong).error.getClass());
    }

    /** GoalSetupFragment: POST the new goal, read it back by fetchCurrentGoal's GET, then PUT a new target. */
    @Test
    public void savedStepGoalIsTheOneTheGoalListReturnsAndUpdates() throws Exception {
        String userId = register(NUMBER, requestCode(NUMBER));
        // What Prefs.saveUserData stores, and ApiRequest sends as the user's identity.
        context.getSharedPreferences(PreferenceFile.CLOVE_COMMON_APP.getFileName(), Context.MODE_PRIVATE).edit()
                .putString(CloveCommonPreferenceKey.USER_ID.getKey(), userId).commit();

        // Volley's method codes are used as numbers: 0 is GET, 1 is POST and 2 is PUT.
        Reply<JSONObject> saved = send(new Reply<JSONObject>(), r ->
                new ApiRequest(1, ApiClient.getInstance().buildUrl("fitness/goal"), goal("8000"), r, r));
        assertEquals("OK", saved.response.getString("status"));

        FitnessData walk = walkGoals(userId).get(0);
        assertEquals("WALK", walk.getActivityType());
        assertEquals(8000, walk.getTarget());

        Map<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", userId);
        // The PUT URL is the goal path with the id of the goal read back from the list appended.
        String url = ApiClient.getInstance().buildUrlForPath("fitness/goal") + "/" + walk.getGoalIdValue();
        send(new Reply<JSONObject>(), r -> new ApiHeaderRequest(2, url, goal("10000"), r, r, headers));
        assertEquals(10000, walkGoals(userId).get(0).getTarget());
        // The list still holds a single WALK goal after the PUT, so the update replaced the target
        // rather than adding a second goal.
        assertEquals(1, walkGoals(userId).size());
    }

    /** The watch library asks the server of the app's setting for an activation code; it is refused. */
    @Test
    public void watchActivationGoesToTheSettingsServerAndIsRefused() {
        TestSubscriber<Boolean> subscriber = new TestSubscriber<>();
        // The subscriber collects the Observable's events, and awaitTerminalEvent blocks for up to
        // 10 seconds waiting for completion or an error.
        ActiveCodeManager.getInstance().requestActiveCode("WA1000123", 2).subscribe(subscriber);
        subscriber.awaitTerminalEvent(10, TimeUnit.SECONDS);

        subscriber.assertNoValues();
        // The refusal arrives as an error whose message carries the HTTP status 403, and no value
        // is emitted before it.
        assertTrue(subscriber.getOnErrorEvents().get(0).getMessage().contains("403"));
        assertNull(ActiveCodeManager.getInstance().getActiveCode());
    }

    private String requestCode(String number) throws Exception {
        Reply<JSONObject> sent = send(new Reply<JSONObject>(), r ->
                new ApiRequest(0, ApiClient.getInstance().buildUrl("phoneNoVerification/" + number), null, r, r));
        // codeSentTo reads the code that the server recorded as sent by SMS for this number.
        String code = server.codeSentTo(number);
        assertNotNull(code);
        // The code must reach the phone only through SMS, never in the HTTP reply.
        assertFalse(sent.response.toString().contains(code));
        return Base64.encodeToString((number + ":" + code).getBytes("UTF-8"), Base64.DEFAULT).trim();
    }

    private Reply<JSONObject> lookUp(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-clove-auth-token", token);
        // The number travels in the path and the proof of the code in the x-clove-auth-token
        // header.
        String url = ApiClient.getInstance().buildUrl("userbymobile/" + NUMBER);
        return send(new Reply<JSONObject>(), r -> new ApiHeaderRequest(0, url, null, r, r, headers));
    }

    /** SignUpService.uploadProfile for a new profile: the multipart form, its session header handed on. */
    private String register(String number, String token) throws Exception {
        SignUpPayLoad payload = new SignUpPayLoad();
        payload.setName("Asha");
        payload.setMobileNumber(number);
        MultipartEntityBuilder form = MultipartEntityBuilder.create();
        // The registration part is the payload serialized to JSON and sent as UTF-8 text/plain.
        form.addPart("registration", new StringBody(new Gson().toJson(payload), ContentType.create("text/plain", "UTF-8")));
        Map<String, String> headers = new HashMap<>();
        headers.put("x-clove-auth-token", token);
        // A map is used because the header callback is a lambda, and lambdas cannot assign to a
        // local variable.
        Map<String, String> session = new HashMap<>();
        Reply<String> reply = send(new Reply<String>(), r -> new MultipartRequest(ApiClient.getInstance().buildUrl("users"),
                r, form.build(), h -> session.put("id", h.get("x-clove-session-id")), headers, r, 1));
        // This passes only if the callback ran and the reply carried a non-empty
        // x-clove-session-id header.
        assertFalse(session.get("id").isEmpty());
        JSONObject registered = new JSONObject(reply.response);
        assertEquals("OK", registered.getString("status"));
        return registered.getJSONObject("data").getString("id");
    }

    /**
     * The target is sent as a string, while FitnessData.getTarget reads it back as a number.
     */
    private static JSONObject goal(String target) throws Exception {
        JSONObject goal = new JSONObject();
        goal.put("activityType", "WALK");
        goal.put("activityBaseUnit", "STEPS");
        goal.put("targetedDays", "1");
        goal.put("target", target);
        goal.put("startDate", "2024-05-01");
        return goal;
    }

    private ArrayList<FitnessData> walkGoals(String userId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", userId);
        String url = ApiClient.getInstance().buildUrlForPath("fitness/goal?activityTypes=WALK");
        Reply<JSONObject> reply = send(new Reply<JSONObject>(), r -> new ApiHeaderRequest(0, url, null, r, r, headers));
        // The list reply is parsed the same way, with a TypeToken keeping ArrayList<FitnessData>
        // as the data type.
        ApiResponse<ArrayList<FitnessData>> goals = new Gson().fromJson(reply.response.toString(),
                new TypeToken<ApiResponse<ArrayList<FitnessData>>>() {
                }.getType());
        assertEquals("OK", goals.getStatus());
        return goals.getData();
    }

    /** Queues the request and runs the main looper, where Volley delivers, until the reply is in. */
    private static <T> Reply<T> send(Reply<T> reply, RequestFactory<T> factory) {
        try {
            // Building a request can throw checked exceptions; they become an AssertionError so
            // the test fails at this point.
            ApiClient.getInstance().addRequest(factory.create(reply));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // This is a wall-clock deadline of 15 seconds for the whole exchange.
        long end = System.currentTimeMillis() + 15000;
        while (!reply.done && System.currentTimeMillis() < end) {
            // Volley posts its deliveries to the main looper, which Robolectric runs only when it
            // is idled, so the listener is called from here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives Volley's network threads time to progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no reply", reply.done);
        return reply;
    }

    /**
     * Lets a lambda build the request with the Reply as both listeners and throw checked
     * exceptions.
     */
    private interface RequestFactory<T> {
        Request<?> create(Reply<T> reply) throws Exception;
    }

    /**
     * Serves as both Volley listeners; either callback sets done, and the field it does not fill
     * stays null.
     */
    private static final class Reply<T> implements Response.Listener<T>, Response.ErrorListener {
        T response;
        VolleyError error;
        boolean done;

        @Override
        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
            done = true;
        }
    }
}
