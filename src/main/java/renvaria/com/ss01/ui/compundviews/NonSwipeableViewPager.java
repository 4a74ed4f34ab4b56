package renvaria.com.ss01.ui.compundviews;

import android.content.Context;
import android.util.AttributeSet;

import com.renvaria.android.titanconnected.ui.customview.CustomViewPager;

/**
 * The calibration screen's pager: a CustomViewPager with swiping off, so its pages change only
 * through setCurrentItem as the host's steps finish.
 */
public class NonSwipeableViewPager extends CustomViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageSwipeEnabled(false);
    }
}
