package net.veltalio.baselib.util;

import de.greenrobot.event.EventBus;

/**
 * The watch library's bus, apart from the app's bus. Its subscribers name their handlers in the
 * EventBus 2 way, so it hands on to de.greenrobot's EventBus 2: onEvent runs on the posting thread,
 * onEventMainThread on the main thread, onEventBackgroundThread and onEventAsync off it.
 */
public final class MEvent {

    private MEvent() {
    }

    /**
     * Subscribers also get the last sticky event of each type they handle, which is why handlers
     * remove the sticky events they have dealt with. Throws EventBusException when the subscriber
     * has no onEvent method; one registered already (a scan started again) stays registered once.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().registerSticky(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void removeStickyEvent(Object event) {
        EventBus.getDefault().removeStickyEvent(event);
    }
}
