/*
 * Three notification sources: text message, phone call, or app.
 */
package lanvivel.commons.model.entities;

public enum NotifyEnum {
    SMS, CALL, APP
}
