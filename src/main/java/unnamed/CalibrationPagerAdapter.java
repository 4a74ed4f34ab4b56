/*
 * Supplies seven calibration step pages to a view pager. For each position from 0 to 6 it creates
 * a new step fragment with null arguments.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CalibrationPagerAdapter extends FragmentPagerAdapter {

    Context context;
    public CalibrationPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // A position without a matching case leaves this null. getCount keeps the pager within
        // positions 0 to 6.
        Fragment result = null;

            switch(position){
                case 0:
                    result = CalibrateStepOneFragment.newInstance(null,null);
                    break;
                case 1:
                    result = CalibrateStepTwoFragment.newInstance(null,null);
                    break;
                case 2:
                    result = CalibrateStepThreeFragment.newInstance(null,null);
                    break;
                case 3:
                    result = CalibrateStepFourFragment.newInstance(null,null);
                    break;
                case 4:
                    result = CalibrateStepFiveFragment.newInstance(null,null);
                    break;
                case 5:
                    result = CalibrateStepSixFragment.newInstance(null,null);
                    break;
                case 6:
                    result = CalibrateStepSevenFragment.newInstance(null,null);
                    break;
            }

        return result;
    }

    @Override
    public int getCount() {

        // Must equal the number of cases handled in getItem.
        return 7;
    }
}
