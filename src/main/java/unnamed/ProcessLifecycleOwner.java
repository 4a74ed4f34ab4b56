/*
 * Maintains one lifecycle for the whole process. It counts started and resumed activities across
 * the app and feeds ON_START, ON_RESUME, ON_PAUSE and ON_STOP into a LifecycleRegistry. init runs
 * attach, which creates the Handler, sends ON_CREATE and registers the activity callbacks. It must
 * run on a thread with a Looper before activities start. Start and resume arrive through each
 * activity's ReportFragment listener, while pause and stop arrive through the application
 * callbacks. When the resume count drops to zero, a delayed task sends ON_PAUSE and then ON_STOP,
 * and a resume inside that delay cancels the task.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import android.arch.lifecycle.Lifecycle.Event;
import android.arch.lifecycle.EmptyActivityLifecycleCallbacks;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ReportFragment;

/**
 * A class that provides lifecycle for the whole application process.
 * <p>
 * You can consider this LifecycleOwner as the composite of all of your Activities, except that
 * {@link Lifecycle.Event#ON_DESTROY} is never dispatched.
 * ProcessLifecycleOwner dispatches {@link Lifecycle.Event#ON_START} and
 * {@link Lifecycle.Event#ON_RESUME} as soon as the first Activity starts or resumes.
 * ProcessLifecycleOwner <b>delays</b> dispatching
 * {@link Lifecycle.Event#ON_PAUSE} and {@link Lifecycle.Event#ON_STOP} after the last
 * Activity pauses; an Activity that resumes within that delay causes neither event.
 */
public class ProcessLifecycleOwner implements LifecycleOwner {

    // ground truth counters
    private int startCount = 0;
    private int resumeCount = 0;

    /**
     * Both flags start true, so the first start and the first resume dispatch their events. Each
     * flag being true means the last matching event sent was ON_PAUSE or ON_STOP.
     */
    private boolean pausePending = true;
    private boolean stopPending = true;

    private Handler handler;
    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    /**
     * Milliseconds between the last pause and the delayed ON_PAUSE/ON_STOP dispatch.
     */
    private static final long TIMEOUT = 700;

    private static final ProcessLifecycleOwner
            instance = new ProcessLifecycleOwner();

    private Runnable delayedStopTask = new Runnable() {
        @Override
        public void run() {
            dispatchPauseIfNeeded();
            dispatchStopIfNeeded();
        }
    };

    private ProcessLifecycleOwner() {}

    public static void init(Context context) {
        instance.attach(context);
    }

    void onActivityStarted() {
        startCount++;
        // ON_START is sent only by the first start after a dispatched ON_STOP. A restart inside
        // the delay finds stopPending false and sends nothing.
        if (startCount == 1 && stopPending) {
            registry.handleLifecycleEvent(Event.ON_START);
            stopPending = false;
        }
    }

    void onActivityResumed() {
        resumeCount++;
        if (resumeCount == 1) {
            if (pausePending) {
                registry.handleLifecycleEvent(Event.ON_RESUME);
                pausePending = false;
            } else {
                // ON_PAUSE was never sent, so the pending task is cancelled instead. Rotation
                // example: the old activity pauses (count 0, task posted), then stops
                // (pausePending is false, so no ON_STOP), then the new one starts (no ON_START)
                // and resumes here, so observers see no event.
                handler.removeCallbacks(delayedStopTask);
            }
        }
    }

    void onActivityPaused2() {
        resumeCount--;
        if (resumeCount == 0) {
            handler.postDelayed(delayedStopTask, TIMEOUT);
        }
    }

    void onActivityStopped2() {
        startCount--;
        // ON_STOP goes out here at once only if the delayed task has already sent ON_PAUSE;
        // otherwise the task sends it.
        dispatchStopIfNeeded();
    }

    private void dispatchPauseIfNeeded() {
        if (resumeCount == 0) {
            pausePending = true;
            registry.handleLifecycleEvent(Event.ON_PAUSE);
        }
    }

    private void dispatchStopIfNeeded() {
        if (startCount == 0 && pausePending) {
            registry.handleLifecycleEvent(Event.ON_STOP);
            stopPending = true;
        }
    }

    void attach(Context context) {
        // The Handler binds to the calling thread's Looper, and delayedStopTask runs on that
        // thread.
        handler = new Handler();
        registry.handleLifecycleEvent(Event.ON_CREATE);
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each activity's ReportFragment reports its start and resume to activityCallback.
                ReportFragment.get(activity).setProcessListener(activityCallback);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onActivityPaused2();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                onActivityStopped2();
            }
        });
    }

    private ReportFragment.ActivityInitializationListener activityCallback =
            new ReportFragment.ActivityInitializationListener() {
                @Override
                public void onStart() {
                    onActivityStarted();
                }

                @Override
                public void onResume() {
                    onActivityResumed();
                }

                @Override
                public void onCreate() {

                }
            };


    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
