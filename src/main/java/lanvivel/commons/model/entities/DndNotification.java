/*
 * Immutable wrapper around one notification category chosen at construction.
 */
package lanvivel.commons.model.entities;

public class DndNotification {
    NotifyEnum mNotifyEnum;
    public DndNotification(NotifyEnum notifyEnum){
        mNotifyEnum=notifyEnum;
    }

    public NotifyEnum getNotifyEnum() {
        return mNotifyEnum;
    }
}
