/*
 * Lists legacy event type names as bare constants with no attached strings.
 */
package unnamed;

public enum LegacyEventType {
    kh_open,
    kh_tap,
    kh_swipe_left,
    kh_swipe_right,
    kh_dob_set,
    kh_social_login_result,
    kh_grant_permission,
    kh_device_write,
    kh_device_read,
    kh_device_session,
    kh_test
}
