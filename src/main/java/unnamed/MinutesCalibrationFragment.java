/*
 * Screen for stepping one hand before finishing a calibration step. Two arrow images each post a
 * DeviceRequest with MOVE_MINUTES_HAND_BY_X on the default EventBus: the single arrow sends +002
 * through setValue and the double arrow sends +090. Delivery is left to whatever subscribes to
 * DeviceRequest. The done button reports the step to the host through FragmentInteractionListener,
 * which onAttach guarantees is present. The toolbar title is set when the page becomes visible,
 * which relies on the host being a MM01CalibrationActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renvaria.mm01.ui.activities.MM01CalibrationActivity;
import renvaria.com.ss01.ui.compundviews.AnalogClockAdjustView;
import org.greenrobot.eventbus.EventBus;
import android.support.v4.app.Fragment;

public class MinutesCalibrationFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    /**
     * This field is package-private, unlike the others. onAttach either fills it or throws, so the
     * click handlers call it without a null check.
     */
    FragmentInteractionListener listener;
    /**
     * Both arrow fields are looked up under the seconds-hand ids, yet their clicks send the
     * minutes-hand command.
     */
    private ImageView secondsArrow;
    private ImageView secondsDoubleArrow;
    private Button doneButton;
    public static MinutesCalibrationFragment newInstance(String param1, String param2) {
        MinutesCalibrationFragment fragment = new MinutesCalibrationFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MinutesCalibrationFragment() {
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
        return inflater.inflate(R.layout.fragment_mm01_calibrate_minutes_minor, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AnalogClockAdjustView clockView = view.findViewById(R.id.clock);

        doneButton = view.findViewById(R.id.doneBtn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button has no once-only guard, so each tap reports the step again with
                // value 0.
                listener.onStepChanged(MinutesCalibrationFragment.class.getSimpleName(), 0);
            }
        });

        secondsArrow = view.findViewById(R.id.secondsHandRightArrow);
        secondsDoubleArrow = view.findViewById(R.id.secondsHandRightDoubleArrow);
        secondsArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The EventBus default instance is fetched at click time here, not cached in a
                // field, and each click builds its own request.
                DeviceRequest _request = new DeviceRequest(DeviceCommand.MOVE_MINUTES_HAND_BY_X);
                _request.setValue("+002");
                EventBus.getDefault().post(_request);
            }
        });

        secondsDoubleArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same command as the single arrow; only the string differs, +090
                // against +002.
                DeviceRequest _request = new DeviceRequest(DeviceCommand.MOVE_MINUTES_HAND_BY_X);
                _request.setValue("+090");
                EventBus.getDefault().post(_request);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            // Throwing at attach ensures that listener is set before the done button can be
            // pressed.
            throw new RuntimeException("must implement FragmentInteractionListner");
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && getActivity() != null) {
            ((MM01CalibrationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.minor_calibration));
        }
    }
}
