package unnamed;

import java.io.Serializable;

/**
 * Serializable pair of a slot index and a time zone name. PreferencesManager stores it as JSON
 * under a key built from the index.
 */
public class IndexedTimeZone implements Serializable {

    int index;
    String name;

    public IndexedTimeZone(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

}
