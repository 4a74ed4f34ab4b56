/*
 * Callbacks that report success or failure of an ActivityDataRequest, plus untyped notifications.
 */
package unnamed;

public interface RequestListener {

    void onRequestSuccess(ActivityDataRequest activityDataRequest);

    void onRequestFailure(ActivityDataRequest activityDataRequest);

    void onNotify(Object... parameters);

}
