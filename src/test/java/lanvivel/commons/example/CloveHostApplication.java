package lanvivel.commons.example;

import lanvivel.commons.CloveCommonApplication;
import unnamed.AppContext;

/**
 * Example host of the lanvivel.commons library (README, "The lanvivel.commons library"): an app's Application is a
 * CloveCommonApplication that tells which app it is, and the library's commonsplash.SplashActivity routes that
 * app's onboarding. The host hands the library its context at start.
 */
public class CloveHostApplication extends CloveCommonApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this); // the library's helpers reach the app through it
    }

    @Override
    public ApplicationType getApplicationType() {
        return ApplicationType.APPLICATION_TYPE_CLOVE;
    }
}
