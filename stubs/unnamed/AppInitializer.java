package unnamed;

import android.app.Application;

/**
 * Stand-in for the start-up call of an unidentified library (a static init(Application), made by
 * both MeizuApplication and the app's Application). Nothing in the code uses what it would set
 * up, so this stand-in only keeps the application.
 */
public final class AppInitializer {

    private static Application application;

    private AppInitializer() {
    }

    public static void init(Application app) {
        application = app;
    }
}
