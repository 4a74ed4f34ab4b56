package unnamed;

import android.app.Application;

/**
 * Stand-in for an unidentified third-party SDK that the application starts with a placeholder
 * app id ("YOUR_APP_ID"). Nothing in the code uses it afterwards, so this stand-in only keeps
 * what it is given.
 */
public final class ThirdPartySdk {

    private static Application application;
    private static String appId;

    private ThirdPartySdk() {
    }

    public static void init(Application app, String id) {
        application = app;
        appId = id;
    }
}
