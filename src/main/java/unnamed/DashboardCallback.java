/*
 * Serves one dashboard page per day to a view pager, with the page count read from
 * WalkDashboardFragment.totalDays. getItem creates each page, puts its position in the arguments
 * and caches it by position until destroyItem drops it. notifyDataSetChanged refreshes the cached
 * pages itself, because item positions are reported as unchanged.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class DashboardCallback extends FragmentStatePagerAdapter {
    private static final String TAG = "ajf";

    /**
     * Holds the pages alive now, keyed by position; a missing key means that page is not created,
     * so getFragment returns null for it.
     */
    private HashMap<Integer, DashboardFragment> fragments = new HashMap<>();

    private List<Integer> pageIndexes = new ArrayList<>();

    public DashboardCallback(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void notifyDataSetChanged() {
        int itemsCount = getCount();
        for (int i = 0; i < itemsCount; i++) {
            if (getFragment(i) != null) {
                getFragment(i).refreshData();
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {

        DashboardFragment fragment = DashboardFragment.newInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_position", position);
        fragment.setArguments(bundle);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // The superclass returns POSITION_UNCHANGED, so existing pages stay in place on
        // notifyDataSetChanged, and the override above refreshes them instead.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return WalkDashboardFragment.totalDays;
    }

    /**
     * The empty body skips the superclass restoring saved page state, so after recreation the
     * pages come from getItem again.
     */
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    public DashboardFragment getFragment(int position) {
        return fragments.get(position);
    }
}
