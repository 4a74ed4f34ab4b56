/*
 * Lets the user pick a duration of 15, 30, 45 or 60 from a number picker and, on OK, reports the
 * choice to a ValuesCallback and closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class DurationPickerDialog extends Dialog {

    ValuesCallback listener;
    String title;

    int hour, minute;

    public DurationPickerDialog(Context context, String title, ValuesCallback listener) {
        super(context);
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features that are
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_duration_picker);

        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        final NumberPicker picker = (NumberPicker) findViewById(R.id.duration_picker);
        final String[] durations = {"15", "30", "45", "60"};
        // The picker's values are the indices 0 to 3 into durations, shown as their labels.
        picker.setDisplayedValues(durations);
        picker.setMinValue(0);
        picker.setMaxValue(3);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String duration = durations[picker.getValue()];
                // Passes the label, 0 and the label's number; for example, index 2 gives ("45", 0,
                // 45).
                listener.onValuesChanged(duration, 0, Integer.parseInt(duration));
                dismiss();
            }
        });
    }
}
