/*
 * Index-and-name pair that PreferenceStore saves as JSON under "TIMEZONE" followed by the index.
 */
package unnamed;

import java.io.Serializable;

public class TimezoneRecord implements Serializable {
    int index;
    String name;
    public TimezoneRecord(int index, String name) {
       this.index=index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
