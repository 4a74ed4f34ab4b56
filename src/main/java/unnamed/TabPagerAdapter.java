package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments and titles live in two lists filled together by addFragment, so index i in one always
 * matches index i in the other.
 */
public class TabPagerAdapter extends gt {
  private final List<gl> fragments = new ArrayList<>();
  private final List<String> titles = new ArrayList<>();

  public TabPagerAdapter(final gp fragmentManager) {
    super(fragmentManager);
  }

  @Override
  public gl a(final int position) {
    return fragments.get(position);
  }

  @Override
  public int b() {
    return fragments.size();
  }

  public void addFragment(gl fragment, String title) {
    fragments.add(fragment);
    titles.add(title);
  }

  @Override
  public CharSequence c(int position) {
    return titles.get(position);
  }
}
