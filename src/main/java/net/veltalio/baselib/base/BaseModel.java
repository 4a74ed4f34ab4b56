package net.veltalio.baselib.base;

/**
 * Common base of the watch library's data models.
 */
public class BaseModel {

    /** True for a model the library built; Gson keeps it through the JSON a sync is passed on in. */
    private boolean mInitialized = true;

    public boolean isInitialized() {
        return mInitialized;
    }
}
