/*
 * Binds the alarm screen layout to typed view fields. A static table maps each layout view ID to a
 * slot in a 21-entry array, the public constructor fills that array from the inflated root, and
 * the private constructor hands each slot, cast to its view type, to the superclass. No variables
 * are bound, so the dirty-flag methods only track whether a rebind was requested, and
 * executeBindings clears the flag without touching any view.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class ActivityAlarmBindingImpl extends ActivityAlarmBinding {

    /**
     * There are no included layouts, so mapBindings resolves only the views listed in VIEW_IDS.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Maps a view ID to its index in the bindings array. Index 0 is reserved for the root, so
     * entries run from 1 to 20; for example alarm_switch_2 maps to 13, and bindings[13] becomes a
     * SwitchCompat argument.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.alarm_action_bar_item, 1);
        VIEW_IDS.put(R.id.parent_layout, 2);
        VIEW_IDS.put(R.id.alarm_layout, 3);
        VIEW_IDS.put(R.id.alarm_1_layout, 4);
        VIEW_IDS.put(R.id.alarm_1_time, 5);
        VIEW_IDS.put(R.id.alarm_frequency_1, 6);
        VIEW_IDS.put(R.id.alarm_switch_1, 7);
        VIEW_IDS.put(R.id.alarm_1_arrow, 8);
        VIEW_IDS.put(R.id.divider_1, 9);
        VIEW_IDS.put(R.id.alarm_2_layout, 10);
        VIEW_IDS.put(R.id.alarm_2_time, 11);
        VIEW_IDS.put(R.id.alarm_frequency_2, 12);
        VIEW_IDS.put(R.id.alarm_switch_2, 13);
        VIEW_IDS.put(R.id.alarm_2_arrow, 14);
        VIEW_IDS.put(R.id.divider_2, 15);
        VIEW_IDS.put(R.id.alarm_3_layout, 16);
        VIEW_IDS.put(R.id.alarm_3_time, 17);
        VIEW_IDS.put(R.id.alarm_frequency_3, 18);
        VIEW_IDS.put(R.id.alarm_switch_3, 19);
        VIEW_IDS.put(R.id.alarm_3_arrow, 20);
    }
    // views
    private final android.widget.LinearLayout root;

    public ActivityAlarmBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 21 is the array length: the root plus the 20 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, INCLUDES, VIEW_IDS));
    }

    private ActivityAlarmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count, because this layout observes no variables. The arguments
        // follow the superclass constructor's order, not slot order.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[8]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.widget.ImageView) bindings[14]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.TextView) bindings[11]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.LinearLayout) bindings[16]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[18]
                , (android.widget.LinearLayout) bindings[3]
                , (android.support.v7.widget.SwitchCompat) bindings[7]
                , (android.support.v7.widget.SwitchCompat) bindings[13]
                , (android.support.v7.widget.SwitchCompat) bindings[19]
                , (android.view.View) bindings[9]
                , (android.view.View) bindings[15]
                , (android.support.v7.widget.CardView) bindings[2]
        );
        this.root = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on it.
        this.root.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones flags with 1 and schedules a first executeBindings.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;
}
