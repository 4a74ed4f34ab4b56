/*
 * Wraps one NotificationType value, fixed at construction.
 */
package unnamed;

public class ResultHolder {
    private NotificationType result;

    public ResultHolder(NotificationType result) {
        this.result = result;
    }

    public NotificationType getResult(){
        return this.result;
    }
}
