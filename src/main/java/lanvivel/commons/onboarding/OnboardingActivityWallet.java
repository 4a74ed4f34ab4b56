/*
 * Shows a two-page swipeable onboarding screen with a fading logo and a "next" control that is
 * revealed on the second page. Page changes reach the listener registered on the circle indicator.
 * That listener toggles the control and logs a swipe event for each page change. Tapping the
 * control logs a tap event, returns RESULT_OK to the caller and closes the screen with a fade-out.
 */
package lanvivel.commons.onboarding;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;

import com.viewpagerindicator.CirclePageIndicator;

import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import unnamed.OnboardingFragment;
import unnamed.ScreenName;
import unnamed.UiAction;
import unnamed.ButtonName;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class OnboardingActivityWallet extends CloveBaseActivity {

    @Override
    public String getScreenName() {
        return ScreenName.onboarding_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_wallet);

        setupViews();
    }

    private void setupViews()
    {
        ImageView logoImageView = (ImageView) findViewById(R.id.logo);
        // Animates the logo's alpha between 0.7 and 1.0, with 1500 passed as the duration argument
        // to the helper.
        AppUtils.fadeAlpha(logoImageView, 0.7f, 1.0f, 1500);

        final TextView nextTextView = (TextView) findViewById(R.id.nextTextView);

        // The tap is logged before the result is set, so the event is recorded even though
        // finish() follows at once.
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.logEvent( LegacyEventType.kh_tap.toString(),
                        EventBuilder.create()
                                .setScreenName(ScreenName.onboarding_screen.toString())
                                .setUiElementName(ButtonName.next_arrow.toString())
                                .setDescription(UiAction.open_mobile_number_verification_screen.toString()));

                // RESULT_OK tells the launching activity that onboarding was completed. The
                // finish() below then goes through the fade-out override.
                setResult(RESULT_OK);

                finish();
            }
        });



        ViewPager viewPager = (ViewPager) findViewById(R.id.onboardingViewPager);
        viewPager.setAdapter(new OnboardingPagerAdapter(getSupportFragmentManager()));

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        circlePageIndicator.setViewPager(viewPager);

        // Registered on the indicator rather than the pager because setViewPager installs the
        // indicator as the pager's page-change listener, and the indicator forwards events to this
        // one.
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // With a count of 2, position 1 is the last page, so any other position means the
                // user went back to page 0. For example, swiping from 0 to 1 logs swipe-left and
                // reveals the next control.
                if (position == 1)
                {
                    AppUtils.logEvent( LegacyEventType.kh_swipe_left.toString(),
                            EventBuilder.create()
                                    .setScreenName(ScreenName.onboarding_screen.toString())
                                    .setDescription(UiAction.swiped_left.toString()));

                    nextTextView.setVisibility(View.VISIBLE);
                }
                else {

                    AppUtils.logEvent( LegacyEventType.kh_swipe_right.toString(),
                            EventBuilder.create()
                                    .setScreenName(ScreenName.onboarding_screen.toString())
                                    .setDescription(UiAction.swiped_right.toString()));

                    nextTextView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void finish()
    {
        super.finish();

        // Called after super.finish() so the exit runs no enter animation and the system fade-out
        // for this screen.
        overridePendingTransition(0, android.R.anim.fade_out);
    }



    /**
     * Builds a fresh OnboardingFragment for each page and tells it which page to draw through the
     * "position" argument. FragmentStatePagerAdapter may destroy and recreate these fragments as
     * the user swipes.
     */
    class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
        public OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Bundle args = new Bundle();
            args.putInt("position", position);

            OnboardingFragment fragment = new OnboardingFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages. The position == 1 check in onPageSelected relies on 1 being the
            // last index.
            return 2;
        }

    }
}
