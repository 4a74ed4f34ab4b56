/*
 * Wraps a single int that is set by the constructor and read through getCount.
 */
package unnamed;

public class Count {
    int count;

    public Count(int i) {
        this.count = i;
    }

    public int getCount() {
        return count;
    }
}
