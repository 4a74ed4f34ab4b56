// Stand-in for the Facebook SDK's FacebookException (Facebook sign-in is not rebuilt here; see the README's
// Stand-ins): the error a failed login reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
