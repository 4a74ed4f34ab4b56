/*
 * Holds one AlertType that is fixed at construction and exposed only through a getter.
 */
package unnamed;

public class AlertSetting {

    private AlertType alertType;

    public AlertSetting(AlertType alertType) {

        this.alertType = alertType;
    }


    public AlertType getAlertType() {
        return alertType;
    }
}
