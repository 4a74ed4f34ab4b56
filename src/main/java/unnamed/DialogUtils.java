/*
 * Shows a confirm-style dialog built from a custom title layout with a close button and two action
 * buttons, and reads the selected device model from AppPreferences. Every button dismisses the
 * dialog and, on the notifications or idle-alert screen, clears that screen's unsaved-change flag;
 * the left button first clicks the screen's save button.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaria.android.titanconnected.ui.activities.IdleAlertAcivity;
import com.renvaria.android.titanconnected.ui.activities.SS01NotificationsActivity;

public class DialogUtils {
    /**
     * Returns the stored selected model, which showDeviceFragment compares against the known
     * models.
     */
    public static  DeviceModel getDeviceType(Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        return appPreferences.getSelectedDeviceModel();
    }

    /**
     * Returns the shown dialog, or null when the activity is null or finishing; the view and its
     * listeners are still built in that case.
     */
    public static AlertDialog showDialog(final Activity activity, String message, String positiveButtonName, String negetiveButtonName) {
        final AlertDialog finalDialog;
        View view = View.inflate(activity, R.layout.layout_dialog_title, null);
        TextView txtTitle = view.findViewById(R.id.txt_dailog_title);
        txtTitle.setText(message);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        if (activity == null || activity.isFinishing()) {
            finalDialog = null;
        } else {
            finalDialog = builder.show();
            if (finalDialog.getWindow() != null) {
                // A transparent window background lets the layout's own background show instead of
                // the default dialog frame.
                finalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        // The listeners capture finalDialog, which is why it must be final; when it is null, each
        // click does nothing.
        ImageView imageClose = view.findViewById(R.id.img_close);

        imageClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (activity != null && !activity.isFinishing()) {
                    if (finalDialog != null && finalDialog.isShowing()) {
                        finalDialog.dismiss();
                        if (activity instanceof SS01NotificationsActivity) {
                            ((SS01NotificationsActivity) activity).userChanged = false;
                        } else  if (activity instanceof IdleAlertAcivity) {
                            ((IdleAlertAcivity) activity).isModified = false;
                        }
                    }
                }
            }
        });

        Button btnTitleLeft = view.findViewById(R.id.btn_title_left);
        btnTitleLeft.setText(positiveButtonName);
        // Dismisses, then clicks the screen's save button, then clears the change flag, so the
        // save handler runs while the flag is still set.
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null && !activity.isFinishing()) {
                    if (finalDialog != null && finalDialog.isShowing()) {
                        finalDialog.dismiss();
                        if (activity instanceof SS01NotificationsActivity) {
                            ((SS01NotificationsActivity) activity).saveButton.performClick();
                            ((SS01NotificationsActivity) activity).userChanged = false;
                        } else  if (activity instanceof IdleAlertAcivity) {
                            ((IdleAlertAcivity) activity).saveButton.performClick();
                            ((IdleAlertAcivity) activity).isModified = false;
                        }
                    }
                }
            }
        });

        Button btnTitleRight = view.findViewById(R.id.btn_title_right);
        btnTitleRight.setText(negetiveButtonName);
        btnTitleRight.setVisibility(View.VISIBLE);
        // The right button is forced visible and, like the close icon, only dismisses and clears
        // the flag without saving.
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null && !activity.isFinishing()) {
                    if (finalDialog != null && finalDialog.isShowing()) {
                        finalDialog.dismiss();
                        if (activity instanceof SS01NotificationsActivity) {
                            ((SS01NotificationsActivity) activity).userChanged = false;
                        } else  if (activity instanceof IdleAlertAcivity) {
                            ((IdleAlertAcivity) activity).isModified = false;
                        }
                    }
                }
            }
        });


        return finalDialog;
    }

}
