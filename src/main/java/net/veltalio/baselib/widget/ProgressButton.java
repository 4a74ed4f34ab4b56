/*
 * A button that can switch to showing a two-drawable progress fill behind its own content.
 * openProgress saves and removes the background and resets progress to zero. updateProgress stores
 * a clamped percentage, and closeProgress puts the saved background back. While open, onDraw
 * paints the undone drawable, then the done drawable clipped to the percentage of the width.
 */
package net.veltalio.baselib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvaria.android.titanconnected.R;

public class ProgressButton extends Button {
    
    private Drawable mProgressDoneDrawable;
    private Drawable mProgressUndoneDrawable;
    private float mProgressValue;
    private boolean mProgressOpenable;
    /**
     * Background saved by openProgress; before any openProgress it is null, so closeProgress would
     * clear the background.
     */
    private Drawable mOriginalDrawable;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        mProgressDoneDrawable = a.getDrawable(R.styleable.ProgressButton_progressDone);
        mProgressUndoneDrawable = a.getDrawable(R.styleable.ProgressButton_progressUndone);
        
        a.recycle();
    }
    
    public void closeProgress() {
        mProgressOpenable = false;
        setBackgroundDrawable(mOriginalDrawable);
        invalidate();
    }
    
    public boolean isProgressOpen() {
        return mProgressOpenable;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgressOpenable && mProgressDoneDrawable != null && mProgressUndoneDrawable != null) {
            canvas.save();
            mProgressUndoneDrawable.draw(canvas);
            // The clip width is the percent share of the view width; for example, 40 on a
            // 300-pixel button clips at 120. Drawing before super.onDraw keeps the text on top.
            canvas.clipRect(0, 0, mProgressValue / 100 * getWidth(), getHeight());
            mProgressDoneDrawable.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // getWidth and getHeight give the size from the last layout, not this measurement, so on
        // the first pass both are zero and the bounds stay unset until a measure that follows a
        // layout.
        final int width = getWidth();
        final int height = getHeight();
        
        if (width != 0 && height != 0 && mProgressDoneDrawable != null && mProgressUndoneDrawable != null) {
            mProgressUndoneDrawable.setBounds(0, 0, width, height);
            mProgressDoneDrawable.setBounds(0, 0, width, height);
        }
    }
    
    public void openProgress() {
        mProgressOpenable = true;
        mOriginalDrawable = getBackground();
        setBackgroundDrawable(null);
        mProgressValue = 0;
        invalidate();
    }
    
    public void updateProgress(int percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        mProgressValue = percent;
        invalidate();
    }
}
