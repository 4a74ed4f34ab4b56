/*
 * Names the twenty views of the three-alarm layout so AlarmActivity can reach them without
 * findViewById. ActivityAlarmBindingImpl looks the views up by id into a slot array and passes
 * them to the constructor here, which stores each one in a final field that never changes
 * afterwards. Each alarm row has the same five kinds of view, and two dividers sit between the
 * rows.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Base of the alarm list layout's binding (ActivityAlarmBindingImpl), as the data-binding compiler makes it: the
 * layout's views as public final fields, named as AlarmActivity reads them.
 */
public abstract class ActivityAlarmBinding extends ViewDataBinding {
    // views
    public final android.widget.ImageView editIndicator1;
    public final android.widget.LinearLayout alarmRow1;
    public final android.widget.TextView alarmTime1;
    public final android.widget.ImageView editIndicator2;
    public final android.widget.LinearLayout alarmRow2;
    public final android.widget.TextView alarmTime2;
    public final android.widget.ImageView editIndicator3;
    public final android.widget.LinearLayout alarmRow3;
    public final android.widget.TextView alarmTime3;
    public final android.widget.TextView actionBarAction;
    /**
     * The repeat texts hold the views with ids alarm_frequency_1 to alarm_frequency_3. The edit
     * indicators above hold alarm_1_arrow to alarm_3_arrow, as the subclass maps them.
     */
    public final android.widget.TextView alarmRepeat1;
    public final android.widget.TextView alarmRepeat2;
    public final android.widget.TextView alarmRepeat3;
    public final android.widget.LinearLayout alarmLayout;
    public final android.support.v7.widget.SwitchCompat alarmSwitch1;
    public final android.support.v7.widget.SwitchCompat alarmSwitch2;
    public final android.support.v7.widget.SwitchCompat alarmSwitch3;
    public final android.view.View divider1;
    public final android.view.View divider2;
    public final android.support.v7.widget.CardView parentLayout;

    /**
     * localFieldCount goes straight to ViewDataBinding, and the subclass passes 0 because it
     * observes nothing. The parameters follow field order, not slot order. Many of them share a
     * type, so swapping two still compiles but binds the wrong view.
     */
    protected ActivityAlarmBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.ImageView editIndicator1
            , android.widget.LinearLayout alarmRow1
            , android.widget.TextView alarmTime1
            , android.widget.ImageView editIndicator2
            , android.widget.LinearLayout alarmRow2
            , android.widget.TextView alarmTime2
            , android.widget.ImageView editIndicator3
            , android.widget.LinearLayout alarmRow3
            , android.widget.TextView alarmTime3
            , android.widget.TextView actionBarAction
            , android.widget.TextView alarmRepeat1
            , android.widget.TextView alarmRepeat2
            , android.widget.TextView alarmRepeat3
            , android.widget.LinearLayout alarmLayout
            , android.support.v7.widget.SwitchCompat alarmSwitch1
            , android.support.v7.widget.SwitchCompat alarmSwitch2
            , android.support.v7.widget.SwitchCompat alarmSwitch3
            , android.view.View divider1
            , android.view.View divider2
            , android.support.v7.widget.CardView parentLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.editIndicator1 = editIndicator1;
        this.alarmRow1 = alarmRow1;
        this.alarmTime1 = alarmTime1;
        this.editIndicator2 = editIndicator2;
        this.alarmRow2 = alarmRow2;
        this.alarmTime2 = alarmTime2;
        this.editIndicator3 = editIndicator3;
        this.alarmRow3 = alarmRow3;
        this.alarmTime3 = alarmTime3;
        this.actionBarAction = actionBarAction;
        this.alarmRepeat1 = alarmRepeat1;
        this.alarmRepeat2 = alarmRepeat2;
        this.alarmRepeat3 = alarmRepeat3;
        this.alarmLayout = alarmLayout;
        this.alarmSwitch1 = alarmSwitch1;
        this.alarmSwitch2 = alarmSwitch2;
        this.alarmSwitch3 = alarmSwitch3;
        // divider1 and divider2 come from slots 9 and 15, after the views of row one and row two.
        // No divider follows row three.
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.parentLayout = parentLayout;
    }
}
