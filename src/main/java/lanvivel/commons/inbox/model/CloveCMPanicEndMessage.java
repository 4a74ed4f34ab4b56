package lanvivel.commons.inbox.model;

/**
 * Posted on the app bus when a panic ends; the safety service drops the panic with this code.
 */
public class CloveCMPanicEndMessage {
    private final String panicCode;

    public CloveCMPanicEndMessage(String panicCode) {
        this.panicCode = panicCode;
    }

    public String getPanicCode() {
        return panicCode;
    }
}
