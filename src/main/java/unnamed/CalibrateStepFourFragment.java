/*
 * Builds a single text page that shows step 4 by filling the number into a shared string.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Page 4 of the MM01 chronograph tutorial (CalibrationPagerAdapter in ActivityChronographTutorial);
 * the screen's own Next button pages through them.
 */
public class CalibrateStepFourFragment extends Fragment {

    /**
     * The strings go in the arguments Bundle, which survives the system recreating the fragment.
     */
    public static CalibrateStepFourFragment newInstance(String param1, String param2) {
        CalibrateStepFourFragment fragment = new CalibrateStepFourFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a TextView, or this cast throws ClassCastException.
        TextView page = (TextView) inflater.inflate(R.layout.calibration_tutorial_step, container, false);
        // Passes 4 as the format argument of R.string.chronograph_step, so all seven pages share
        // one string and differ only in the number.
        page.setText(getString(R.string.chronograph_step, 4));
        return page;
    }
}
