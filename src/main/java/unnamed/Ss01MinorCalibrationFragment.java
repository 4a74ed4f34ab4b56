/*
 * Shows the last page of the extended pager. The arrow taps post CalibrationCommand events
 * straight to the default EventBus, without going through the host callback. Done goes through
 * ItemCallback, and a flag lets it fire at most once per fragment instance.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * SS01 last calibration page, the fine adjustment of the minute hand: each arrow moves it forward on the
 * watch (2 or 90 degrees), and Done reports this page to the host, which ends the calibration.
 */
public class Ss01MinorCalibrationFragment extends Fragment {

    private ItemCallback listener;
    /**
     * The flag is a plain field and is not saved in the bundle, so a recreated fragment can report
     * Done again.
     */
    private boolean doneClicked;

    public static Ss01MinorCalibrationFragment newInstance(String param1, String param2) {
        Ss01MinorCalibrationFragment fragment = new Ss01MinorCalibrationFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ItemCallback))
            throw new RuntimeException("must implement ItemCallback");
        listener = (ItemCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mm01_calibrate_minutes_minor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arrow taps are not guarded like Done, so they still post moves after Done has been
        // tapped.
        view.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reported once: the host ends the calibration on the first tap
                if (!doneClicked) {
                    doneClicked = true;
                    listener.onItemSelected(Ss01MinorCalibrationFragment.class.getSimpleName(), 0);
                }
            }
        });
        // Despite the seconds-hand ids, both arrows send minute-hand moves.
        view.findViewById(R.id.secondsHandRightArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The angle goes to setMinuteHandAngle as a signed three-digit string, so 2
                // degrees is written "+002" and 90 degrees "+090".
                moveMinuteHand("+002");
            }
        });
        view.findViewById(R.id.secondsHandRightDoubleArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMinuteHand("+090");
            }
        });
    }

    /**
     * Each call builds a new command and posts it without waiting for a reply. Five quick taps on
     * the single arrow therefore post five separate +002 moves, 10 degrees in total.
     */
    private void moveMinuteHand(String degrees) {
        CalibrationCommand command = new CalibrationCommand(CalibrationAction.MOVE_MINUTES_HAND_BY_X);
        command.setMinuteHandAngle(degrees);
        EventBus.getDefault().post(command);
    }
}
