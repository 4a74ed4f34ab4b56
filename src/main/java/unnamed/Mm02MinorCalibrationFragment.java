/*
 * Runs the minor calibration screen. Arrow buttons post command packets for individual watch hands
 * on the default EventBus, and a done button reports completion to the host activity. onAttach
 * requires the host to implement FragmentInteractionListener2, onCreate fetches the bus, and
 * onViewCreated routes all seven buttons to the single onClick dispatcher, which tells them apart
 * by view id. Becoming visible to the user also sets the host activity's toolbar title, which
 * assumes the host is MM02CalibrationActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvaria.mm02.ui.activities.MM02CalibrationActivity;
import org.greenrobot.eventbus.EventBus;
import android.support.v4.app.Fragment;

public class Mm02MinorCalibrationFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host callback, set in onAttach before any view exists; the done branch of onClick relies on
     * it being non-null.
     */
    private FragmentInteractionListener2 listener;
    /**
     * Latches on the first tap of done, so the host gets the completion request at most once per
     * fragment instance.
     */
    private boolean doneClicked;
    /**
     * Default EventBus, fetched in onCreate; each arrow tap posts one CommandPacket on it.
     */
    private EventBus calibrationManager;

    public Mm02MinorCalibrationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MinorCalibrationFragment.
     */
    public static Mm02MinorCalibrationFragment newInstance(String param1, String param2) {
        Mm02MinorCalibrationFragment fragment = new Mm02MinorCalibrationFragment();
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
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        calibrationManager = EventBus.getDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mm02_minor_calibration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button doneBtn = (Button) view.findViewById(R.id.doneBtn);
        // Every button shares this fragment as its listener, so adding a button means adding both
        // a registration here and a branch in onClick.
        doneBtn.setOnClickListener(this);

        view.findViewById(R.id.goalHandRightArrow).setOnClickListener(this);
        view.findViewById(R.id.goalHandLeftArrow).setOnClickListener(this);
        view.findViewById(R.id.dateHandRightArrow).setOnClickListener(this);
        view.findViewById(R.id.dateHandLeftArrow).setOnClickListener(this);
        view.findViewById(R.id.secondsHandRightArrow).setOnClickListener(this);
        // The seconds hand has no left arrow; it gets a single and a double step in the plus
        // direction instead.
        view.findViewById(R.id.secondsHandRightDoubleArrow).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot take the done request, rather than at the
        // first tap.
        if (context instanceof FragmentInteractionListener2) {
            listener = (FragmentInteractionListener2) context;
        } else {
            throw new RuntimeException("must implement FragmentInteractionListner");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.doneBtn) {
            if (!doneClicked) {
                doneClicked = true;
                // Tags the request with this class's simple name and action 0, so a host shared by
                // several screens can tell which one finished.
                listener.onActionRequested(Mm02MinorCalibrationFragment.class
                        .getSimpleName(), 0);
            }
        } else if (id == R.id.goalHandRightArrow) {
            CommandPacket packet = new CommandPacket(WatchCommand.MOVE_C3_BY_PLUS_ONE_DEGREE);
            calibrationManager.post(packet);
        } else if (id == R.id.goalHandLeftArrow) {
            CommandPacket packet = new CommandPacket(WatchCommand.MOVE_C3_BY_MINUS_ONE_DEGREE);
            calibrationManager.post(packet);
        } else if (id == R.id.secondsHandRightArrow) {
            CommandPacket packet = new CommandPacket(WatchCommand.MOVE_OFFSET_HAND_BY_X);
            // The offset hand takes its step as a signed three-digit unit string: the single arrow
            // sends +002, the double arrow +090.
            packet.setUnit("+002");
            calibrationManager.post(packet);
        } else if (id == R.id.secondsHandRightDoubleArrow) {
            CommandPacket packet = new CommandPacket(WatchCommand.MOVE_OFFSET_HAND_BY_X);
            packet.setUnit("+090");
            calibrationManager.post(packet);
        } else if (id == R.id.dateHandRightArrow) {
            CommandPacket packet = new CommandPacket(WatchCommand.MOVE_C1_BY_PLUS_ONE_UNIT);
            calibrationManager.post(packet);
        } else if (id == R.id.dateHandLeftArrow) {
            CommandPacket packet = new CommandPacket(WatchCommand.MOVE_C1_BY_MINUS_ONE_UNIT);
            calibrationManager.post(packet);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // getActivity is null before attach, in which case the title is left unchanged;
            // otherwise the cast requires the host to be MM02CalibrationActivity or it throws
            // ClassCastException.
            if (getActivity() != null) {
                ((MM02CalibrationActivity) getActivity()).toolbarTitleView.setText(getResources().getString(R.string.minor_calibration));
            }
        }
    }
}
