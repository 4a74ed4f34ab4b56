/*
 * Contract for handling SyncRequest objects, dispatching arbitrary arguments, and cancelling.
 */
package unnamed;

public interface RequestHandler {
    void dispatch(Object... o);

    void handle(SyncRequest sr);

    void cancel();

}
