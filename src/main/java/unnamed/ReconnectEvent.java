package unnamed;

/**
 * Posted on the app bus when the watch was not found, asking for a new connection attempt.
 */
public class ReconnectEvent {
}
