package lanvivel.commons.inbox.model;

/**
 * An answer to a request for help or a nomination, sent as "acceptStatus". 0 stands for no
 * answer yet.
 */
public enum CloveCMNomineeAcceptStatus {
    ACCEPT(1),
    REJECT(2);

    private final int value;

    CloveCMNomineeAcceptStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
