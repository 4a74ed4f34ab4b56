/*
 * Lets the user nudge three watch hands and then finish the minor calibration step. Each arrow
 * click builds a DeviceRequest with a hand-move command and a signed string, then posts it on the
 * default EventBus. Whatever subscribes to DeviceRequest does the work, and this fragment never
 * waits for a reply. The fragment itself is the one click listener for all seven controls and
 * tells them apart by view id. Because of the doneClicked flag, the done button reports to the
 * host at most once per fragment instance.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvaria.mm01.ui.activities.MM01CalibrationActivity;
import org.greenrobot.eventbus.EventBus;
import android.support.v4.app.Fragment;

public class MinorCalibrationFragment extends Fragment implements View.OnClickListener {

    private String firstParam;
    private String secondParam;
    private FragmentInteractionListener listener;
    /**
     * This flag is set on the first done click and never cleared in this class, so repeated taps
     * cannot report the step to the host twice.
     */
    private boolean doneClicked;
    /**
     * This field is cached in onCreate. Views, and so clicks, exist only after onCreate, so
     * onClick always finds it set.
     */
    private EventBus eventBus;
    public static MinorCalibrationFragment newInstance(String param1, String param2) {
        MinorCalibrationFragment fragment = new MinorCalibrationFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MinorCalibrationFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
        eventBus = EventBus.getDefault();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mm01_minor_calibration, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button button = view.findViewById(R.id.doneBtn);
        // Every control on this screen shares this listener, and onClick dispatches on the view
        // id.
        button.setOnClickListener(this);


        View goalHandRightArrow = view.findViewById(R.id.goalHandRightArrow);
        goalHandRightArrow.setOnClickListener(this);

        View goalHandLeftArrow = view.findViewById(R.id.goalHandLeftArrow);
        goalHandLeftArrow.setOnClickListener(this);

        View dateHandRightArrow = view.findViewById(R.id.dateHandRightArrow);
        dateHandRightArrow.setOnClickListener(this);

        View dateHandLeftArrow = view.findViewById(R.id.dateHandLeftArrow);
        dateHandLeftArrow.setOnClickListener(this);

        View secondsHandRightArrow = view.findViewById(R.id.secondsHandRightArrow);
        secondsHandRightArrow.setOnClickListener(this);
        View secondsHandRightDoubleArrow = view.findViewById(R.id.secondsHandRightDoubleArrow);
        secondsHandRightDoubleArrow.setOnClickListener(this);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException("must implement FragmentInteractionListner");
        }
    }


    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.doneBtn) {
            if (!doneClicked) {
                doneClicked = true;
                // The value is fixed at 0, so only the step name carries information to the host.
                listener.onStepChanged(MinorCalibrationFragment.class.getSimpleName(), 0);
            }
        }
        else if (clickId == R.id.goalHandRightArrow) {
            // The goal-hand arrows pass their string through setExtra, +002 for right and -002 for
            // left. Each click posts a fresh request, so a bigger move needs repeated taps.
            DeviceRequest deviceRequest = new DeviceRequest(DeviceCommand.MOVE_ACTIVITY_HAND_BY_X);
            deviceRequest.setExtra("+002");
            eventBus.post(deviceRequest);
        }
        else if (clickId == R.id.goalHandLeftArrow) {
            DeviceRequest deviceRequest = new DeviceRequest(DeviceCommand.MOVE_ACTIVITY_HAND_BY_X);
            deviceRequest.setExtra("-002");
            eventBus.post(deviceRequest);
        }
        else if (clickId == R.id.secondsHandRightArrow) {
            // The seconds-hand controls use MOVE_OFFSET_HAND_BY_X and pass their string through
            // setUnit. This hand has only right-side controls.
            DeviceRequest deviceRequest = new DeviceRequest(DeviceCommand.MOVE_OFFSET_HAND_BY_X);
            deviceRequest.setUnit("+002");
            eventBus.post(deviceRequest);
        }
        else if (clickId == R.id.secondsHandRightDoubleArrow) {
            // The double arrow differs from the single arrow only in its string: +090 instead of
            // +002.
            DeviceRequest deviceRequest = new DeviceRequest(DeviceCommand.MOVE_OFFSET_HAND_BY_X);
            deviceRequest.setUnit("+090");
            eventBus.post(deviceRequest);
        }
        else if (clickId == R.id.dateHandRightArrow) {
            // The date-hand arrows send the same +002 and -002 strings with MOVE_DAY_HAND_BY_X,
            // but pass them through setPayload.
            DeviceRequest deviceRequest = new DeviceRequest(DeviceCommand.MOVE_DAY_HAND_BY_X);
            deviceRequest.setPayload("+002");
            eventBus.post(deviceRequest);
        }
        else if (clickId == R.id.dateHandLeftArrow) {
            DeviceRequest deviceRequest = new DeviceRequest(DeviceCommand.MOVE_DAY_HAND_BY_X);
            deviceRequest.setPayload("-002");
            eventBus.post(deviceRequest);
        }



    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The title changes only while the fragment is attached, and the cast assumes a
        // MM01CalibrationActivity hosts this page.
        if (visible && getActivity() != null) {
            ((MM01CalibrationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.minor_calibration));
        }
    }
}
