/*
 * Inflates a static tutorial layout and wires its Next button to tell the host activity, through
 * FragmentInteractionListener2, that this page is done. It has no setUserVisibleHint override, so
 * showing it leaves the toolbar title as the previous page set it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * MM02 tutorial page of the short calibration pager; Next reports this page to the host.
 */
public class CalibrateTutorial1Fragment extends Fragment {

    /**
     * Set in onAttach, which throws for an unsuitable host, so the click handler can use it
     * without a null check.
     */
    private FragmentInteractionListener2 listener;

    /**
     * The strings are stored in the arguments Bundle so they survive the system recreating the
     * fragment.
     */
    public static CalibrateTutorial1Fragment newInstance(String param1, String param2) {
        CalibrateTutorial1Fragment fragment = new CalibrateTutorial1Fragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement FragmentInteractionListener2, or attaching throws a
        // RuntimeException.
        if (!(context instanceof FragmentInteractionListener2))
            throw new RuntimeException("must implement FragmentInteractionListener2");
        listener = (FragmentInteractionListener2) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_mm01_calibrate_tutorial1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no angle on this page, so 0 is sent. The class's simple name is the key
                // the host receives.
                listener.onActionRequested(CalibrateTutorial1Fragment.class.getSimpleName(), 0);
            }
        });
    }
}
