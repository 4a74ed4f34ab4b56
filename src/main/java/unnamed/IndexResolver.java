package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class IndexResolver extends FragmentPagerAdapter {

    protected IndexResolver(FragmentManager fragmentManager) {
        // The pages are added through this manager. Subclasses supply resolveIndex.
        super(fragmentManager);
    }

    /**
     * Resolves the index.
     *
     * @param index The index to resolve
     * @return The resolved index
     */
    public abstract int resolveIndex(final int index);
}
