/*
 * Wraps a list of strings. The getter returns the same list object that was passed to the
 * constructor.
 */
package unnamed;

import java.util.ArrayList;

public class ItemList {
    ArrayList<String> items;

    public ItemList(ArrayList<String> p) {
        this.items = p;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
