/*
 * Callback that receives a selected item's name and integer code.
 */
package unnamed;

public interface ItemCallback {
        void onItemSelected(String name, int code);
    }
