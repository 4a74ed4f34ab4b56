/*
 * Mutable holder for two strings; both stay null until their setters are called.
 */
package unnamed;

public class StringPair {
    String first;
    String second;

    public StringPair() {
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
