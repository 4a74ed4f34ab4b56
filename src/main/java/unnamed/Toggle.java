/*
 * Holds one enabled flag, written through a setter and read directly within the package.
 */
package unnamed;

public class Toggle {
    boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
