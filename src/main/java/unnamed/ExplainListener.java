package unnamed;

/**
 * Interface for the explain events
 *
 */
public interface ExplainListener {

    /**
     * Retrieves the details of the panic pertaining to the event
     * @return See description
     */
    SharedLocation getPanicData();

    /**
     * Click listener for the done button
     */
    void onExplainDone();
}
