/*
 * Holds the context, callbacks and sign-up type that the profile picture listeners read through
 * their owner field, plus upload inputs; it declares no methods.
 */
package lanvivel.commons.social.server;

import android.content.Context;

import java.io.File;

public class UpdateProfilePicService {
	
	private String TAG = UpdateProfilePicService.class.getSimpleName();

	
    private String jsonString = "";
	private String mExistingUserId;
	private File selFile;
	Context mContext;
	SignUpValidationCallBacks callBacks;
	
	SignUpType signUpType;
	

}
