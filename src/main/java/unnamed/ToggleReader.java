package unnamed;

/**
 * Exposes a package-visible enabled flag through a getter only. The flag starts as false.
 */
public class ToggleReader {
    boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }


}
