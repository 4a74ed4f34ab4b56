/*
 * Shows a paged tutorial: a ViewPager filled by ReportPagerAdapter, with a circle indicator
 * attached. The next button moves one page forward and closes the screen from the last page. The
 * back arrow acts as back.
 */
package com.renvaria.mm02.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import lanvivel.commons.CloveBaseActivity;

import com.viewpagerindicator.CirclePageIndicator;

import com.renvaria.android.titanconnected.R;
import unnamed.ReportPagerAdapter;

public class ActivityChronographTutorial extends CloveBaseActivity {

	ViewPager viewPager;
	CirclePageIndicator pageIndicator;;
	ReportPagerAdapter tutorialAdapter;
	ImageView backArrow;
	Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chrono_grapgh_tutorial);
		bindViews();
		createAdapter();
		// Must run after createAdapter, because the indicator reads the pager's adapter when it is
		// attached.
		setupPager();
		setupListeners();
	}

	private void setupPager() {
		viewPager.setAdapter(tutorialAdapter);
		pageIndicator.setViewPager(viewPager);
	}

	private void createAdapter(){
		tutorialAdapter = new ReportPagerAdapter(getSupportFragmentManager(), this);
	}

	private void bindViews(){
		viewPager = (ViewPager) findViewById(R.id.viewpager_chronograph_tutorial);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
		backArrow = (ImageView) findViewById(R.id.back_arrow);
		nextButton = (Button) findViewById(R.id.nextBtn);
	}

	private void setupListeners(){
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int count = tutorialAdapter.getCount();
				int pos = viewPager.getCurrentItem();
				// Example: with 3 pages, next goes 0→1→2, and at page 2 it finishes. With 0 pages,
				// count - 1 is -1, so the first press finishes.
				if(pos < count - 1){
					viewPager.setCurrentItem(++pos);
				}else {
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
