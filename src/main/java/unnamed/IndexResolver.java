package unnamed;

public abstract class IndexResolver extends TabPagerBase {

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
