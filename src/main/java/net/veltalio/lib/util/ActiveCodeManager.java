/*
 * Lazily created process-wide singleton that asks the API client for an activation code, parses
 * the JSON reply and keeps the Base64-decoded bytes for getActiveCode. The returned Observable
 * emits true once the bytes are stored, or false when the reply is not JSON or lacks
 * result.activecode. Until a request succeeds, getActiveCode returns null.
 */
package net.veltalio.lib.util;

import android.util.Base64;

import net.veltalio.baselib.http.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class ActiveCodeManager {

    private static final String TAG = "d";

    private static volatile ActiveCodeManager instance;

    private byte[] activeCode = null;
    private ApiClient client;

    private ActiveCodeManager() {
        client = ApiClient.getInstance();
    }

    public static ActiveCodeManager getInstance() {
        // This is double-checked locking. The volatile field lets the inner null check see a fully
        // built instance.
        if (instance == null) {
            synchronized (ActiveCodeManager.class) {
                if (instance == null) {
                    instance = new ActiveCodeManager();
                }
            }
        }
        return instance;
    }

    public Observable<Boolean> requestActiveCode(String url, int watchType) {

        return client.requestActiveCode(url, watchType).flatMap(new Func1() {
            public Observable<? extends Boolean> parseResponse(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    JSONObject resultObj = jsonObject.getJSONObject("result");
                    String activeCodeStr = resultObj.getString("activecode");
                    // A later successful request overwrites these bytes. A failed parse leaves the
                    // previous value in place.
                    activeCode = Base64.decode(activeCodeStr, Base64.DEFAULT);
                    return Observable.just(true);
                } catch (JSONException e) {
                    return Observable.just(false);
                }
            }

            // The untyped callback hands the response string to parseResponse.
            @Override
            public Object call(Object o) {
                return parseResponse((String) o);
            }
        });
    }

    public byte[] getActiveCode() {
        return activeCode;
    }
}
