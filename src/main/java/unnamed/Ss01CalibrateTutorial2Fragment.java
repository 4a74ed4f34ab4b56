/*
 * Shows a page with a single button, and a tap reports this class's simple name with a value of 0
 * to the host through ItemCallback. It is page 0 of the extended pager and differs from
 * Ss01CalibrateTutorial1Fragment only in its layout and tag.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * SS01 calibration, first page: the tutorial. Next asks the host to put the watch in zero setting mode.
 */
public class Ss01CalibrateTutorial2Fragment extends Fragment {

    private ItemCallback listener;

    /**
     * The two string arguments are saved but never read here; the pager passes null for both.
     */
    public static Ss01CalibrateTutorial2Fragment newInstance(String param1, String param2) {
        Ss01CalibrateTutorial2Fragment fragment = new Ss01CalibrateTutorial2Fragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host to implement ItemCallback, so any other host fails on attach.
        if (!(context instanceof ItemCallback))
            throw new RuntimeException("must implement ItemCallback");
        listener = (ItemCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mm01_calibrate_tutorial2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming this class changes the tag the host matches on.
                listener.onItemSelected(Ss01CalibrateTutorial2Fragment.class.getSimpleName(), 0);
            }
        });
    }
}
