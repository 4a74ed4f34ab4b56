/*
 * Simple dialog showing one message and one button whose label the caller chooses; pressing the
 * button dismisses it. The constructor stores both strings, and onCreate applies them after
 * removing the title bar and setting the layout.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog extends Dialog {
    String message;
    String buttonText;

    public MessageDialog(Context context, String message, String buttonText) {
        super(context);
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because the platform rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.titanconnected_simple_dialog);

        TextView messageTextView = (TextView) findViewById(R.id.message);
        messageTextView.setText(message);

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setText(buttonText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
