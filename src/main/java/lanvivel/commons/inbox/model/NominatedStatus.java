package lanvivel.commons.inbox.model;

/**
 * Whether a nomination message names the user as nominee or takes the nomination back.
 */
public enum NominatedStatus {
    NOMINATED,
    REMOVED
}
