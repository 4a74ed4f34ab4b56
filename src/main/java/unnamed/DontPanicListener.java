package unnamed;

/**
 * Interface for the events of the don't panic fragment
 *
 */
public interface DontPanicListener {

    /**
     * Called when the user leaves the don't panic screen.
     */
    void onNavigateBack();

    /**
     * Click listener for the show me button
     */
    void onShowMe();

    /**
     * Provides the info about the panic to be shown
     */
    SharedLocation getPanicData();

}
