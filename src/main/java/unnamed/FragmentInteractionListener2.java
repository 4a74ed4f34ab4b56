/*
 * Callback a fragment's host implements to receive a tagged action request.
 */
package unnamed;

public interface FragmentInteractionListener2 {
    void onActionRequested(String tag, int action);
}
