/*
 * A ViewPager whose swiping can be turned off with setPageSwipeEnabled. When disabled, it neither
 * intercepts nor handles touch events, so the pager stays on its page while child views still get
 * touches.
 */
package com.renvaria.android.titanconnected.ui.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean pageSwipeEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.pageSwipeEnabled) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.pageSwipeEnabled) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public void setPageSwipeEnabled(boolean pageSwipeEnabled) {
        this.pageSwipeEnabled = pageSwipeEnabled;
    }
}
