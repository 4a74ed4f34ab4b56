package unnamed;

import android.support.v4.app.FragmentPagerAdapter;

public abstract class IndexResolver extends FragmentPagerAdapter {

    protected IndexResolver() {
        // Passes null to the TabPagerBase constructor. Subclasses supply resolveIndex.
        super(null);
    }

    /**
     * Resolves the index.
     *
     * @param index The index to resolve
     * @return The resolved index
     */
    public abstract int resolveIndex(final int index);
}
