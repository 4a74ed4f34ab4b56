/*
 * A check box that can carry one extra drawable state, so its state-list drawables can show a dot
 * variant. setDot flips the flag and asks the view to rebuild its drawable state, and
 * onCreateDrawableState then adds the dot state.
 */
package net.veltalio.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import net.veltalio.baselib.util.MLog;
import com.renvaria.android.titanconnected.R;

public class DotCheckBox extends CheckBox {
    private static final String TAG = "DotCheckBox";

    private static final int[] DOT_STATE_SET = {
        R.attr.mzszStateDot
    };

    private boolean mDot;

    public DotCheckBox(Context context) {
        super(context);
    }

    public DotCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public boolean isDot() {
        return mDot;
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that merging the single dot state fits in the array the
        // superclass allocates.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        
        if (isDot()) {
            mergeDrawableStates(drawableState, DOT_STATE_SET);
        }
        
        return drawableState;
    }
    
    public void setDot(boolean dot) {
        if (mDot == dot) {
            return;
        }
        
        if (MLog.DEBUG) {
            MLog.rui.d(TAG, "setDot: old=" + mDot + " new=" + dot);
        }
        mDot = dot;
        
        // Drawable state is cached, so it must be rebuilt here for the change to reach the
        // drawable.
        refreshDrawableState();
    }
}
