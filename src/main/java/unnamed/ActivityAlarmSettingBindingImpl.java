/*
 * Fills the alarm setting binding from an inflated layout. VIEW_IDS assigns each of five view IDs
 * a slot, mapBindings builds a six-entry array with the root at slot 0, and the private
 * constructor passes the slots, cast to their types, into the superclass. No variables are bound,
 * so the flag methods only record and clear a pending rebind.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class ActivityAlarmSettingBindingImpl extends ActivityAlarmSettingBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Uses slots 1 to 5; for example timePicker maps to 3, and bindings[3] becomes the TimePicker
     * argument.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.actionbar, 1);
        VIEW_IDS.put(R.id.actionbar_title, 2);
        VIEW_IDS.put(R.id.timePicker, 3);
        VIEW_IDS.put(R.id.frequency, 4);
        VIEW_IDS.put(R.id.save_button, 5);
    }
    // views
    private final android.widget.RelativeLayout root;

    public ActivityAlarmSettingBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 is the root plus the five mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, INCLUDES, VIEW_IDS));
    }

    private ActivityAlarmSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.support.v7.widget.CardView) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TimePicker) bindings[3]
        );
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // Resets the all-ones initial flags to 1 and requests the first rebind, which
        // executeBindings then clears to 0.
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
