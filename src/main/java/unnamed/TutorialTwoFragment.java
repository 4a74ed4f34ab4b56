/*
 * Second tutorial page: it shows a static layout and, on next, reports its class simple name with
 * value 0 to the host. The host must implement FragmentInteractionListener, or attach fails with a
 * RuntimeException. When the page becomes visible while attached, it sets the host toolbar to the
 * calibrate title, casting the activity to MM01CalibrationActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvaria.mm01.ui.activities.MM01CalibrationActivity;
import android.support.v4.app.Fragment;

public class TutorialTwoFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    private FragmentInteractionListener listener;

    /**
     * Both strings go into the arguments bundle so they survive the framework re-creating the
     * fragment through the empty constructor.
     */
    public static TutorialTwoFragment newInstance(String param1, String param2) {
        TutorialTwoFragment fragment = new TutorialTwoFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialTwoFragment() {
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
        return inflater.inflate(R.layout.fragment_mm01_calibrate_tutorial2, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step name is the only information the host gets here; the value is always 0.
                listener.onStepChanged((TutorialTwoFragment.class.getSimpleName()), 0);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This check runs before any click is possible, because the button exists only after
        // onViewCreated, which follows onAttach.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException("must implement FragmentInteractionListner");
        }
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Fragment.getString reads the same resources as getResources().getString in the other
        // steps. It fails when the fragment is detached, so the getActivity check must come first.
        if (visible && getActivity() != null) {
            ((MM01CalibrationActivity) getActivity()).toolbarTitle.setText(getString(R.string.calibrate));
        }
    }
}
