/*
 * Empty class with only a public no-arg constructor; an instance carries only its type.
 */
package lanvivel.commons.model.server.fitnessmodel;

public class FitnessUpdateEvent {

    public FitnessUpdateEvent()
    {}
}
