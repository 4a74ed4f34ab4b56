// Stand-in for WheelPicker (not served by any registry here): a plain view holding its data and selected position.
// It draws the visible items in a column; a tap above or below the middle moves the selection one item that way
// (wrapping round when cyclic) and tells the listener, as a scroll of the wheel would.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList<>();
    private int selectedItemPosition;
    private int visibleItemCount = 7;
    private int itemSpace = 12;
    private int itemTextSize = 24;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private boolean cyclic;
    private boolean atmospheric;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** New data keeps the selected position when it still exists, else selects the first item. */
    public void setData(List data) {
        this.data = data != null ? data : new ArrayList<>();
        if (selectedItemPosition >= this.data.size()) {
            selectedItemPosition = 0;
        }
        invalidate();
    }

    public List getData() {
        return data;
    }

    /** Selects a position of the data, kept within it; the listener is not told. */
    public void setSelectedItemPosition(int position) {
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        invalidate();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        invalidate();
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Items further from the middle fade out. */
    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The data index shown offset rows from the middle, or -1 for an empty row. */
    private int indexAt(int offset) {
        int index = selectedItemPosition + offset;
        if (cyclic && !data.isEmpty()) {
            return ((index % data.size()) + data.size()) % data.size();
        }
        return index >= 0 && index < data.size() ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = itemTextSize + itemSpace;
        paint.setTextSize(itemTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int half = visibleItemCount / 2;
        for (int offset = -half; offset <= half; offset++) {
            int index = indexAt(offset);
            if (index < 0) {
                continue;
            }
            paint.setColor(offset == 0 ? selectedItemTextColor : itemTextColor);
            if (atmospheric && offset != 0) {
                paint.setAlpha(255 - 200 * Math.abs(offset) / (half + 1));
            }
            float baseline = getHeight() / 2f + offset * rowHeight + itemTextSize / 3f;
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !data.isEmpty()) {
            int next = indexAt(event.getY() < getHeight() / 2f ? -1 : 1);
            if (next >= 0 && next != selectedItemPosition) {
                selectedItemPosition = next;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(this, data.get(next), next);
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
