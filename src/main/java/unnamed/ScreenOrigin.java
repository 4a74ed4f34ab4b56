/*
 * Fixed set of five screen origin constants with no attached data.
 */
package unnamed;

public enum ScreenOrigin {
    ONBOARDING,
    SAFETY_CONTACTS,
    GUARDIAN,
    FITNESS_BUDDIES,
    GENERIC_SHARE_MULTIPLE
}
