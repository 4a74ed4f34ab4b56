/*
 * Marker type with no fields or methods, so every instance carries identical, empty state.
 */
package lanvivel.commons.model;

public class DeviceInfoReadComplete {
}
