/*
 * Shows one calibration step as a pager page. It inflates a layout holding an adjustable analog
 * clock, and its next button reports the clock's minute-hand angle to the hosting activity. The
 * host must implement FragmentInteractionListener: onAttach checks this and stores the host as the
 * listener, which the click handler relies on. Touches on the clock ask its ancestors not to
 * intercept the gesture, so dragging a hand is not taken over by a scrolling parent. When the page
 * becomes visible, it sets the host activity's toolbar title.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class CalibrateHandFragment extends Fragment {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String firstParam;
    private String secondParam;
    /**
     * Assigned in onAttach, so it is non-null by the time the next button can be clicked.
     */
    private FragmentInteractionListener listener;

    /**
     * Packs both strings into the argument bundle so they survive fragment recreation, and
     * onCreate reads them back. The adapters shown pass null for both.
     */
    public static CalibrateHandFragment newInstance(String param1, String param2) {
        CalibrateHandFragment fragment = new CalibrateHandFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_mm01_calibrate_activity, container, false);
        return contentView;

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AnalogClockAdjustView clock = view.findViewById(R.id.clock);

        Button nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is identified by this class's simple name. The int cast truncates the
                // float angle toward zero, so 179.8 degrees is sent as 179.
                listener.onStepChanged(CalibrateHandFragment.class.getSimpleName(), (int) clock.getMinuteHandDegree());
            }
        });
        // The listener is attached to the same clock view found above, looked up again by id.
        view.findViewById(R.id.clock).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the clock view still handles the
                // drag itself after interception is disabled.
                return false;
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time instead of with a null listener on the first next-button click.
        if (!(context instanceof FragmentInteractionListener))
            throw new RuntimeException("must implement FragmentInteractionListner");

        listener = (FragmentInteractionListener) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive while the fragment is detached, so a null activity is skipped. The
        // cast expects the calibration activity as host and throws ClassCastException for any
        // other host.
        if (isVisibleToUser && getActivity() != null) {
            ((MM01CalibrationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.calibrate_c1_hand));

        }
    }
}
