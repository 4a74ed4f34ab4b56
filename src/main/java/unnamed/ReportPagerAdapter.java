/*
 * Supplies the seven pages of the report pager, one fragment class for each position. getCount and
 * the switch must change together, or the pager would ask for a position that has no case.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ReportPagerAdapter extends FragmentPagerAdapter{

    Context context;

    public ReportPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment with null arguments on each call. A position outside 0 to 6
        // returns null.
        Fragment fragment = null;
        switch(position){
            case 0:
                fragment = FirstReportPageFragment.newInstance(null, null);
                break;
            case 1:
                fragment = SecondReportPageFragment.newInstance(null, null);
                break;
            case 2:
                fragment = ThirdReportPageFragment.newInstance(null, null);
                break;
            case 3:
                fragment = FourthReportPageFragment.newInstance(null, null);
                break;
            case 4:
                fragment = FifthReportPageFragment.newInstance(null, null);
                break;
            case 5:
                fragment = SixthReportPageFragment.newInstance(null, null);
                break;
            case 6:
                fragment = SeventhReportPageFragment.newInstance(null, null);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 7;
    }

}
