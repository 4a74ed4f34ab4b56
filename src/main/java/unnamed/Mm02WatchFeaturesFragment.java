/*
 * Walks the user through a fixed tutorial of watch features on one screen, changing the title,
 * image and text each time the bottom button is tapped. The current step is not kept in a field;
 * it is recognised by comparing the title's text, ignoring case, with seven localized strings that
 * onAttach loads from resources. The order runs features, about, activate, deactivate, secondary
 * time, low battery and battery, and a tap on the last step finishes the host activity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

public class Mm02WatchFeaturesFragment extends Fragment {

    /**
     * Step titles, empty until onAttach fills them; they double as the keys that identify each
     * tutorial step.
     */
    private String featuresText = "";
    private String aboutText = "";
    private String activateText = "";
    private String deactivateText = "";
    private String secondaryTimeText = "";
    private String lowBatteryText = "";
    private String batteryText = "";

    public Mm02WatchFeaturesFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is empty because the fragment takes no parameters.
     */
    public static Mm02WatchFeaturesFragment newInstance() {
        Mm02WatchFeaturesFragment fragment = new Mm02WatchFeaturesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_watch_featues_mm02, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        // Views are final locals so the listener's inner class can capture them; they are looked
        // up once per created view.
        final ImageView firstTutorialImage = (ImageView) view.findViewById(R.id.watchImageViewFirstTutorial);
        final ImageView commonImage = (ImageView) view.findViewById(R.id.watchImageViewCommon);
        final TextView titleText = (TextView) view.findViewById(R.id.titleTextView);
        final TextView middleText = (TextView) view.findViewById(R.id.middleTextView);
        final TextView bottomText = (TextView) view.findViewById(R.id.bottomTextView);
        Button bottomButton = (Button) view.findViewById(R.id.bottomButton);
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the step from the title on each tap, so the title view itself holds the
                // tutorial's position.
                showNextStep(titleText.getText().toString());
            }

            // The current title tells which tutorial step is shown; move on to the next one
            private void showNextStep(String stepName) {
                // The first step hides the common image and both text lines and shows the about
                // image and the scroll view.
                if (stepName.equalsIgnoreCase(featuresText)) {
                    titleText.setText(aboutText);
                    firstTutorialImage.setImageResource(R.drawable.mm02_about_watch_tutorial);
                    scrollView.setVisibility(View.VISIBLE);
                    commonImage.setVisibility(View.GONE);
                    middleText.setVisibility(View.GONE);
                    bottomText.setVisibility(View.GONE);
                } else if (stepName.equalsIgnoreCase(aboutText)) {
                    titleText.setText(activateText);
                    firstTutorialImage.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    middleText.setVisibility(View.VISIBLE);
                    bottomText.setVisibility(View.VISIBLE);
                    commonImage.setVisibility(View.VISIBLE);
                    commonImage.setImageResource(R.drawable.watch_features_bt_on_mm02);
                    middleText.setText(getResources().getString(R.string.bluetooth_connect));
                    bottomText.setText(getResources().getString(R.string.activate_watch_bt_desc_mm02));
                } else if (stepName.equalsIgnoreCase(activateText)) {
                    titleText.setText(deactivateText);
                    firstTutorialImage.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    commonImage.setImageResource(R.drawable.deactivate_watch_bt_mm02);
                    middleText.setText(getResources().getString(R.string.bluetooth_disconnect));
                    bottomText.setText(getResources().getString(R.string.deactivate_watch_bt_desc_mm02));
                } else if (stepName.equalsIgnoreCase(deactivateText)) {
                    titleText.setText(secondaryTimeText);
                    firstTutorialImage.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    commonImage.setImageResource(R.drawable.check_secondary_time_mm02);
                    middleText.setVisibility(View.GONE);
                    bottomText.setText(getResources().getString(R.string.check_secondary_time_desc_mm02));
                } else if (stepName.equalsIgnoreCase(secondaryTimeText)) {
                    titleText.setText(lowBatteryText);
                    firstTutorialImage.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    commonImage.setImageResource(R.drawable.check_low_battery_mm02);
                    middleText.setVisibility(View.GONE);
                    bottomText.setText(getResources().getString(R.string.check_low_battery_desc_mm02));
                } else if (stepName.equalsIgnoreCase(lowBatteryText)) {
                    titleText.setText(batteryText);
                    firstTutorialImage.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    commonImage.setImageResource(R.drawable.check_battery_percent_mm02);
                    middleText.setVisibility(View.GONE);
                    bottomText.setText(getResources().getString(R.string.check_battery_desc_battery_mm02));
                } else if (stepName.equalsIgnoreCase(batteryText)) {
                    // getActivity is null once the fragment is detached, and the tap is then
                    // ignored.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Resources are reachable once attached, and onAttach runs before onCreateView and
        // onViewCreated, so the titles are ready before the first tap can be handled.
        featuresText = getResources().getString(R.string.features);
        aboutText = getResources().getString(R.string.about_watch_mm02);
        activateText = getResources().getString(R.string.activate_watch_bt_mm02);
        deactivateText = getResources().getString(R.string.deactivate_watch_bt_mm02);
        secondaryTimeText = getResources().getString(R.string.check_secondary_time_mm02);
        lowBatteryText = getResources().getString(R.string.check_low_battery_mm02);
        batteryText = getResources().getString(R.string.check_battery_mm02);
    }
}
