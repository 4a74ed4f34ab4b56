package unnamed;

import android.app.Application;

/**
 * Stand-in for the start-up call of another unidentified library (a static init(Application)
 * made by the app's Application). Nothing in the code uses what it would set up, so this
 * stand-in only keeps the application.
 */
public final class AppSetup {

    private static Application application;

    private AppSetup() {
    }

    public static void init(Application app) {
        application = app;
    }
}
