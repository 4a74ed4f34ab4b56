package lanvivel.commons.inbox.model;

/**
 * The kinds of inbox entries and notifications; nominated and invited entries offer yes/no
 * buttons until answered.
 */
public enum CloveInboxMessageTypes {
    GENERIC_MESSAGE,
    NOMINEE_ACCEPT_REJECT_MESSAGE,
    YOU_WERE_NOMINATED_MESSAGE,
    YOU_WERE_INVITED_MESSAGE,
    INVITEE_ACCEPT_REJECT_MESSAGE,
    FITNESS_ACCEPT_REJECT_MESSAGE,
    FITNESSBUDDY_CHEER_MESSAGE,
    SMILE_BACK,
    THINKING_ABOUT_YOU
}
