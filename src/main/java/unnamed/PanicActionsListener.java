package unnamed;

import android.content.Context;

/**
 * An activity that implements this interface has an opportunity to respond to action from the actions in the fragment
 */
public interface PanicActionsListener{

    /**
     * Takes one PanicContact, the same element type as the alerts list in PanicStatusResponse.
     */
    void onAlertReceived(PanicContact contact);

    /**
     * Retrieves the context
     * @return context
     */
    Context getContext();

    /**
     * Called when the alert button is clicked
     */
    void onAlertAngelsClicked();

    /**
     * Call the police
     */
    void onCallPoliceClicked();

    /**
     * Call security
     */
    void onCallSecurityClicked();

    /**
     * Called when the drive button is clicked
     */
    void onDriveClicked();

    /**
     * Cancel the SOS
     */
    void onCancelSosClicked();

}
