/*
 * Wraps a list of strings and returns the same list object it was given.
 */
package unnamed;

import java.util.ArrayList;

public class StringListHolder {
    ArrayList<String> items;

    public StringListHolder(ArrayList<String> items) {
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

}
