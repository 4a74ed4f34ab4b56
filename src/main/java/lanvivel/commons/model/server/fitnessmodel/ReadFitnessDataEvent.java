/*
 * Another memberless class whose public constructor makes instances identified only by type.
 */
package lanvivel.commons.model.server.fitnessmodel;

public class ReadFitnessDataEvent {

    public ReadFitnessDataEvent()
    {}
}
