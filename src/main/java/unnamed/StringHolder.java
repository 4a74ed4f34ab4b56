/*
 * Wraps one String value.
 */
package unnamed;

public class StringHolder {
    String text;

    public StringHolder(String text) {
        this.text = text;
    }
}
