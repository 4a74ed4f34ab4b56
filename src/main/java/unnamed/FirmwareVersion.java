/*
 * Wraps one string that the constructor sets and getText returns.
 */
package unnamed;

public class FirmwareVersion {
    String text;

    public FirmwareVersion(String tag) {
        this.text=tag;
    }

    public String getText() {
        return text;
    }
}
