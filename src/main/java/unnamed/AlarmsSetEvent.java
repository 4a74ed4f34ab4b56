package unnamed;

/**
 * Posted on the app bus when the watch confirms the alarms it was sent; the alarm screens close
 * their progress on it.
 */
public class AlarmsSetEvent {
}
