/*
 * Parses a string response leniently with Gson into SignUpResponse and forwards it to the owner's
 * callbacks. Status "OK" yields onSignUpSuccess with progress left as is. A null response, any
 * other status or any parse error hides progress and reports one fixed failure string.
 */
package lanvivel.commons.social.server;

import java.io.StringReader;

import unnamed.AppContext;
import com.renvaria.android.titanconnected.R;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.android.volley.Response;

class ProfilePicSuccessListener implements Response.Listener<String> {
	UpdateProfilePicService owner;
	
	@Override
	public void onResponse(String response) {
		
		try{
			if (response != null) {
				Gson jsonSerializer = new Gson();
				// A lenient JsonReader accepts loosely formed JSON that strict parsing would
				// reject.
				JsonReader jsonReader = new JsonReader(new StringReader(response));
				jsonReader.setLenient(true);
				JsonParser jsonTreeParser = new JsonParser();

				SignUpResponse data = jsonSerializer.fromJson(jsonTreeParser.parse(jsonReader), SignUpResponse.class);

				// A null status makes contentEquals throw, which lands in the catch and is
				// reported like a failure.
				if(data.getStatus().contentEquals("OK")) {
					owner.callBacks.onSignUpSuccess(owner.signUpType, data);
				} else {
					owner.callBacks.showProgress(false);
					owner.callBacks.onSignUpFailure(owner.signUpType, AppContext.getAppContext().getResources().getString(R.string.no_internet_message));
				}

			} else {
				owner.callBacks.showProgress(false);
				owner.callBacks.onSignUpFailure(owner.signUpType, AppContext.getAppContext().getResources().getString(R.string.no_internet_message));
			}
		} catch(Exception e) {
			owner.callBacks.showProgress(false);
			owner.callBacks.onSignUpFailure(owner.signUpType, AppContext.getAppContext().getResources().getString(R.string.no_internet_message));
		}
	}
}
