/*
 * Shows the final calibration page: it inflates a success layout, takes the shared
 * CalibrationHelper instance when the view is built, and resets the tick-mark animation once the
 * view exists.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanvivel.commons.util.WatchPairedTickMarkAnimation;
import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class CalibrateSuccessFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String firstParam;
    private String secondParam;
    /**
     * Bound in onViewCreated from the inflated layout, so it refers to the current view only.
     */
    private WatchPairedTickMarkAnimation tickMarkAnimation;
    private CalibrationHelper calibrationHelper;

    public static CalibrateSuccessFragment newInstance(String param1, String param2) {
        CalibrateSuccessFragment fragment = new CalibrateSuccessFragment();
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
        calibrationHelper = CalibrationHelper.getInstance();

        // Inflated without attaching to the container, as the fragment manager adds the view
        // itself.
        return inflater.inflate(R.layout.watch_calibrate_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tickMarkAnimation = view.findViewById(R.id.tickMarkAnimation);
        // The reset runs on every view creation, including when the pager destroys and rebuilds
        // this page's view, and it receives the host activity.
        tickMarkAnimation.reset(getActivity());

    }
}
