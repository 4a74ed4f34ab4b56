/*
 * Fragment for the hour calibration step. When its view is created it starts minute timing through
 * CmdSenderProxy, binds an AnalogClockAdjustViewHours picker and registers itself for hand
 * changes. Each hand change swaps the label and guide text between the hour and minute hand
 * strings. The done button sends the picker's hour to the host CalibrationListener and logs the
 * tap. The listener is bound in onAttach and cleared in onDetach, and an open event is logged on
 * each start.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.meizuapp.ui.compundviews.AnalogClockAdjustViewHours;

import net.veltalio.lib.util.CmdSenderProxy;

public class MeizuCalibrateHoursFragment extends CloveBaseFragment implements AnalogClockAdjustViewHours.HandChangeListener {

    AnalogClockAdjustViewHours analogClock;
    Button doneButton;
    TextView handTypeView;
    TextView calibrationDescView;
    private String firstParam;
    private String secondParam;
    private CalibrationListener listener;

    public MeizuCalibrateHoursFragment() {
    }

    /**
     * Bundles param1 and param2 as arguments; onCreate reads them back only when arguments are
     * present.
     */
    public static MeizuCalibrateHoursFragment newInstance(String param1, String param2) {
        MeizuCalibrateHoursFragment fragment = new MeizuCalibrateHoursFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logEvent(LegacyEventType.kh_open.toString(), EventBuilder.create()
                .setScreenName(getScreenName()));
    }

    /**
     * Returns the minutes calibration screen name, which onStart uses for the open event.
     */
    public String getScreenName() {
        return ScreenName.minutes_calibrate_screen.toString();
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
        CmdSenderProxy.startTimingMinute();
        // Minute timing is started before this inflation, on each view creation.
        return inflater.inflate(R.layout.fragment_calibrate_hours, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host lacks CalibrationListener, so the failure comes at attach rather
        // than later at the done button.
        if (context instanceof CalibrationListener) {
            listener = (CalibrationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        analogClock = (AnalogClockAdjustViewHours) view.findViewById(R.id.analog_clock_picker);
        // After this call the picker reports hand switches to this fragment through onHandChanged.
        analogClock.setHandChange(this);
        doneButton = (Button) view.findViewById(R.id.done);
        handTypeView = (TextView) view.findViewById(R.id.hand_type);
        calibrationDescView = (TextView) view.findViewById(R.id.calibration_desc_guide);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the hour from the picker at tap time and sends it to the host before
                // logging the tap.
                listener.onFragmentInteraction(analogClock.getTimeHour());
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder
                        .create()
                        .setScreenName(ScreenName.minutes_calibrate_screen.toString())
                        .setUiElementName(ButtonName.done_button.toString())
                        .setDescription(UiAction.open_watch_successfully_calibrated_screen.toString())
                );
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the host activity.
        listener = null;
    }

    @Override
    public void onHandChanged(int handType) {
        // 0 selects the hour hand texts; any other value, not only 1, selects the minute hand
        // texts.
        if (handType == 0) {
            handTypeView.setText(getResources().getString(R.string.hour_hand));
            calibrationDescView.setText(getResources().getString(R.string.calibrate_hour_hand_desc));
        } else {
            handTypeView.setText(getResources().getString(R.string.minute_hand));
            calibrationDescView.setText(getResources().getString(R.string.calibrate_minute_hand_desc));
        }
    }


}
