/*
 * Uploads a profile as a multipart request: the JSON text under "registration" for new profiles or
 * "updation" for edits, plus an optional "profilePicture" file. uploadProfile picks the URL and
 * method from signUpType and Prefs, adds the auth and session headers, and queues the request with
 * a long retry policy. The request gets this object as its header callback. onSessionHeaders saves
 * any session id it receives, and the response listener copies a non-empty saved id into the
 * parsed user data. Success reaches SignUpValidationCallBacks after 500 ms; failures arrive at
 * once, with progress hidden.
 */
package lanvivel.commons.social.server;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.AppContext;
import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import org.apache.http.HttpEntity;
import unnamed.MultipartRequest;
import unnamed.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * This class is for handling signup
 */
public class SignUpService implements SignUpHeaderCallBack {

    private final String TAG = SignUpService.class.getSimpleName();

    private SignUpValidationCallBacks callBacks;

    private SignUpType signUpType = SignUpType.NEW_PROFILE;
    private File selFile;
    private String jsonString = "";
    private String sessionId;

    Context mContext;

    private final String mExistingUserId;

    public SignUpService(Context mContext, SignUpType signUpType, String jsonObj, String userId, File selFile, SignUpValidationCallBacks callBacks) {
        this.mContext = mContext;
        this.signUpType = signUpType;
        this.jsonString = jsonObj;
        this.selFile = selFile;
        this.callBacks = callBacks;
        this.mExistingUserId = userId;
    }

    /**
     * Three cases. An edit before signup is done POSTs to user/{id}/register/returning. An edit
     * after signup uses method 2, PUT in Volley, on users/{id}. A new profile POSTs to users.
     * Edits send the stored session id only when it is non-empty.
     */
    public void uploadProfile() {
        String url = "";
        Map<String, String> headers = new HashMap<String, String>();
        int requestMethod = 1;
        //put Request
        if (signUpType == SignUpType.EDIT_PROFILE) {
            if (!Prefs.isSignupDone(mContext)) {
                url = ApiClient.getInstance().buildUrl("user/" + mExistingUserId + "/register/returning");
            } else {
                url = ApiClient.getInstance().buildUrl("users/" + mExistingUserId);
                requestMethod = 2;
            }
            //Sending user sesisonCode if its not null
            String sessId = Prefs.getUserSessionId(AppContext.getAppContext());

            if (!AppUtils.isEmptyString(sessId)) {
                headers.put("x-clove-session-id", sessId);
            }

        } else {
            //Post
            url = ApiClient.getInstance().buildUrl("users");
            requestMethod = 1;
        }

        // The auth token header is added for every sign-up type.
        headers.put("x-clove-auth-token", Prefs.getAuthToken(mContext));


        MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBacks.showProgress(false);
                // Exact class match, so subclasses of these errors get the generic message.
                if (error.getClass().equals(NoConnectionError.class)) {
                    callBacks.onSignUpFailure(signUpType, mContext.getString(R.string.no_internet_message));
                } else if (error.getClass().equals(ServerError.class)) {
                    callBacks.onSignUpFailure(signUpType, mContext.getString(R.string.session_expired));
                } else {
                    callBacks.onSignUpFailure(signUpType, mContext.getString(R.string.unexpected_error));
                }

            }
        }, buildMultipartBody(selFile), this, headers,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response != null) {
                                Gson jsonSerializer = new Gson();
                                JsonReader jsonReader = new JsonReader(new StringReader(response));
                                jsonReader.setLenient(true);
                                JsonParser jsonTreeParser = new JsonParser();

                                final SignUpResponse data = jsonSerializer.fromJson(jsonTreeParser.parse(jsonReader), SignUpResponse.class);

                                // A session id captured from response headers replaces the code in
                                // the returned user data.
                                if (!AppUtils.isEmptyString(sessionId) && data.getData() != null) {
                                    data.getData().setCode(sessionId);
                                }

                                if (data.getStatus().contentEquals("OK")) {


                                    // The Handler binds to the looper of the thread delivering the
                                    // response. Progress is not hidden on this path, so that is
                                    // left to onSignUpSuccess.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBacks.onSignUpSuccess(signUpType, data);
                                        }
                                    }, 500);

                                } else {
                                    callBacks.showProgress(false);
                                    // Passes the server's own message, so the text shown depends
                                    // on the response body.
                                    callBacks.onSignUpFailure(signUpType, data.getMessage());
                                }

                            } else {
                                callBacks.showProgress(false);
                                callBacks.onSignUpFailure(signUpType, AppContext.getAppContext().getResources().getString(R.string.error_msg));

                            }
                        } catch (Exception e) {
                            callBacks.showProgress(false);
                            callBacks.onSignUpFailure(signUpType, AppContext.getAppContext().getResources().getString(R.string.error_msg));
                        }
                    }
                }, requestMethod);

        request.setRetryPolicy(ApiClient.LONG_RETRY_POLICY);
        ApiClient.getInstance().addRequest(request);
    }

    /**
     * Build Multipart RequestBody
     */
    private HttpEntity buildMultipartBody(File selFile) {

        MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();

        try {
            ContentType bodyContentType = ContentType.create("text/plain", "UTF-8");
            switch (signUpType) {
                case NEW_PROFILE:
                    multipartBuilder.addPart("registration", new StringBody(jsonString, bodyContentType));
                    break;

                case EDIT_PROFILE:
                    multipartBuilder.addPart("updation", new StringBody(jsonString, bodyContentType));
                    break;
            }

            if (selFile != null) {
                multipartBuilder.addPart("profilePicture", new FileBody(selFile));
            }

        } catch (Exception e) {
        }

        return multipartBuilder.build();
    }

    /**
     * Same rule as the device update service: the value for the session key, null included, is
     * saved whenever a non-null map arrives.
     */
    @Override
    public void onSessionHeaders(Map<String, String> headers) {
        if (headers != null) {
            sessionId = headers.get("x-clove-session-id");

            Prefs.saveUserSessionId(AppContext.getAppContext(), sessionId);
        }
    }

}
