/*
 * Status codes for a panic. Each label equals its constant name, and toString returns it so codes
 * can be matched as strings.
 */
package unnamed;

public enum PanicStatus {

    CALLED_POLICE("CALLED_POLICE"),
    CALLED_SECURITY("CALLED_SECURITY"),
    ALERTED_ANGELS("ALERTED_ANGELS"),
    IS_DRIVING_TO_NEEDY("IS_DRIVING_TO_NEEDY");

    String label;

    PanicStatus(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
