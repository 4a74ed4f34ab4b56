/*
 * Walks the user through a fixed sequence of watch feature pages inside one layout, then finishes
 * the activity after the last page. The current page is not kept in a field. Instead, the bottom
 * button reads the title TextView, compares it ignoring case with six title strings loaded in
 * onAttach, and rewrites images, texts and visibility for the next page. The order is features,
 * about, activate, deactivate, secondary time, low battery, then finish. Because onAttach precedes
 * view creation, the titles are loaded before any click.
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

public class WatchFeaturesFragment extends Fragment {

    /**
     * These are filled in onAttach from string resources. advanceStep matches the visible title
     * against them, so the chain starts only if the layout's initial title equals one of them.
     */
    private String featuresTitle = "";
    private String aboutTitle = "";
    private String activateTitle = "";
    private String deactivateTitle = "";
    private String secondaryTimeTitle = "";
    private String lowBatteryTitle = "";

    /**
     * Creates an empty arguments bundle because the fragment takes no parameters.
     */
    public static WatchFeaturesFragment newInstance() {
        WatchFeaturesFragment fragment = new WatchFeaturesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public WatchFeaturesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_watch_featues_mm01, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click logic is set up once per view creation, so a re-created view gets fresh
        // listeners.
        bindViews(view);
    }

    private void bindViews(View view) {
        // The views are kept only as locals captured by the listener, and that listener holds the
        // current view's references.
        ImageView watchImageViewFirstTutorial = view.findViewById(R.id.watchImageViewFirstTutorial);
        ImageView watchImageViewCommon = view.findViewById(R.id.watchImageViewCommon);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        TextView middleTextView = view.findViewById(R.id.middleTextView);
        TextView bottomTextView = view.findViewById(R.id.bottomTextView);
        Button bottomButton = view.findViewById(R.id.bottomButton);
        ScrollView scrollView = view.findViewById(R.id.scrollView);


        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text on screen is the state: the page shown decides which page comes next.
                advanceStep(titleTextView.getText().toString());
            }

            private void advanceStep(String currentTitle) {

                // The checks run in order and the first match wins. If two title resources were
                // equal ignoring case, the later page could never be reached.
                if (currentTitle.equalsIgnoreCase(featuresTitle)) {
                    titleTextView.setText(aboutTitle);
                    watchImageViewFirstTutorial.setImageResource(R.drawable.mm01_about_watch_tutorial);
                    // The about page shows the tutorial image inside the scroll view and hides the
                    // common image and both texts.
                    scrollView.setVisibility(View.VISIBLE);
                    watchImageViewCommon.setVisibility(View.GONE);
                    middleTextView.setVisibility(View.GONE);
                    bottomTextView.setVisibility(View.GONE);
                } else if (currentTitle.equalsIgnoreCase(aboutTitle)) {
                    titleTextView.setText(activateTitle);
                    // From here on the tutorial image stays hidden, and each page is carried by
                    // the common image and the two texts.
                    watchImageViewFirstTutorial.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    middleTextView.setVisibility(View.VISIBLE);
                    bottomTextView.setVisibility(View.VISIBLE);
                    watchImageViewCommon.setVisibility(View.VISIBLE);
                    watchImageViewCommon.setImageResource(R.drawable.activate_watch_bt_mm01);
                    middleTextView.setText(getResources().getString(R.string.bluetooth_connect));
                    bottomTextView.setText(getResources().getString(R.string.activate_watch_bt_desc_mm01));
                } else if (currentTitle.equalsIgnoreCase(activateTitle)) {
                    // This page relies on the previous one having made the common image and texts
                    // visible, so only their content changes here.
                    titleTextView.setText(deactivateTitle);
                    watchImageViewFirstTutorial.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    watchImageViewCommon.setImageResource(R.drawable.deactivate_watch_bt_mm01);
                    middleTextView.setText(getResources().getString(R.string.bluetooth_disconnect));
                    bottomTextView.setText(getResources().getString(R.string.deactivate_watch_bt_desc_mm01));
                } else if (currentTitle.equalsIgnoreCase(deactivateTitle)) {
                    // The secondary time page hides the middle text and keeps only the bottom
                    // text; the low battery page does the same.
                    titleTextView.setText(secondaryTimeTitle);
                    watchImageViewFirstTutorial.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    watchImageViewCommon.setImageResource(R.drawable.check_secondary_time_mm01);
                    middleTextView.setVisibility(View.GONE);
                    bottomTextView.setText(getResources().getString(R.string.check_secondary_time_desc_mm01));
                } else if (currentTitle.equalsIgnoreCase(secondaryTimeTitle)) {
                    titleTextView.setText(lowBatteryTitle);
                    watchImageViewFirstTutorial.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    watchImageViewCommon.setImageResource(R.drawable.low_battery_mm01);
                    middleTextView.setVisibility(View.GONE);
                    bottomTextView.setText(getResources().getString(R.string.check_low_battery_desc_mm01));
                } else if (currentTitle.equalsIgnoreCase(lowBatteryTitle)) {
                    // After the low battery page the button closes the activity. If the title
                    // matches none of the six, a click changes nothing.
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getResources needs the fragment attached, which holds after super.onAttach. Reloading on
        // every attach picks up the current resource strings.
        featuresTitle = getResources().getString(R.string.features);
        aboutTitle = getResources().getString(R.string.about_watch_mm01);
        activateTitle = getResources().getString(R.string.activate_watch_bt_mm01);
        deactivateTitle = getResources().getString(R.string.deactivate_watch_bt_mm01);
        secondaryTimeTitle = getResources().getString(R.string.check_secondary_time_mm01);
        lowBatteryTitle = getResources().getString(R.string.check_low_battery_mm01);
    }
}
