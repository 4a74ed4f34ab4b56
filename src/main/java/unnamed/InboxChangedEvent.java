package unnamed;

/**
 * Posted on the app bus by InboxManager whenever the stored inbox messages change.
 */
public class InboxChangedEvent {
}
