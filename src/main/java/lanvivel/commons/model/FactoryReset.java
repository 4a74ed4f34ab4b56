/*
 * Stateless class with no members; instances are distinguishable only by their type.
 */
package lanvivel.commons.model;

public class FactoryReset {
}
