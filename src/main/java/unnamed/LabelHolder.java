/*
 * Holds one label string, written through a setter and read directly within the package.
 */
package unnamed;

public class LabelHolder {

    String label;

    public void setLabel(String txt) {
        this.label = txt;
    }
}
