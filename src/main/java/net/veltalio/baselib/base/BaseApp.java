package net.veltalio.baselib.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import net.veltalio.baselib.constant.ProductFlavors;

/**
 * Application base of the watch library. It keeps the instance for code that has no context of its
 * own, and reports the app coming to the foreground (first started activity) and going to the
 * background (last stopped activity) through onApplicationStart and onApplicationStop.
 */
public abstract class BaseApp extends Application {

    private static BaseApp instance;

    private int startedActivities;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    onApplicationStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0 && --startedActivities == 0) {
                    onApplicationStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The first activity of the app has started. */
    public void onApplicationStart() {
    }

    /** The last started activity of the app has stopped. */
    public void onApplicationStop() {
    }

    public abstract ProductFlavors getProduct();
}
