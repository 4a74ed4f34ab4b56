/*
 * A three-step welcome screen driven by one button. The current step is read from the title text;
 * each tap moves to the next title, image and subtitle, and the last step finishes the host
 * WatchFeaturesActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaria.android.titanconnected.ui.activities.WatchFeaturesActivity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Use the {@link WelcomeFlowFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WelcomeFlowFragment extends Fragment
{
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String argParam1;
	private String argParam2;
	/**
	 * Cast in onAttach, so any other host causes a ClassCastException. It is used for drawables
	 * and for finish.
	 */
	private WatchFeaturesActivity watchActivity;

	/**
	 * @return A new instance of fragment WelcomeFlowFragment.
	 */
	public static WelcomeFlowFragment newInstance()
	{
		WelcomeFlowFragment fragment = new WelcomeFlowFragment();
		// The arguments are an empty bundle, so getArguments is non-null but both params read as
		// null.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	public WelcomeFlowFragment()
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_welcome_flow, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	private void bindViews(View view)
	{
		final ImageView statusImage = (ImageView) view.findViewById(R.id.wff_statusImage);
		final TextView titleText = (TextView)view.findViewById(R.id.wff_titleText);
		final TextView subTitleText = (TextView)view.findViewById(R.id.wff_statusText);
		final Button actionButton = (Button) view.findViewById(R.id.wff_actionButton);
		// The steps run setup_your_watch, then you_are_almost_ready, then ready_to_goo, then
		// finish. Titles are compared to the localized strings ignoring case, and if the title
		// matches none of the three, a tap does nothing.
		actionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(titleText.getText().toString().equalsIgnoreCase(getString(R.string.setup_your_watch)))
				{
					// Clears the foreground image so that the new background drawable shows.
					statusImage.setImageDrawable(null);
					statusImage.setBackground(ContextCompat.getDrawable(watchActivity, R.drawable.welcome_getting_ready_bg));
					titleText.setText(getString(R.string.you_are_almost_ready));
					subTitleText.setText(getString(R.string.install_cove_watch_app));
				}
				else if(titleText.getText().toString().equalsIgnoreCase(getString(R.string.you_are_almost_ready)))
				{
					statusImage.setImageDrawable(null);
					statusImage.setBackground(ContextCompat.getDrawable(watchActivity, R.drawable.ic_watch_white_round));
					titleText.setText(getString(R.string.ready_to_goo));
					subTitleText.setText(getString(R.string.welcome_screen_9));
					// The button text changes only on entering the last step.
					actionButton.setText(getString(R.string.get_started_button_title));
				}
				else if(titleText.getText().toString().equalsIgnoreCase(getString(R.string.ready_to_goo)))
				{
					// On the last step the tap only finishes the host and sets no result.
					watchActivity.finish();
				}
			}
		});
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		watchActivity = (WatchFeaturesActivity) context;
	}
}
