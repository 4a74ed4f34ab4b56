/*
 * Fragment for the seconds-hand calibration step. It starts second timing through CmdSenderProxy
 * whenever its view is created and logs an open event on each start. On the next button it reports
 * 0 to the hosting CalibrationListener and then logs the tap. The host must implement
 * CalibrationListener, or attaching throws.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.veltalio.lib.util.CmdSenderProxy;

public class CalibrateSecondsFragment extends CloveBaseFragment {
    CalibrationListener listener;
    private String firstParam;
    private String secondParam;

    public CalibrateSecondsFragment() {
    }

    public static CalibrateSecondsFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle under param1 and param2 so they are kept when the fragment is
        // recreated; onCreate reads them back.
        CalibrateSecondsFragment fragment = new CalibrateSecondsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public String getScreenName() {
        return ScreenName.seconds_calibrate_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        CmdSenderProxy.startTimingSecond();
        // Second timing is started just before this inflation, on each view creation rather than
        // once per fragment instance.
        return inflater.inflate(R.layout.fragment_calibrate_seconds_hand, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a fixed 0 to the host first, then logs the tap with the next button and
                // minutes screen action.
                listener.onFragmentInteraction(0);
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                        EventBuilder.create()
                                .setScreenName(ScreenName.seconds_calibrate_screen.toString())
                                .setUiElementName(ButtonName.next_button.toString())
                                .setDescription(UiAction.open_minutes_calibrate_screen.toString())
                );
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every onStart, so coming back to the screen logs another open event.
        AppUtils.logEvent(LegacyEventType.kh_open.toString(),
                EventBuilder.create()
                        .setScreenName(getScreenName())
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host lacks CalibrationListener, so listener is
        // non-null after any attach that succeeds.
        if (context instanceof CalibrationListener) {
            listener = (CalibrationListener) context;
        } else {
            throw new RuntimeException("Activity must implement " +
                    "FragmentIneractionListner of the fragment");
        }
    }
}
