/*
 * A frame layout for a list row that reads texts, icons and a progress image from styled
 * attributes. Once its children are inflated, it binds those values to the child views found
 * through ListItemHolder. Each setter stores its value and shows the matching child only when the
 * value is non-empty, skipping children the layout lacks. Check state, dot state and the listener
 * are forwarded to the child check box. A progress bar is painted across the row in onDraw from
 * the max and progress values set by the caller.
 */
package net.veltalio.baselib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.renvaria.android.titanconnected.R;

public class ListItemLayout extends FrameLayout implements Checkable {
    private static final String TAG = "ListItemLayout";

    private CharSequence mStartText;
    private CharSequence mEndText;
    private CharSequence mTopText;
    private CharSequence mBottomText;
    
    private Drawable mStartImage;
    private Drawable mEndImage;
    private Drawable mTopImage;
    private Drawable mBottomImage;
    private Drawable mProgressImage;
    /**
     * Each side defaults to -1 when its attribute is absent; a negative value means unset, and top
     * decides whether the bar is placed from the top or from the bottom.
     */
    private final Rect mProgressPadding;
    
    private float mMax;
    private float mProgress;

    /**
     * Only assigned in onFinishInflate, so the checked, dot, listener and setter methods need
     * inflation to have finished before they are called.
     */
    private ListItemHolder mHolder;

