/*
 * Builds calibration pager pages whose set depends on a flag fixed at construction. When the flag
 * is true, nine positions map to a tutorial page, the calibration steps and a success page. When
 * it is false, seven positions each get a new TutorialOneFragment.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ConditionalCalibrationPagerAdapter extends FragmentPagerAdapter {

    boolean isCalibrated;
    Context context;

    public ConditionalCalibrationPagerAdapter(FragmentManager fm, boolean isCalibrated, Context context) {
        super(fm);
        this.isCalibrated = isCalibrated;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        return createPage(position);
    }

    @Override
    public int getCount() {

        // Has to agree with createPage: 9 covers cases 0 to 8, and otherwise seven tutorial pages
        // are shown.
        return this.isCalibrated ? 9 : 7;
    }

    /**
     * creates calibration pages
     */
    private Fragment createPage(int position) {

        if (isCalibrated) {

            switch (position) {

                case 0:
                    return TutorialTwoFragment.newInstance(null,null);
                case 1:
                    return CalibrateHoursFragment.newInstance(null,null);

                case 2:
                    return CalibrateMinutesFragment.newInstance(null,null);

                case 3:
                    return MinutesCalibrationFragment.newInstance(null,null);

                case 4:
                    return CalibrateHandFragment.newInstance(null,null);

                case 5:
                    return OffsetCalibrationFragment.newInstance(null,null);

                case 6:
                    return DayCalibrationFragment.newInstance(null,null);

                case 7:
                    return MinorCalibrationFragment.newInstance(null,null);

                case 8:
                    return CalibrateSuccessFragment.newInstance(null,null);

                // Positions beyond 8 fall back to the success page instead of returning null.
                default:
                    return CalibrateSuccessFragment.newInstance(null,null);
            }


        } else {

            // Every position gets the same page type, so the seven pages are separate instances of
            // that one tutorial.
            return TutorialOneFragment.newInstance(null,null);

        }

    }
}
