// Stand-in for the Facebook SDK's AccessToken (Facebook sign-in is not rebuilt here; see the README's
// Stand-ins): the token of a signed-in account; the graph request stand-in answers from the profile it
// carries.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
