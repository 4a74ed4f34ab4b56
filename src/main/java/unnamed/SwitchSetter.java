/*
 * Holds an on/off value that can only be set.
 */
package unnamed;

public class SwitchSetter {
    boolean enabled;
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
}
