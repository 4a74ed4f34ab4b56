/*
 * Shows the actions a helper can take on a panic request and forwards each tap to the host
 * activity. onAttach requires the host to implement PanicActionsListener, and onDetach clears it
 * again. newInstance puts the panic message and a disable flag into the arguments. onCreateView
 * reads them, binds the buttons, labels them with the needy person's first name, and disables
 * everything when the flag is set. Later, the host can call updateStatuses to push statuses that
 * rewrite the alert and drive titles, which relies on the views bound in onCreateView.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.panichandlernew.NewPanicHandlerActivity;

import java.util.List;
import android.support.v4.app.Fragment;

/**
 * Fragment that displays the statuses of a panic request and offers the following actions:
 * <ul>
 * <li>Alert Angels</li>
 * <li>Call Security</li>
 * <li>Call Police</li>
 * <li>Navigate</li>
 * <li>Cancel SOS</li>
 * </ul>
 */

public class PanicActionsFragment extends Fragment {

    private final String TAG = PanicActionsFragment.class.getSimpleName();

    private Button alertButton, driveButton, policeButton, secureButton, cancelButton;
    private TextView driveTitle, alertTitle;
    SharedLocation panicMessage;

    private PanicActionsListener listener;

    @Override
    public void onAttach(Context context) {
        if (context instanceof PanicActionsListener) {
            listener = (PanicActionsListener) context;
        } else {
            throw new RuntimeException(PanicActionsFragment.class.getSimpleName()
                    + " must implement interface "
                    + PanicActionsListener.class.getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // The listener is dropped so the fragment holds no reference to the old host once it is
        // detached.
        this.listener = null;
        super.onDetach();
    }

    public static PanicActionsFragment newInstance(boolean disableComponents, SharedLocation panicMessage) {
        PanicActionsFragment fragment = new PanicActionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("disable-components-key", disableComponents);
        args.putSerializable("panic-message-key", panicMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_panic_actions_layout, container, false);

        // getArguments must be non-null here, which newInstance guarantees.
        panicMessage = (SharedLocation) getArguments().getSerializable("panic-message-key");

        // Without a message none of the views are bound or labelled, so the buttons stay unwired
        // and the title fields stay null.
        if (panicMessage != null) {
            bindViews(root);
            applyTexts();
            //Disable the actions container when requested by the arguments

            boolean shouldDisant = getArguments().getBoolean("disable-components-key", false);
            if (shouldDisant) {
                View container_ll = root.findViewById(R.id.panic_actions_container_ll);
                // Disabling a container does not disable its children, so each button is also
                // disabled one by one.
                container_ll.setEnabled(false);
                alertButton.setEnabled(false);
                driveButton.setEnabled(false);
                policeButton.setEnabled(false);
                secureButton.setEnabled(false);
                cancelButton.setEnabled(false);
            }
        }

        return root;
    }

    private void bindViews(View root) {

        alertTitle = root.findViewById(R.id.panic_state_alertTitle);
        alertButton = root.findViewById(R.id.panic_state_alertButton);

        driveTitle = root.findViewById(R.id.panic_state_driveTitle);
        driveButton = root.findViewById(R.id.panic_state_driveButton);

        policeButton = root.findViewById(R.id.panic_state_policeButton);
        secureButton = root.findViewById(R.id.panic_state_secureButton);

        cancelButton = root.findViewById(R.id.panic_state_cancel_sos);

        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAlertAngelsClicked();
            }
        });

        policeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mock mode the police call is replaced by a toast, so a test panic never
                // reaches the listener's police action.
                if (!panicMessage.isMockMode()) {
                    listener.onCallPoliceClicked();
                }
                else{
                    CloveBaseActivity.makeCloveToast(getActivity(), getString(R.string.cannot_call_police_mock_mode),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        try {
            // Hides the security button's grandparent row when the host reports no security
            // agencies. If the host is not a NewPanicHandlerActivity, the cast throws, the
            // exception is printed, and the button stays visible.
            if (((NewPanicHandlerActivity) getActivity()).noSecurityAgencies)
                ((View)secureButton.getParent().getParent()).setVisibility(View.GONE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        secureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCallSecurityClicked();
            }
        });

        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDriveClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancelSosClicked();
            }
        });
    }

    private void applyTexts() {

        // Keeps only the first word. trim removes the outer spaces, then everything from the first
        // space onward is dropped, so "  first second " becomes "first". A name with no space
        // stays whole.
        String name = panicMessage.getName().trim().replaceAll(" .*", "");
        // Each string resource takes the first name as its single format argument.
        String alertTitleString = String.format(getString(R.string.panic_state_alert_title), name);
        String driveTitleString = String.format(getString(R.string.panic_state_drive_title), name);
        String driveButtonString = String.format(getString(R.string.panic_state_drive_button), name);
        String alertButtonString = String.format(getString(R.string.panic_state_alert_button), name);

        alertTitle.setText(alertTitleString);
        driveTitle.setText(driveTitleString);
        driveButton.setText(driveButtonString);
        alertButton.setText(alertButtonString);
    }

    /**
     * Updates the labels with the given statuses
     *
     * @param abatModelList statuses to show
     */
    public void updateStatuses(List<PanicStatusItem> abatModelList) {

        // Call this only after onCreateView has bound the views with a non-null panic message,
        // since the titles are written to directly.
        applyStatuses(abatModelList);
    }

    private void applyStatuses(List<PanicStatusItem> abatModelList) {

        // Items are applied in order, so when several carry the same code, the last one's text
        // wins. Status codes must be non-null, because equals is called on them.
        for (PanicStatusItem abat : abatModelList) {

            //Alerted angels
            if (abat.getStatusCode().equals(PanicStatus.ALERTED_ANGELS.toString())) {

                // This overwrites the alert title that applyTexts formatted.
                alertTitle.setText(String.format("%s has alerted all Angels", abat.getUserName()));
            }
            //Called police
            else if (abat.getStatusCode().equals(PanicStatus.CALLED_POLICE.toString())) {

            }
            //Called security
            else if (abat.getStatusCode().equals(PanicStatus.CALLED_SECURITY.toString())) {

            }
            //Driving to the needy
            else if (abat.getStatusCode().equals(PanicStatus.IS_DRIVING_TO_NEEDY.toString())) {

                // The helper's name comes first, then the needy person's full name, unlike the
                // first name used in applyTexts.
                driveTitle.setText(String.format("%s is driving to %s", abat.getUserName(), panicMessage.getName()));

            }
        }
    }
}
