/*
 * Wraps a single task string in a package-private field.
 */
package lanvivel.commons.model.server.taymodels;

public class EventTask {
    String task;
}
