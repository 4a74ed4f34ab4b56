// Stand-in for the Facebook SDK's GraphRequest (Facebook sign-in is not rebuilt here; see the README's
// Stand-ins): a "me" request answers from the profile of the signed-in account that its token carries,
// with no server.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread with the fields named in the "fields" parameter (comma separated;
     * "id,name" when none is named) that the account holds.
     */
    public void executeAsync() {
        final JSONObject answer = new JSONObject();
        try {
            JSONObject profile = accessToken.profile;
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (profile.has(field.trim())) {
                    answer.put(field.trim(), profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, new GraphResponse());
            }
        });
    }
}
