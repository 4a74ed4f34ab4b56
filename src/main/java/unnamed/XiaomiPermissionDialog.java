/*
 * Dialog fragment that sends the user to the app's permission settings and reports back to the
 * host through PermissionDialogListener. Its main button works in two stages: the first tap
 * relabels it and opens the settings through IntentNavigator, and a tap on the new label notifies
 * the listener and closes the dialog. The dialog's OK button takes that same exit. onAttach takes
 * the listener from the hosting activity when the activity implements the interface.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;

public class XiaomiPermissionDialog extends DialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    PermissionDialogListener listener;
    private String param1;
    private String param2;

    public XiaomiPermissionDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two params are restored only when arguments were set; otherwise they stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because a dialog has no container; the view is then handed
        // to the AlertDialog.
        View contentView = inflater.inflate(R.layout.fragment_xiomi_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(contentView).create();
        final Button button = (Button) contentView.findViewById(R.id.clove_take_me_there);
        final TextView textView = (TextView) contentView.findViewById(R.id.clove_dialog_message_tv);
        // Build.MANUFACTURER fills the format placeholder in the message string.
        textView.setText(String.format(getString(R.string.need_perssions_message), Build.MANUFACTURER));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label holds the state: a case-insensitive match with
                // take_me_there marks the first tap, and anything else marks the second.
                if (button.getText().toString().equalsIgnoreCase(getString(R.string.take_me_there))) {
                    // The label changes before the app leaves for settings, so the button already
                    // shows the second-stage text when the user returns.
                    button.setText(getString(R.string.i_have_done));
                    IntentNavigator.openAppPermissionSettings(getActivity());
                } else {
                    // On the second stage the listener is notified before the dialog is dismissed.
                    listener.onDismissed();
                    dismiss();
                }

            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        // The OK button notifies the listener and dismisses, exactly like the second-stage tap.
        dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.onDismissed();
                dismiss();
            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the hosting activity is checked, not the Context argument; when the activity does
        // not implement the interface, listener stays null.
        if (getActivity() instanceof PermissionDialogListener) {
            listener = (PermissionDialogListener) getActivity();
        }
    }

    public interface PermissionDialogListener {
        void onDismissed();
    }
}
