/*
 * Holds one package-private panic code string.
 */
package lanvivel.commons.nearbydevices;

public class CloveCMNearByUserMessage {
    String panicCode;
}
