package unnamed;

/**
 * Asks the Meizu service, over the app bus, to stop the phone-finder ring.
 */
public class StopPhoneFinderEvent {
}
