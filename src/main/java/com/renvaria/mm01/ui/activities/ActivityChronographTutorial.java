/*
 * Shows a paged tutorial in which a calibration pager adapter fills a ViewPager and a circle
 * indicator tracks the current page. onCreate inflates the layout, then finds the views, builds
 * the adapter, binds the pager and indicator, and wires the two buttons. The back arrow acts like
 * the system back key. The next button moves forward one page, or closes the screen when the last
 * page is showing.
 */
package com.renvaria.mm01.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import lanvivel.commons.CloveBaseActivity;

import com.viewpagerindicator.CirclePageIndicator;

import com.renvaria.android.titanconnected.R;
import unnamed.CalibrationPagerAdapter;

public class ActivityChronographTutorial extends CloveBaseActivity {


    CalibrationPagerAdapter adapter;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;
    ImageView backArrow;
    Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chrono_grapgh_tutorial);
        // Views are found first and the adapter is built next, because bindPager uses both and
        // they would still be null if it ran earlier.
        findViews();
        createAdapter();
        bindPager();
        setClickListeners();
    }

    private void bindPager() {
        viewPager.setAdapter(adapter);
        // The indicator draws its dots from the pager's pages, so it is attached only after the
        // adapter has been set on the pager.
        pageIndicator.setViewPager(viewPager);
    }

    private void createAdapter() {
        adapter = new CalibrationPagerAdapter(getSupportFragmentManager(), this);
    }


    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_chronograph_tutorial);
        // Keeps one page on each side of the current one alive, so a neighbouring page is ready
        // before the user swipes to it.
        viewPager.setOffscreenPageLimit(1);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        nextButton = (Button) findViewById(R.id.nextBtn);
    }


    private void setClickListeners() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = adapter.getCount();
                int current = viewPager.getCurrentItem();
                // With 4 pages, indexes 0 to 2 advance to the next page, while index 3, the last
                // page, finishes the activity instead.
                if (current < count - 1) {
                    viewPager.setCurrentItem(current + 1);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
