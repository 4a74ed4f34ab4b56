/*
 * Shows a time picker that starts at a preset hour and minute, or at the current time, and copies
 * each change into its fields. On OK it hands the time to a ValuesCallback as text and as numbers,
 * then closes. Presets set through setHour and setMinute take effect only when made before the
 * dialog is first created.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerDialog extends Dialog {

    ValuesCallback listener;
    String title;

    /**
     * -1 marks that no preset was given, and onCreate then fills both fields from the clock.
     */
    int hour = -1, minute = -1;

    public TimePickerDialog(Context context, String title, ValuesCallback listener) {
        super(context);
        this.title = title;
        this.listener = listener;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_time_picker);

        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        final Calendar calendar = Calendar.getInstance();
        if (hour == -1) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        TimePicker picker = (TimePicker) findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);

        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hour = hourOfDay;
                // Qualified because the parameter named minute hides the field.
                TimePickerDialog.this.minute = minute;
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-pads both parts, so 9 and 5 become "09:05".
                String time = String.format("%02d:%02d", hour, minute);
                listener.onValuesChanged(time, hour, minute);
                dismiss();
            }
        });
    }

}
