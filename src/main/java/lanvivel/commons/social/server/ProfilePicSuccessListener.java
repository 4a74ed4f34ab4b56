package lanvivel.commons.social.server;

import java.io.StringReader;

import unnamed.AppController;
import unnamed.AppResources4;
import unnamed.JsonReader;
import unnamed.JsonSerializer;
import unnamed.JsonTreeParser;
import unnamed.ResponseListeners;

class ProfilePicSuccessListener implements ResponseListeners.SuccessListener<String> {
	UpdateProfilePicService owner;
	
	@Override
	public void onResponse(String response) {
		
		try{
			if (response != null) {
				JsonSerializer jsonSerializer = new JsonSerializer();
				JsonReader jsonReader = new JsonReader(new StringReader(response));
				jsonReader.setLenient(true);
				JsonTreeParser jsonTreeParser = new JsonTreeParser();

				SignUpResponse data = jsonSerializer.fromJson(jsonTreeParser.parse(jsonReader).getJsonElement(), SignUpResponse.class);

				if(data.getStatus().contentEquals("OK")) {
					owner.callBacks.onSuccess(owner.signUpType, data);
				} else {
					owner.callBacks.setLoading(false);
					owner.callBacks.onError(owner.signUpType, AppController.getInstance().getAppContext().getResources().getString(AppResources4.StringRes.no_internet_message));
				}

			} else {
				owner.callBacks.setLoading(false);
				owner.callBacks.onError(owner.signUpType, AppController.getInstance().getAppContext().getResources().getString(AppResources4.StringRes.no_internet_message));
			}
		} catch(Exception e) {
			owner.callBacks.setLoading(false);
			owner.callBacks.onError(owner.signUpType, AppController.getInstance().getAppContext().getResources().getString(AppResources4.StringRes.no_internet_message));
		}
	}
}
