/*
 * Empty class with no state; any two instances are interchangeable.
 */
package lanvivel.commons.model.entities;

public class DeviceNotFound {
}
