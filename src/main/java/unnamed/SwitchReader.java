/*
 * Holds an on/off value that can only be read.
 */
package unnamed;

public class SwitchReader {
    boolean enabled;
    public boolean getEnabled(){
        return enabled;
    }
}
