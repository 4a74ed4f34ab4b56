package unnamed;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own. The application sets it first
 * thing in onCreate.
 */
public final class AppContext {

    private static Context appContext;

    private AppContext() {
    }

    public static void init(Context context) {
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
