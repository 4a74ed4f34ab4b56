/*
 * Walks the user through a fixed sequence of watch-feature tutorial pages inside one layout,
 * swapping title, picture and message in place. onAttach loads the nine page titles from
 * resources, and onViewCreated binds the views and click listeners. Each tap on the bottom button
 * passes the title currently on screen to advanceTutorial, which finds that title among the loaded
 * ones and shows the following page, so the title text is the only record of progress. Tapping the
 * underlined skip text, or the button on the last page, finishes the host activity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

public class Ss01WatchFeaturesFragment  extends Fragment {
    private ScrollView scrollView;
    private ImageView firstTutorialImage;
    private ImageView commonImage;
    private Button bottomButton;
    private TextView titleText;
    private TextView bottomText;
    private TextView skipText;

    /**
     * Page titles stay empty until onAttach fills them from string resources, and advanceTutorial
     * compares the on-screen title against them.
     */
    private String featuresTitle = "";
    private String activityTrackerTitle = "";
    private String dayDateTitle = "";
    private String secondaryTimeZoneTitle = "";
    private String findYourPhoneTitle = "";
    private String linkLossTitle = "";
    private String sedentaryReminderTitle = "";
    private String callNotificationTitle = "";
    private String meetingReminderTitle = "";

    /**
     * The arguments bundle is empty because the fragment takes no parameters and reads everything
     * it needs from resources.
     */
    public static Ss01WatchFeaturesFragment newInstance() {
        Ss01WatchFeaturesFragment fragment = new Ss01WatchFeaturesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_watch_featues_ss01, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onAttach, so the title fields are already loaded by the time any click
        // listener can fire.
        initViews(view);
    }

    private void initViews(View view) {
        firstTutorialImage = (ImageView) view.findViewById(R.id.watchImageViewFirstTutorial);
        commonImage = (ImageView) view.findViewById(R.id.watchImageViewCommon);

        titleText = (TextView) view.findViewById(R.id.titleTextView);
        bottomText = (TextView) view.findViewById(R.id.bottomTextView);
        bottomButton = (Button) view.findViewById(R.id.bottomButton);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        skipText = (TextView) view.findViewById(R.id.skipTextView);
        // Wraps the skip label's text in an UnderlineSpan over its full length, from 0 to its
        // length with flags 0, so the label renders underlined.
        SpannableString content = new SpannableString(skipText.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, skipText.getText().toString().length(), 0);
        skipText.setText(content);

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers a tap that arrives after the fragment has been detached
                // from its activity.
                if(getActivity() != null) getActivity().finish();
            }
        });

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress is read back from the title view rather than kept in a counter, so the
                // next page depends only on which title is showing.
                advanceTutorial(titleText.getText().toString());
            }
        });
    }

    // Shows the tutorial page that follows the one with the given title; the last page finishes the activity.
    private void advanceTutorial(String currentTitle) {
        // Branches are tested in page order and the first case-insensitive match wins, so the nine
        // titles must differ when case is ignored. A title matching none leaves the screen
        // unchanged. For example, while the day/date title shows, the third branch matches and
        // moves on to the secondary time zone page.
        if (currentTitle.equalsIgnoreCase(featuresTitle)) {
            titleText.setText(activityTrackerTitle);
            // Hides the intro-only image and reveals the scroll view. This step is repeated in
            // every later branch, so the layout is in page mode whichever page is entered.
            firstTutorialImage.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            commonImage.setImageResource(R.drawable.activity_tracker_image_tutorial_ss01);
            bottomText.setText(getResources().getString(R.string.message_activity_tracker));
        } else if (currentTitle.equalsIgnoreCase(activityTrackerTitle)) {
            titleText.setText(dayDateTitle);
            firstTutorialImage.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            commonImage.setImageResource(R.drawable.day_date_image_tutorial_ss01);
            bottomText.setText(getResources().getString(R.string.message_day_date));
        } else if (currentTitle.equalsIgnoreCase(dayDateTitle)) {
            titleText.setText(secondaryTimeZoneTitle);
            firstTutorialImage.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            commonImage.setImageResource(R.drawable.secondary_time_zone_image_tutorial_ss01);
            bottomText.setText(getResources().getString(R.string.message_secondary_timezone));
        } else if (currentTitle.equalsIgnoreCase(secondaryTimeZoneTitle)) {
            titleText.setText(findYourPhoneTitle);
            firstTutorialImage.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            commonImage.setImageResource(R.drawable.find_your_phone_image_tutorial_ss01);
            bottomText.setText(getResources().getString(R.string.message_find_your_phone));
        } else if (currentTitle.equalsIgnoreCase(findYourPhoneTitle)) {
            titleText.setText(linkLossTitle);
            firstTutorialImage.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            commonImage.setImageResource(R.drawable.link_loss_image_tutorial_ss01);
            bottomText.setText(getResources().getString(R.string.message_link_loss));
        } else if (currentTitle.equalsIgnoreCase(linkLossTitle)) {
            titleText.setText(sedentaryReminderTitle);
            firstTutorialImage.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            commonImage.setImageResource(R.drawable.sedentary_reminder_image_tutorial_ss01);
            bottomText.setText(getResources().getString(R.string.message_sedentary_reminder));
        } else if (currentTitle.equalsIgnoreCase(sedentaryReminderTitle)) {
            titleText.setText(callNotificationTitle);
            firstTutorialImage.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            commonImage.setImageResource(R.drawable.call_notification_image_tutorial_ss01);
            bottomText.setText(getResources().getString(R.string.message_call_notification));
        } else if (currentTitle.equalsIgnoreCase(callNotificationTitle)) {
            titleText.setText(meetingReminderTitle);
            firstTutorialImage.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            commonImage.setImageResource(R.drawable.meeting_reminder_image_tutorial_ss01);
            bottomText.setText(getResources().getString(R.string.message_meeting_reminder));
            // On entering the final page, INVISIBLE hides the skip text but keeps its space so the
            // layout does not shift, and the button is relabelled with the done string.
            skipText.setVisibility(View.INVISIBLE);
            bottomButton.setText(getResources().getString(R.string.done));
        } else if (currentTitle.equalsIgnoreCase(meetingReminderTitle)) {
            // A tap while the final page is shown ends the tutorial by finishing the host
            // activity.
            if(getActivity() != null) getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Titles are loaded here because getResources needs the fragment attached to a context.
        // They must be set before advanceTutorial runs; otherwise every comparison is made against
        // empty strings and no page advances.
        featuresTitle = getResources().getString(R.string.title_features);
        activityTrackerTitle = getResources().getString(R.string.title_activity_tracker);
        dayDateTitle = getResources().getString(R.string.title_day_date);
        secondaryTimeZoneTitle = getResources().getString(R.string.title_secondary_time_zone);
        findYourPhoneTitle = getResources().getString(R.string.title_find_your_phone);
        linkLossTitle = getResources().getString(R.string.title_link_loss);
        sedentaryReminderTitle = getResources().getString(R.string.title_sedentary_reminder);
        callNotificationTitle = getResources().getString(R.string.title_call_notification);
        meetingReminderTitle = getResources().getString(R.string.title_meeting_reminder);
    }
}
