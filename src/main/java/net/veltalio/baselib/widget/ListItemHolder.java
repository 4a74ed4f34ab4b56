/*
 * Looks up the fixed set of list-item child views in a parent by id and sets each one's visibility
 * as it is found. For the four icons and the four texts, each position's flag is ANDed with the
 * matching mask, and a zero result hides that view. Views missing from the layout stay null in
 * their fields.
 */
package net.veltalio.baselib.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.veltalio.lib.R;

public class ListItemHolder {
    /**
     * Bit flags for the position masks, kept as distinct powers of two so they can be ORed; for
     * example FLAG_START | FLAG_TOP is 5 and shows the start and top views.
     */
    public static final int FLAG_START = 1;
    public static final int FLAG_END = 1 << 1;
    public static final int FLAG_TOP = 1 << 2;
    public static final int FLAG_BOTTOM = 1 << 3;
    public static final int FLAG_CHECK = 1 << 4;
    public static final int FLAG_SWITCH = 1 << 5;
    
    public final ImageView iconStart;
    public final ImageView iconEnd;
    public final ImageView iconTop;
    public final ImageView iconBottom;

    public final TextView textStart;
    public final TextView textEnd;
    public final TextView textTop;
    public final TextView textBottom;

    public final CheckBox checkBox;
    public final SwitchButton switchButton;

    public ListItemHolder(View parent, int imageView, int textView) {
        iconStart = (ImageView) getChildOf(parent, R.id.listItemStartImageView, imageView & FLAG_START);
        iconEnd = (ImageView) getChildOf(parent, R.id.listItemEndImageView, imageView & FLAG_END);
        iconTop = (ImageView) getChildOf(parent, R.id.listItemTopImageView, imageView & FLAG_TOP);
        iconBottom = (ImageView) getChildOf(parent, R.id.listItemBottomImageView, imageView & FLAG_BOTTOM);

        textStart = (TextView) getChildOf(parent, R.id.listItemStartTextView, textView & FLAG_START);
        textEnd = (TextView) getChildOf(parent, R.id.listItemEndTextView, textView & FLAG_END);
        textTop = (TextView) getChildOf(parent, R.id.listItemTopTextView, textView & FLAG_TOP);
        textBottom = (TextView) getChildOf(parent, R.id.listItemBottomTextView, textView & FLAG_BOTTOM);

        checkBox = (CheckBox) getChildOf(parent, R.id.listItemCheckBox, FLAG_CHECK | imageView);
        switchButton = (SwitchButton) getChildOf(parent, R.id.listItemSwitchButton, FLAG_SWITCH | imageView);
    }
    
    /**
     * Returns null when the id is absent and leaves visibility alone. Any nonzero condition means
     * VISIBLE, otherwise GONE, so hidden views take no layout space.
     */
    private static View getChildOf(View parent, int id, int condition) {
        View child = parent.findViewById(id);
        if (child != null) {
            child.setVisibility(condition == 0 ? View.GONE : View.VISIBLE);
        }
        
        return child;
    }
}
