package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import renvaria.com.ss01.ui.compundviews.AnalogClockAdjustView;

/**
 * SS01 calibration page of the offset hand: the user turns the dial's hand to where the watch's hand
 * stands, and Next reports that angle to the host, which moves the hand by it.
 */
public class Ss01CalibrateOffsetFragment extends Fragment {

    private ItemCallback listener;

    public static Ss01CalibrateOffsetFragment newInstance(String param1, String param2) {
        Ss01CalibrateOffsetFragment fragment = new Ss01CalibrateOffsetFragment();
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
        return inflater.inflate(R.layout.fragment_mm01_calibrate_offset, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AnalogClockAdjustView clock = view.findViewById(R.id.clock);
        view.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the angle of the dial's hand, clockwise from twelve, in whole degrees
                listener.onItemSelected(Ss01CalibrateOffsetFragment.class.getSimpleName(), (int) clock.getMinuteHandDegree());
            }
        });
    }
}
