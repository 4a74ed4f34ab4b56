/*
 * Offers Facebook, Google and email sign-up buttons and returns the choice to the host activity as
 * a result. For social sign-in, the overridden SocialLoginFragment callbacks handle the outcome:
 * cancel and error only set RESULT_CANCELED. On success, onSocialDataReceived logs which fields
 * arrived, saves them to Prefs, merges the non-empty ones into the stored UserDataModel, starts
 * the picture download and finishes the host with RESULT_OK. The email button stores login mode
 * "sign_up_mode_email" and finishes at once; ProfileSetupFragment reads that mode to skip the
 * social picture. A progress dialog is shown only for Google and is dismissed on every result and
 * in onStop.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.social.ui.SocialLoginFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class SocialSignUpFragment extends SocialLoginFragment implements View.OnClickListener
{
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String argParam1;
	private String argParam2;

	/**
	 * Set in onAttach and used as the Context for Prefs, dialogs and the result; any Activity is
	 * accepted.
	 */
	private Activity hostActivity;
	private ImageView facebookButton;
	private ImageView googlePlusButton;
	private Button emailButton;
	/**
	 * Assigned only when the Google button is tapped, so on other paths the dismiss calls receive
	 * whatever it last held, possibly null.
	 */
	private ProgressDialog progressDialog;
	private final String className = this.getClass().getSimpleName();
	private String socialName;
	private String socialBirthday;
	private String socialLink;
	private String socialGender;
	private String socialProfileImage;
	private String socialEmail;

	/**
	 * @return A new instance of fragment SocialSignUpFragment.
	 */
	public static SocialSignUpFragment newInstance()
	{
		SocialSignUpFragment fragment = new SocialSignUpFragment();
		return fragment;
	}

	public SocialSignUpFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			argParam1 = getArguments().getString(ARG_PARAM1);
			argParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public void onSocialDataReceived(Bundle data, int platform)
	{
		// Every key has a default of "", so missing fields become empty strings, not null.
		socialName = data.getString("social_Name","");
		socialBirthday = data.getString("social_birthDay","");
		socialLink = data.getString("social_socialLink","");
		socialGender = data.getString("social_gender","");
		socialEmail = data.getString("social_email","");
		socialProfileImage = data.getString("social_profileImage","");
		// Logs only whether each field is present, for example "Name: true, Dob: false, Gender:
		// true, Email: true", never the values.
		String userDataStr = "Name: "+ !AppUtils.isEmptyString(socialName)+", Dob: "+!AppUtils.isEmptyString(socialBirthday)+", Gender: "+!AppUtils.isEmptyString(socialGender)+", Email: "+!AppUtils.isEmptyString(socialEmail);
		// 10001 is the request code of the Google sign-in
		AppUtils.logEvent(LegacyEventType.kh_social_login_result.toString(), EventBuilder
				.create()
				.setScreenName(ScreenName.social_login_screen.toString())
				.setDescription((platform == 10001 ? UiAction.g_plus_user_data : UiAction.facebook_user_data).toString())
				.addParam(EventBuilder.ParamKey.kh_user_data.toString(),userDataStr));

		// These preferences are overwritten with every field, including empty ones.
		Prefs.saveUserProfileName(hostActivity,socialName);
		Prefs.saveUserGender(hostActivity,socialGender);
		Prefs.saveUserDob(hostActivity,socialBirthday);
		Prefs.setSocialLink(hostActivity,socialLink);
		Prefs.saveSocialProfilePicUrl(hostActivity,socialProfileImage);
		Prefs.saveUserEmail(hostActivity,socialEmail);

		// Unlike the preferences above, the stored record keeps its old value wherever the social
		// value is empty.
		UserDataModel userDataModel = Prefs.getUserData(hostActivity);
		if(userDataModel!=null)
		{
			if (!AppUtils.isEmptyString(socialName))
				userDataModel.setName(socialName);
			if (!AppUtils.isEmptyString(socialBirthday))
				userDataModel.setBirthDate(socialBirthday);
			if (!AppUtils.isEmptyString(socialLink))
				userDataModel.setSocialMediaDetails(socialLink);
			if (!AppUtils.isEmptyString(socialGender))
				userDataModel.setGender(socialGender);
			if (!AppUtils.isEmptyString(socialEmail))
				userDataModel.setEmailId(socialEmail);
			if (!AppUtils.isEmptyString(socialProfileImage))
				userDataModel.setDpUrl(socialProfileImage);
			Prefs.saveUserData(hostActivity, userDataModel);
		}

		// Writes the same "_profile_img.jpg" that ProfileSetupFragment uses and points selFile at
		// it. Loaded for the application, as finishing the screen below would cancel a screen's load.
		ImageLoader.loadBitmap(hostActivity.getApplicationContext(), socialProfileImage, new SimpleTarget<Bitmap>()
		{
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition)
			{
				String strFile = hostActivity.getFilesDir() + "/"
						+ "_profile_img.jpg";
				try
				{
					FileOutputStream fout = hostActivity.openFileOutput("_profile_img.jpg", Context.MODE_PRIVATE);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					try
					{
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fout);
						fout.flush();
					}
					finally
					{
						fout.close();
					}
					selFile = new File(hostActivity.getFilesDir() + "/" +"_profile_img.jpg");
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		// These lines run right after the download starts, not after it finishes, so the host
		// closes before the picture file is written.
		AppUtils.dismissProgressDialog(progressDialog, hostActivity);
		hostActivity.setResult(Activity.RESULT_OK);
		hostActivity.finish();
	}

	@Override
	public void onSignInCancelled()
	{
		AppUtils.dismissProgressDialog(progressDialog, hostActivity);
		// The result is set without finishing, so the user stays on this screen and can pick
		// another option.
		hostActivity.setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public void onSignInError(String errorMessage)
	{
		AppUtils.dismissProgressDialog(progressDialog, hostActivity);
		hostActivity.setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_social_sign_up, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	private void bindViews(View view)
	{
		facebookButton = (ImageView)view.findViewById(R.id.ssu_facebookButton);
		facebookButton.setOnClickListener(this);
		googlePlusButton = (ImageView)view.findViewById(R.id.ssu_googlePlusButton);
		googlePlusButton.setOnClickListener(this);
		emailButton = (Button)view.findViewById(R.id.ssu_emailButton);
		emailButton.setOnClickListener(this);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		hostActivity = (Activity)context;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onClick(View v)
	{
		// Compares ids against the bound views. Any other click, including the email button, falls
		// through to the last branch.
		if(v.getId() == facebookButton.getId())
		{
			AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder
					.create()
					.setScreenName(ScreenName.social_login_screen.toString())
					.setUiElementName(ButtonName.facebook_button.toString())
					.setDescription(UiAction.open_facebook_login_screen.toString()));
			loginWithFacebook();
		}
		else if(v.getId() == googlePlusButton.getId())
		{
			AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder
					.create()
					.setScreenName(ScreenName.social_login_screen.toString())
					.setUiElementName(ButtonName.google_button.toString())
					.setDescription(UiAction.open_google_plus_login_screen.toString()));
			// Only the Google path shows a progress dialog; the Facebook path shows none.
			progressDialog = AppUtils.showProgressDialog(hostActivity, getString(R.string.loading));
			startGoogleSignIn();
		}
		else
		{
			AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder
					.create()
					.setScreenName(ScreenName.social_login_screen.toString())
					.setUiElementName(ButtonName.email_button.toString())
					.setDescription(UiAction.open_profile_detail_screen.toString()));
			// ProfileSetupFragment checks this mode and skips the social picture download when it
			// is set.
			Prefs.saveLoginMode(hostActivity, "sign_up_mode_email");

			hostActivity.setResult(Activity.RESULT_OK);
			hostActivity.finish();
		}
	}
	/**
	 * Left empty, because the picture is fetched from its URL in onSocialDataReceived.
	 */
	@Override
	public void onProfileBitmapReady(Bitmap bitmap)
	{

	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Dismisses the dialog whenever the screen leaves the foreground, including when another
		// sign-in screen covers it.
		AppUtils.dismissProgressDialog(progressDialog, hostActivity);
	}
}
