/*
 * Lets the user nudge the watch's minute hand in small or large steps and then finish the page.
 * The arrows post CommandPacket objects on the default EventBus, whose subscriber drives the
 * watch. Done reports this page to the host through FragmentInteractionListener2.
 * setUserVisibleHint retitles the toolbar when the pager shows the page.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvaria.mm02.ui.activities.MM02CalibrationActivity;
import org.greenrobot.eventbus.EventBus;

/**
 * MM02 fine adjustment of the minute hand: each arrow moves it forward on the watch (2 or 90 degrees),
 * and Done reports this page to the host.
 */
public class CalibrateMinutesMinorFragment extends Fragment {

    /**
     * Bound in onAttach, where an unsuitable host throws, so the Done handler can use it without a
     * check.
     */
    private FragmentInteractionListener2 listener;

    /**
     * The two strings go into the arguments Bundle, which survives the system recreating the
     * fragment.
     */
    public static CalibrateMinutesMinorFragment newInstance(String param1, String param2) {
        CalibrateMinutesMinorFragment fragment = new CalibrateMinutesMinorFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentInteractionListener2, or attaching throws.
        if (!(context instanceof FragmentInteractionListener2))
            throw new RuntimeException("must implement FragmentInteractionListener2");
        listener = (FragmentInteractionListener2) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager attaches the view to the container.
        return inflater.inflate(R.layout.fragment_mm01_calibrate_minutes_minor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done has no angle to report, so it sends 0 along with the class name as the page
                // key.
                listener.onActionRequested(CalibrateMinutesMinorFragment.class.getSimpleName(), 0);
            }
        });
        view.findViewById(R.id.secondsHandRightArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap posts its own packet, so taps add up: 45 taps of this arrow give the
                // same 90 degrees as one tap of the double arrow.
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
     * The degrees string is written as a sign and three digits, such as "+002". All taps go
     * through here, so this is the one place the packet is built.
     */
    private void moveMinuteHand(String degrees) {
        CommandPacket packet = new CommandPacket(WatchCommand.MOVE_MINUTES_HAND_BY_X);
        packet.setValue(degrees);
        // Posting only hands the packet to the bus; this page gets no reply about whether the
        // watch moved.
        EventBus.getDefault().post(packet);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers the hint arriving before attach. The cast throws unless the host
        // is MM02CalibrationActivity.
        if (isVisibleToUser && getActivity() != null)
            ((MM02CalibrationActivity) getActivity()).toolbarTitleView.setText(R.string.minor_calibration);
    }
}
