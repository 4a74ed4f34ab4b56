/*
 * Volley error listener that hides progress on its owner's callbacks and reports a failure message
 * chosen by the error's exact class. There is one message for NoConnectionError, one for
 * ServerError and a generic one otherwise.
 */
package lanvivel.commons.social.server;

import com.renvaria.android.titanconnected.R;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

class ProfilePicErrorListener implements Response.ErrorListener {
	UpdateProfilePicService owner;
	
	@Override
	public void onErrorResponse(VolleyError error) {
		owner.callBacks.showProgress(false);
		// Matches by class equality, not instanceof, so subclasses get the generic message. owner
		// must be set before any error arrives.
		if(error.getClass().equals(NoConnectionError.class)) {
			owner.callBacks.onSignUpFailure(owner.signUpType, owner.mContext.getString(R.string.session_expired));
		} else if(error.getClass().equals(ServerError.class)){
			owner.callBacks.onSignUpFailure(owner.signUpType, owner.mContext.getString(R.string.no_internet_message));
		} else {
			owner.callBacks.onSignUpFailure(owner.signUpType, owner.mContext.getString(R.string.unexpected_error));
		}
	}
}
