// Stand-in for the Facebook SDK's LoginResult (Facebook sign-in is not rebuilt here; see the README's
// Stand-ins): what a successful login hands back.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
