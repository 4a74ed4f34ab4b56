/*
 * An empty class with no members, so an instance carries only its type.
 */
package lanvivel.commons.model.server.fitnessmodel;

public class FitnessCheerEvent {
}
