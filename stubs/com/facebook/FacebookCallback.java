// Stand-in for the Facebook SDK's FacebookCallback (Facebook sign-in is not rebuilt here; see the README's
// Stand-ins): how a login ends.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
