package unnamed;

/**
 * Posted on the app bus when a calendar notification reaches the notification listener.
 */
public class CalendarNotification {
}
