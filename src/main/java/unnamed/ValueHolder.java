/*
 * Holds one string that package code sets directly and others read.
 */
package unnamed;

public class ValueHolder {
    String value;

    public String getValue() {
        return value;
    }
}
