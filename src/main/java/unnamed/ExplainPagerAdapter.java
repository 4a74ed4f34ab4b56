package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter for the explain fragment.
 *
 */
public class ExplainPagerAdapter extends FragmentStatePagerAdapter {

    /** Array of fragments making the pager content*/
    Fragment[] pages = new Fragment[] {
            ExplainFragment.newInstance(0),
            ExplainFragment.newInstance(1),
            ExplainFragment.newInstance(2)
    };

    /**
     * Creates an instance of ExplainPagerAdapter
     * @param fm Interface to fragment management
     * @param logTag Not used
     */
    public ExplainPagerAdapter(FragmentManager fm, String logTag) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        // Valid positions are 0 to 2. The pages are built once per adapter, so a position always
        // returns the same fragment instance.
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

}
