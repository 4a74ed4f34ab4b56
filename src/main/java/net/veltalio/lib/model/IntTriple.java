/*
 * Mutable triple of ints with a getter and a setter for each. With no declared constructor, a new
 * instance starts with all three at zero.
 */
package net.veltalio.lib.model;

public class IntTriple {
    private int first;
    private int second;
    private int third;

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }
}
