// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in is not rebuilt here; see the README's
// Stand-ins). There is no Facebook: the login screen signs in the account that a run (a test or the start)
// sets with setAccount, a Graph API profile such as {"id", "first_name", "last_name", "email", ...}, and
// is cancelled when none is set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    /** The request code of the login screen's result. */
    static final int LOGIN_REQUEST_CODE = 64206;
    private static final String EXTRA_PROFILE = "com.facebook.login.profile";

    private static LoginManager instance;
    private static JSONObject account;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The account the login screen signs in; null makes every login a cancelled one. */
    public static void setAccount(JSONObject profile) {
        account = profile;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return true;
                }
                try {
                    JSONObject profile = new JSONObject(data.getStringExtra(EXTRA_PROFILE));
                    callback.onSuccess(new LoginResult(new AccessToken(profile)));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
                return true;
            }
        });
    }

    /** The stand-in keeps no token between logins, so there is nothing to clear. */
    public void logOut() {
    }

    /**
     * The login screen answers at once, on the main thread, with the account set for the run (or a
     * cancel); its result reaches the fragment's onActivityResult under the login request code.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = account == null ? null : new Intent().putExtra(EXTRA_PROFILE, account.toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(LOGIN_REQUEST_CODE,
                        data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
        });
    }
}
