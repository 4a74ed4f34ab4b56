/*
 * Stores one string, set once by the constructor, in a package field.
 */
package unnamed;

public class TextValue {
    String value;

    public TextValue(String labelCalls) {
        this.value=labelCalls;
    }
}
