package lanvivel.commons.social.server;

import unnamed.AppResources4;
import unnamed.NoConnectionError;
import unnamed.RequestError;
import unnamed.ResponseListeners;
import unnamed.ServerError;

class ProfilePicErrorListener implements ResponseListeners.ErrorListener {
	UpdateProfilePicService owner;
	
	@Override
	public void onErrorResponse(RequestError error) {
		owner.callBacks.setLoading(false);
		if(error.getClass().equals(NoConnectionError.class)) {
			owner.callBacks.onError(owner.signUpType, owner.mContext.getString(AppResources4.StringRes.session_expired));
		} else if(error.getClass().equals(ServerError.class)){
			owner.callBacks.onError(owner.signUpType, owner.mContext.getString(AppResources4.StringRes.no_internet_message));
		} else {
			owner.callBacks.onError(owner.signUpType, owner.mContext.getString(AppResources4.StringRes.unexpected_error));
		}
	}
}
