/*
 * Supplies the calibration pager's pages. The flag chosen at construction fixes both the page
 * count and which fragments appear. When flag is true, positions map to a sequence of calibration
 * steps. When flag is false, every position shows the same tutorial fragment.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ConditionalPagerAdapter extends FragmentPagerAdapter{
    boolean flag;
    Context context;

    public ConditionalPagerAdapter(FragmentManager fm, boolean flag, Context context) {
        super(fm);
        this.flag = flag;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        // Eight pages when flag is true, nine when false. With flag true, the pager therefore
        // requests positions 0 to 7.
        return flag ? 8 : 9;
    }

    /**
     * Builds a new fragment on every call, with null arguments. When flag is true, any position
     * outside 0 to 8 falls through to the success fragment below. When flag is false, the position
     * is not checked at all.
     */
    private Fragment createFragment(int position){
        if(flag){
            switch (position){

                case 0: return CalibrateTutorial2Fragment.newInstance(null, null);
                case 1: return Mm02CalibrateHoursFragment.newInstance(null, null);
                case 2: return Mm02CalibrateMinutesFragment.newInstance(null, null);
                case 3: return CalibrateMinutesMinorFragment.newInstance(null, null);
                case 4: return CalibrateRightDialFragment.newInstance(null, null);
                case 5: return CalibrateOffsetFragment.newInstance(null, null);
                case 6: return CalibrateGoalFragment.newInstance(null, null);
                case 7: return Mm02MinorCalibrationFragment.newInstance(null, null);
                case 8: return CalibrateSuccessFragment.newInstance(null, null);

            }
        }else{
            return CalibrateTutorial1Fragment.newInstance(null, null);
        }
        return CalibrateSuccessFragment.newInstance(null, null);
    }
}
