/*
 * Wraps one string passed to the constructor. It has no accessors, so code in the package reads
 * the field directly.
 */
package unnamed;

public class TextHolder {
    String text;

    public TextHolder(String p) {
        this.text = p;
    }

}
