/*
 * Names six kinds of database operation as constants of one enum.
 */
package lanvivel.commons.model.server.fitnessmodel;

public enum DbOperationType {
    FILL_FITNESS_DATA,
    INSERT_NOTIFICATION,
    CLEAR_DATABASE,
    INSERT_COVENET_DATA,
    UPDATE_FITNESS_DATA,
    DELETE_NOTIFICATION
}
