/*
 * Holds one mutable enabled flag, false until setEnabled is called.
 */
package unnamed;

public class EnabledFlag {
    boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
