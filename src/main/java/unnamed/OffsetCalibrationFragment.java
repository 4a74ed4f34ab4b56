/*
 * Calibration step where the user turns an analog clock's minute hand and confirms with next. The
 * next button sends the class's simple name and the hand angle, cut to an int, to the host through
 * FragmentInteractionListener, which onAttach requires. When the page is visible, it writes its
 * own title into the host's toolbar, assuming the host is a MM01CalibrationActivity. Unlike the
 * day step, it installs no touch listener on the clock, so it does not ask parents to leave drags
 * on the clock alone.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvaria.mm01.ui.activities.MM01CalibrationActivity;
import renvaria.com.ss01.ui.compundviews.AnalogClockAdjustView;
import android.support.v4.app.Fragment;

public class OffsetCalibrationFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    private FragmentInteractionListener listener;
    public static OffsetCalibrationFragment newInstance(String param1, String param2) {
        OffsetCalibrationFragment fragment = new OffsetCalibrationFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
    public OffsetCalibrationFragment() {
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
        return inflater.inflate(R.layout.fragment_mm01_calibrate_offset, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is final so the anonymous listener can read the angle when next is clicked, not
        // when the view is created.
        final AnalogClockAdjustView clockView = view.findViewById(R.id.clock);

        Button nextBtn = view.findViewById(R.id.nextBtn);
           nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast truncates, so an angle of 359.7 is reported as 359.
                listener.onStepChanged(OffsetCalibrationFragment.class.getSimpleName(), ((int) clockView.getMinuteHandDegree()));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws at attach when the host lacks the callback, instead of failing later on the
        // next button.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException("must implement FragmentInteractionListner");
        }
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The title changes only when the page is both visible and attached.
        if (visible && getActivity() != null) {
            ((MM01CalibrationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.calibrate_c2_hand));
        }
    }
}
