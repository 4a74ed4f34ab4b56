package unnamed;

/**
 * Binds NamedItems to PanicStatusItem so the list deserializes into concrete items.
 */
public class PanicStatusList extends NamedItems<PanicStatusItem>{

    /** The reply's status, "OK" or "ERROR". */
    String status;

    public String getStatus() {
        return status;
    }
}
