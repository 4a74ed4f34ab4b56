/*
 * Callback that delivers an int value together with a message.
 */
package unnamed;

public interface IntStringCallback {
    void onResult(int value , String message);
}
