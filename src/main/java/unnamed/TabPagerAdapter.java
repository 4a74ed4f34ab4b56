/*
 * Backs a ViewPager with fragments and tab titles kept in two parallel lists that are indexed by
 * page position.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
  private final List<Fragment> fragments = new ArrayList<>();
  private final List<String> titles = new ArrayList<>();

  public TabPagerAdapter(final FragmentManager fragmentManager) {
    super(fragmentManager);
  }

  @Override
  public Fragment getItem(final int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  /**
   * Appends to both lists together, so index i in one always matches index i in the other.
   */
  public void addFragment(Fragment fragment, String title) {
    fragments.add(fragment);
    titles.add(title);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }
}
