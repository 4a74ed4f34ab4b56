package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvaria.mm02.ui.activities.MM02CalibrationActivity;
import renvaria.com.ss01.ui.compundviews.AnalogClockAdjustView;

/**
 * MM02 calibration page of the minute hand: the user turns the dial's hand to where the watch's minute
 * hand stands, and Next reports that angle; the host then moves both hands to twelve.
 */
public class Mm02CalibrateMinutesFragment extends Fragment {

    private FragmentInteractionListener2 listener;

    public static Mm02CalibrateMinutesFragment newInstance(String param1, String param2) {
        Mm02CalibrateMinutesFragment fragment = new Mm02CalibrateMinutesFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof FragmentInteractionListener2))
            throw new RuntimeException("must implement FragmentInteractionListener2");
        listener = (FragmentInteractionListener2) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mm01_calibrate_minutes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AnalogClockAdjustView clock = view.findViewById(R.id.clock);
        view.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the angle of the dial's hand, clockwise from twelve, in whole degrees
                listener.onActionRequested(Mm02CalibrateMinutesFragment.class.getSimpleName(), (int) clock.getMinuteHandDegree());
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null)
            ((MM02CalibrationActivity) getActivity()).toolbarTitleView.setText(R.string.calibrate);
    }
}
