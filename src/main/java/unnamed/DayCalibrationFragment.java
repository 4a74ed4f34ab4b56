/*
 * Shows a calibration screen with an adjustable analog clock and reports the chosen minute-hand
 * angle to the hosting activity. newInstance packs two strings into the arguments, and onCreate
 * reads them back. onViewCreated wires the next button and the clock's touch handling. onAttach
 * requires the host to implement FragmentInteractionListener, so the next button can call listener
 * without a null check. When the page becomes visible, setUserVisibleHint writes the step title
 * into the host's toolbar, which assumes the host is a MM01CalibrationActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvaria.mm01.ui.activities.MM01CalibrationActivity;
import renvaria.com.ss01.ui.compundviews.AnalogClockAdjustView;
import android.support.v4.app.Fragment;

public class DayCalibrationFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    private FragmentInteractionListener listener;

    /**
     * Stores both strings under the keys param1 and param2 so onCreate can restore them, including
     * after the framework re-creates the fragment through the empty constructor.
     */
    public static DayCalibrationFragment newInstance(String param1, String param2) {
        DayCalibrationFragment fragment = new DayCalibrationFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The framework needs a public no-argument constructor to re-create the fragment, so any state
     * must come from the arguments bundle.
     */
    public DayCalibrationFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mm01_calibrate_day, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AnalogClockAdjustView clockView = view.findViewById(R.id.clock);

        Button nextBtn = view.findViewById(R.id.nextBtn);
           nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The int cast truncates the angle toward zero, so 123.9 is sent as 123. The
                // class's simple name goes with it so the host can tell which step finished, which
                // means renaming the class changes the string the host receives.
                listener.onStepChanged(DayCalibrationFragment.class.getSimpleName(), ((int) clockView.getMinuteHandDegree()));
            }
        });

        // keep the parent from intercepting drags on the clock
        view.findViewById(R.id.clock).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // This runs for every touch that reaches the clock. The request stops ancestors
                // from intercepting the rest of the gesture, and returning false still lets the
                // clock view handle the event itself.
                view.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here turns a host without the callback into a crash at attach time, rather than
        // a NullPointerException on the first click.
        if (context instanceof FragmentInteractionListener) {
            this.listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException("must implement FragmentInteractionListner");
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // setUserVisibleHint can run while the fragment is not attached, and then getActivity is
        // null, so the title is only changed while attached.
        if (visible && getActivity() != null) {
            ((MM01CalibrationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.calibrate_c3_hand));
        }
    }
}
