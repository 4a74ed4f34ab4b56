package unnamed;

import android.content.Context;

/**
 * Fixed seven-page report pager.
 */
public class ReportPagerAdapter extends TabPagerBase{

    Context context;

    public ReportPagerAdapter(FragmentManager2 fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public BaseFragment2 getItem(int position) {
        BaseFragment2 fragment = null;
        // Cases 0 to 6 must stay in step with getCount. Any other position returns null.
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
