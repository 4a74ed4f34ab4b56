/*
 * Stateless class with no members, identified purely by its type.
 */
package lanvivel.commons.model.entities;

public class StopService {
}
