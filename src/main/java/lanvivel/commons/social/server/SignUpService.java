package lanvivel.commons.social.server;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.AppController;
import unnamed.AppResources4;
import unnamed.AppUtils;
import unnamed.ContentTypeSpec;
import unnamed.FilePart;
import unnamed.JsonReader;
import unnamed.JsonSerializer;
import unnamed.JsonTreeParser;
import unnamed.MultipartBody;
import unnamed.MultipartBuilder;
import unnamed.MultipartRequest;
import unnamed.NoConnectionError;
import unnamed.RequestError;
import unnamed.ResponseListeners;
import unnamed.ServerError;
import unnamed.TextPart;
import unnamed.UserPrefs;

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

    public void uploadProfile() {
        String url = "";
        Map<String, String> headers = new HashMap<String, String>();
        int requestMethod = 1;
        //put Request
        if (signUpType == SignUpType.EDIT_PROFILE) {
            if (!UserPrefs.isSignupDone(mContext)) {
                url = ApiClient.getInstance().buildUrl("user/" + mExistingUserId + "/register/returning");
            } else {
                url = ApiClient.getInstance().buildUrl("users/" + mExistingUserId);
                requestMethod = 2;
            }
            //Sending user sesisonCode if its not null
            String sessId = UserPrefs.getUserSessionId(AppController.getInstance().getAppContext());

            if (!AppUtils.isEmptyString(sessId)) {
                headers.put("x-clove-session-id", sessId);
            }

        } else {
            //Post
            url = ApiClient.getInstance().buildUrl("users");
            requestMethod = 1;
        }

        headers.put("x-clove-auth-token", UserPrefs.getAuthToken(mContext));


        MultipartRequest request = new MultipartRequest(url, new ResponseListeners.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                callBacks.setLoading(false);
                if (error.getClass().equals(NoConnectionError.class)) {
                    callBacks.onError(signUpType, mContext.getString(AppResources4.StringRes.session_expired));
                } else if (error.getClass().equals(ServerError.class)) {
                    callBacks.onError(signUpType, mContext.getString(AppResources4.StringRes.no_internet_message));
                } else {
                    callBacks.onError(signUpType, mContext.getString(AppResources4.StringRes.unexpected_error));
                }

            }
        }, buildMultipartBody(selFile), this, headers,
                new ResponseListeners.SuccessListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response != null) {
                                JsonSerializer jsonSerializer = new JsonSerializer();
                                JsonReader jsonReader = new JsonReader(new StringReader(response));
                                jsonReader.setLenient(true);
                                JsonTreeParser jsonTreeParser = new JsonTreeParser();

                                final SignUpResponse data = jsonSerializer.fromJson(jsonTreeParser.parse(jsonReader).getJsonElement(), SignUpResponse.class);

                                if (!AppUtils.isEmptyString(sessionId)) {
                                    data.getData().setCode(sessionId);
                                }

                                if (data.getStatus().contentEquals("OK")) {


                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBacks.onSuccess(signUpType, data);
                                        }
                                    }, 500);

                                } else {
                                    callBacks.setLoading(false);
                                    callBacks.onError(signUpType, data.getMessage());
                                }

                            } else {
                                callBacks.setLoading(false);
                                callBacks.onError(signUpType, AppController.getInstance().getAppContext().getResources().getString(AppResources4.StringRes.error_msg));

                            }
                        } catch (Exception e) {
                            callBacks.setLoading(false);
                            callBacks.onError(signUpType, AppController.getInstance().getAppContext().getResources().getString(AppResources4.StringRes.error_msg));
                        }
                    }
                }, requestMethod);

        request.setRetryPolicy(ApiClient.LONG_RETRY_POLICY);
        ApiClient.getInstance().addRequest(request);
    }

    /**
     * Build Multipart RequestBody
     */
    private MultipartBody buildMultipartBody(File selFile) {

        MultipartBuilder multipartBuilder = MultipartBuilder.create();

        try {
            ContentTypeSpec bodyContentType = ContentTypeSpec.create("text/plain", "UTF-8");
            switch (signUpType) {
                case NEW_PROFILE:
                    multipartBuilder.addPart("registration", new TextPart(jsonString, bodyContentType));
                    break;

                case EDIT_PROFILE:
                    multipartBuilder.addPart("updation", new TextPart(jsonString, bodyContentType));
                    break;
            }

            if (selFile != null) {
                multipartBuilder.addPart("profilePicture", new FilePart(selFile));
            }

        } catch (Exception e) {
        }

        return multipartBuilder.build();
    }

    @Override
    public void onSessionHeaders(Map<String, String> headers) {
        if (headers != null) {
            sessionId = headers.get("x-clove-session-id");

            UserPrefs.saveUserSessionId(AppController.getInstance().getAppContext(), sessionId);
        }
    }

}