    public ListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemAppearance);
        mStartText = a.getString(R.styleable.ListItemAppearance_mzszTextStart);
        mEndText = a.getString(R.styleable.ListItemAppearance_mzszTextEnd);
        mTopText = a.getString(R.styleable.ListItemAppearance_mzszTextTop);
        mBottomText = a.getString(R.styleable.ListItemAppearance_mzszTextBottom);
        
        mStartImage = a.getDrawable(R.styleable.ListItemAppearance_mzszIconStart);
        mEndImage = a.getDrawable(R.styleable.ListItemAppearance_mzszIconEnd);
        mTopImage = a.getDrawable(R.styleable.ListItemAppearance_mzszIconTop);
        mBottomImage = a.getDrawable(R.styleable.ListItemAppearance_mzszIconBottom);
        mProgressImage = a.getDrawable(R.styleable.ListItemAppearance_mzszProgressImage);
        
        mProgressPadding = new Rect(
                a.getDimensionPixelSize(R.styleable.ListItemAppearance_mzszProgressPaddingLeft, -1), 
                a.getDimensionPixelSize(R.styleable.ListItemAppearance_mzszProgressPaddingTop, -1), 
                a.getDimensionPixelSize(R.styleable.ListItemAppearance_mzszProgressPaddingRight, -1), 
                a.getDimensionPixelSize(R.styleable.ListItemAppearance_mzszProgressPaddingBottom, -1));
        
        a.recycle();
        // A FrameLayout skips onDraw unless it has a background; the progress bar is drawn there.
        setWillNotDraw(mProgressImage == null);
    }

    @Override
    public boolean isChecked() {
        return mHolder.checkBox != null ? mHolder.checkBox.isChecked() : false;
    }

    public boolean isDot() {
        // False when the check box is missing or is a plain CheckBox rather than a DotCheckBox.
        return (mHolder.checkBox != null && mHolder.checkBox instanceof DotCheckBox)
                ? ((DotCheckBox) mHolder.checkBox).isDot() : false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The negated test also rejects a NaN max, so the division below never runs with a zero,
        // negative or NaN max.
        if (mProgressImage == null || !(mMax > 0)) {
            return;
        }
        
        // Negative padding counts as zero horizontally, so an unset left and right let the bar
        // span the full width.
        final int left = Math.max(0, mProgressPadding.left);
        final int right = getWidth() - Math.max(0, mProgressPadding.right);
        int top;
        int bottom;
        // A set top padding places the bar that far from the top. Otherwise the bar sits above the
        // bottom padding, or on the bottom edge when that is unset too. Its height is always the
        // image's intrinsic height.
        if (mProgressPadding.top >= 0) {
            top = mProgressPadding.top;
            bottom = top + mProgressImage.getIntrinsicHeight();
        } else {
            bottom = getHeight() - Math.max(0, mProgressPadding.bottom);
            top = bottom - mProgressImage.getIntrinsicHeight();
        }
        
        // The bar grows from the left in proportion: with width 200, left 10, unset right and
        // progress 30 of max 100, progressRight is 10 + 190 * 30 / 100 = 67. Negative progress
        // draws nothing, and progress at or past max fills the whole span.
        if (mProgress >= 0 && mProgress < mMax) {
            int progressRight = (int) (left + (right - left) * mProgress / mMax);
            mProgressImage.setBounds(left, top, progressRight, bottom);
            mProgressImage.draw(canvas);
        } else if (mProgress >= mMax) {
            mProgressImage.setBounds(left, top, right, bottom);
            mProgressImage.draw(canvas);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both masks are zero, so every icon and text view found starts GONE; the setters below
        // then reveal those whose attribute gave a value.
        mHolder = new ListItemHolder(this, 0, 0);
        setStartText(mStartText);
        setStartImage(mStartImage);
        setEndText(mEndText);
        setEndImage(mEndImage);
        setTopText(mTopText);
        setTopImage(mTopImage);
        setBottomText(mBottomText);
        setBottomImage(mBottomImage);
    }

    public void setBottomImage(Drawable image) {
        mBottomImage = image;
        if (mHolder.iconBottom == null) {
            return;
        }
        mHolder.iconBottom.setImageDrawable(image);
        mHolder.iconBottom.setVisibility(image == null ? View.GONE : View.VISIBLE);
    }

    public void setBottomText(CharSequence text) {
        mBottomText = text;
        if (mHolder.textBottom == null) {
            return;
        }
        mHolder.textBottom.setText(text);
        // TextUtils.isEmpty treats both null and an empty string as empty, hiding the text view.
        mHolder.textBottom.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mHolder.checkBox != null) {
            mHolder.checkBox.setChecked(checked);
            // Setting the state also makes the box visible, whatever visibility it had before.
            mHolder.checkBox.setVisibility(View.VISIBLE);
        }
    }

    public void setDot(boolean newDot) {
        if (mHolder.checkBox != null && mHolder.checkBox instanceof DotCheckBox) {
            ((DotCheckBox) mHolder.checkBox).setDot(newDot);
        }
    }

    public void setEndImage(Drawable image) {
        mEndImage = image;
        if (mHolder.iconEnd == null) {
            return;
        }
        mHolder.iconEnd.setImageDrawable(image);
        mHolder.iconEnd.setVisibility(image == null ? View.GONE : View.VISIBLE);
    }

    public void setEndText(CharSequence text) {
        mEndText = text;
        if (mHolder.textEnd == null) {
            return;
        }
        mHolder.textEnd.setText(text);
        mHolder.textEnd.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Neither setMax nor setProgress invalidates, so the new value shows only on the next draw,
     * and a redraw must be requested for the bar to change.
     */
    public void setMax(float max) {
        mMax = max;
    }
    
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Assumes the layout has a check box, since the holder field is null otherwise.
        mHolder.checkBox.setOnCheckedChangeListener(listener);
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }
    
    public void setProgressState(int[] stateSet) {
        // Passes the state set to the progress drawable, which exists only when the progress image
        // attribute was given.
        mProgressImage.setState(stateSet);
    }
    
    public void setStartImage(Drawable image) {
        mStartImage = image;
        if (mHolder.iconStart == null) {
            return;
        }
        mHolder.iconStart.setImageDrawable(image);
        mHolder.iconStart.setVisibility(image == null ? View.GONE : View.VISIBLE);
    }

    public void setStartText(CharSequence text) {
        mStartText = text;
        if (mHolder.textStart == null) {
            return;
        }
        mHolder.textStart.setText(text);
        mHolder.textStart.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTopImage(Drawable image) {
        mTopImage = image;
        if (mHolder.iconTop == null) {
            return;
        }
        mHolder.iconTop.setImageDrawable(image);
        mHolder.iconTop.setVisibility(image == null ? View.GONE : View.VISIBLE);
    }
    
    public void setTopText(CharSequence text) {
        mTopText = text;
        if (mHolder.textTop == null) {
            return;
        }
        mHolder.textTop.setText(text);
        mHolder.textTop.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public void toggle() {
        if (mHolder.checkBox != null) {
            mHolder.checkBox.toggle();
            mHolder.checkBox.setVisibility(View.VISIBLE);
        }
    }
}
