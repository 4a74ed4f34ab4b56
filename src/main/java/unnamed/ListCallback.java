/*
 * Callback that hands over a loaded list of ContactItem objects.
 */
package unnamed;

import java.util.ArrayList;

public interface ListCallback {
    void onListLoaded(ArrayList<ContactItem> contactItemArrayList);
}
