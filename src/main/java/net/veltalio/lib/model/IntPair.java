/*
 * Immutable pair of ints fixed by the constructor and exposed through getters only.
 */
package net.veltalio.lib.model;

public class IntPair {
    private int first;
    private int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
