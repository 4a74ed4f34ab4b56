/*
 * Mutable holder of a three-part integer version number.
 */
package lanvivel.commons.model;

public class Version {
    /**
     * Package-private fields default to 0 until a setter runs, so an unset version reads as 0.0.0.
     */
    int major;
    int minor;
    int patch;

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }
}
