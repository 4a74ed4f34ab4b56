package unnamed;

/**
 * Told when SystemUiHider has hidden the system UI.
 */
public interface HideListener {

    void onHide();
}
