/*
 * Shows an information screen inside FitnessSummaryActivity; its only button asks the host to move
 * on with goBackStep and logs the tap.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvaria.android.titanconnected.ui.activities.FitnessSummaryActivity;

public class ShareInfoFragment extends CloveBaseFragment {

    private FitnessSummaryActivity activity;

    /**
     * Read by getInstance but assigned nowhere in this class, so while it stays null each call
     * returns a new fragment.
     */
    private static ShareInfoFragment instance;

    public static ShareInfoFragment getInstance() {
        if (instance == null) {
            return new ShareInfoFragment();
        }
        return instance;
    }


    public String getScreenName() {
        return ScreenName.share_info_screen.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logEvent(LegacyEventType.kh_open.toString(),
                EventBuilder.create().setScreenName(getScreenName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_info_micromotor, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is requested before the tap is logged.
                activity.goBackStep();
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                        EventBuilder.create()
                                .setScreenName(getScreenName())
                                .setUiElementName(ButtonName.ok_button.toString())
                                .setDescription(UiAction.open_set_user_height_screen.toString()));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Ties this fragment to FitnessSummaryActivity; attaching it to any other host throws
        // ClassCastException.
        activity = (FitnessSummaryActivity) context;
    }
}
