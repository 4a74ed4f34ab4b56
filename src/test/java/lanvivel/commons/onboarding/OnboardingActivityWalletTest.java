/*
 * Starts OnboardingActivityWallet with AnalyticsManager initialised and moves the pager to page 1.
 * It then checks that the Next text is visible and that the last event FirebaseAnalytics logged is
 * a left swipe on the onboarding screen.
 */
package lanvivel.commons.onboarding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.AnalyticsManager;

/** Swiping the onboarding pager to its last page, followed by the page indicator, shows Next and is reported to analytics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnboardingActivityWalletTest {

    @Test
    public void theLastPageShowsNextAndLogsTheSwipe() {
        // Initialised before the activity is set up, so the page change has analytics to report
        // to.
        AnalyticsManager.getInstance().init(RuntimeEnvironment.getApplication());
        OnboardingActivityWallet activity = Robolectric.setupActivity(OnboardingActivityWallet.class);

        ((ViewPager) activity.findViewById(R.id.onboardingViewPager)).setCurrentItem(1, false);

        // Page 1 is the last page, where Next shows. setCurrentItem without a smooth scroll still
        // tells the page-change listener.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nextTextView).getVisibility());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        // Only the newest event is checked, so events logged at start-up do not affect the result.
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("kh_swipe_left", last.first);
        assertEquals("onboarding_screen", last.second.getString("kh_screen_name"));
    }
}
