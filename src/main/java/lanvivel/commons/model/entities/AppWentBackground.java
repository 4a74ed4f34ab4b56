package lanvivel.commons.model.entities;

/**
 * Carries no state; any two instances are indistinguishable except by identity.
 */
public class AppWentBackground {
}
