package unnamed;

import android.app.Application;

/**
 * Stand-in for an analytics SDK that the code starts from the Clove splash screen but does not
 * name (a static facade taking an app id and an environment). No registry serves a library under
 * this shape, so this stand-in only keeps what it is given; nothing is sent anywhere.
 */
public final class Analytics {

    private static Application application;
    private static String appId;
    private static String environment;

    private Analytics() {
    }

    public static void init(Application app, String id) {
        application = app;
        appId = id;
    }

    public static void setEnvironment(String env) {
        environment = env;
    }
}
