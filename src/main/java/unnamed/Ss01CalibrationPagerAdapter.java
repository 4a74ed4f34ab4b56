/*
 * Supplies calibration pages to a ViewPager in one of two modes fixed at construction. Extended
 * mode gives six pages in order: tutorial, hours, minutes, offset, fine adjustment and success.
 * Otherwise there are four pages, and each is a new Ss01CalibrateTutorial1Fragment.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class Ss01CalibrationPagerAdapter extends FragmentPagerAdapter {
    Context context;
   boolean extended;
    public Ss01CalibrationPagerAdapter(final FragmentManager fragmentManager, boolean extendedFCalibrateScreens, Context context) {
        super(fragmentManager);
        this.extended=extendedFCalibrateScreens;
        this.context=context;

    }

    @Override
    public Fragment getItem(final int i) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // each page is built fresh here.
        return createPage(i);
    }

    @Override
    public int getCount() {
        // The count must agree with createPage. In short mode, positions 0 to 3 all build the same
        // tutorial page.
        return extended?6:4;
    }

    private Fragment createPage(int index) {
        if(extended) {
            switch (index) {
                case 0:
                    return Ss01CalibrateTutorial2Fragment.newInstance(null, null);
                case 1:
                    return Ss01CalibrateHoursFragment.newInstance(null, null);
                case 2:
                    return Ss01CalibrateMinutesFragment.newInstance(null, null);
                case 3:
                    return Ss01CalibrateOffsetFragment.newInstance(null, null);
                case 4:
                    return Ss01MinorCalibrationFragment.newInstance(null, null);

                case 5:
                    return CalibrateSuccessFragment.newInstance(null, null);

                // Positions above 5 would also get the success page, but getCount keeps positions
                // within 0 to 5.
                default: {
                    return CalibrateSuccessFragment.newInstance(null,null );
                }

            }
        }else{
            return Ss01CalibrateTutorial1Fragment.newInstance(null,null );

        }
    }

}
