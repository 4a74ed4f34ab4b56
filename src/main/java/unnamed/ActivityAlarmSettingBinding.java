/*
 * Holds the five views of the alarm setting screen as public final fields, so callers reach the
 * action bar, title, frequency text, save button and time picker without lookups. The constructor
 * forwards the component, root and local field count to ViewDataBinding and stores each view once;
 * subclasses pass them in already cast.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ActivityAlarmSettingBinding extends ViewDataBinding {
    // views
    public final android.support.v7.widget.CardView actionBar;
    public final android.widget.TextView actionBarTitle;
    public final android.widget.TextView frequency;
    public final android.widget.TextView saveButton;
    public final android.widget.TimePicker timePicker;

    protected ActivityAlarmSettingBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.support.v7.widget.CardView actionBar
            , android.widget.TextView actionBarTitle
            , android.widget.TextView frequency
            , android.widget.TextView saveButton
            , android.widget.TimePicker timePicker
    ) {
        super(bindingComponent, root, localFieldCount);
        this.actionBar = actionBar;
        this.actionBarTitle = actionBarTitle;
        this.frequency = frequency;
        this.saveButton = saveButton;
        this.timePicker = timePicker;
    }

}
