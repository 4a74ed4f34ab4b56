/*
 * Holds one mutable text string, written only through setText.
 */
package unnamed;

public class TextHolder3  {
    String text;

    public void setText(final String text) {
        this.text = text;
    }
}
