/*
 * Walks the user through a three-page explanation before the panic is handled. It holds the
 * SharedLocation passed in the "panic-message-key" extra. A ViewPager shows the pages, a text view
 * tracks the current page against the total, and a PanicActionsFragment sits in the action layout.
 * When the explanation reports completion through ExplainListener, the same message is handed to
 * NewPanicHandlerActivity and this screen finishes.
 */
package lanvivel.commons.panicflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.panichandlernew.NewPanicHandlerActivity;

import com.renvaria.android.titanconnected.R;
import unnamed.ExplainListener;
import unnamed.ExplainPagerAdapter;
import unnamed.PanicActionsFragment;
import unnamed.PanicActionsListener;
import unnamed.PanicContact;
import unnamed.SharedLocation;

public class ExplainPanicActivity extends CloveBaseActivity implements ExplainListener, PanicActionsListener {

    private static final String TAG = "ExplainPanicActivity";
    /**
     * Used only as the total in the page index text. The pager's own page count comes from
     * ExplainPagerAdapter.
     */
    final int pageCount = 3;
    Button skipButton;
    FrameLayout actionLayout;
    ViewPager pageViewPager;
    TextView pageIndexView;
    ExplainPagerAdapter pagerAdapter;
    /**
     * Key string handed to ExplainPagerAdapter when it is built.
     */
    String sosNameExtraKey = "bundle_sos_name";
    private SharedLocation panicMessage;

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain_panic);
        if (getIntent().hasExtra("panic-message-key")) {
            panicMessage = (SharedLocation) getIntent().getSerializableExtra("panic-message-key");
        }
        // bindViews must run before setupPager, which uses every view it looks up.
        bindViews();
        setupPager();
    }

    private void bindViews() {
        skipButton = (Button) findViewById(R.id.panic_explain_skip);
        actionLayout = (FrameLayout) findViewById(R.id.panic_explain_action_layout);
        pageViewPager = (ViewPager) findViewById(R.id.panic_explain_view_pager);
        pageIndexView = (TextView) findViewById(R.id.panic_explain_index);
    }

    private void setupPager() {
        pagerAdapter = new ExplainPagerAdapter(getSupportFragmentManager(), sosNameExtraKey);
        pageViewPager.setAdapter(pagerAdapter);
        pageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based, so the format gets position + 1. For example,
                // position 2 formats with 3 and 3.
                String pageIndexText = String.format(getString(R.string.panic_explain_page_index), position + 1, pageCount);
                pageIndexView.setText(pageIndexText);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // onPageSelected does not fire for the initial page, so the first index text is set here
        // with 1.
        String pageIndexText = String.format(getString(R.string.panic_explain_page_index), 1, pageCount);
        pageIndexView.setText(pageIndexText);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The actions panel gets the same SharedLocation. Its callbacks arrive here through
        // PanicActionsListener, and most are no-ops on this screen.
        PanicActionsFragment panicActionsFragment = PanicActionsFragment.newInstance(true, panicMessage);
        getSupportFragmentManager().beginTransaction().replace(R.id.panic_explain_action_layout, panicActionsFragment).commit();
    }

    @Override
    public void onAlertReceived(PanicContact alert) {
    }

    @Override
    public void onAlertAngelsClicked() {
        // not used here
    }

    @Override
    public void onCallPoliceClicked() {
        // not used here
    }

    @Override
    public void onCallSecurityClicked() {
        // not used here
    }

    @Override
    public SharedLocation getPanicData() {
        return panicMessage;
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, so callers get a context that
        // outlives this screen.
        return this.getApplicationContext();
    }

    @Override
    public void onExplainDone() {
        // Passes the same SharedLocation on under the same key. Finishing afterwards keeps the
        // explanation out of the back stack.
        Intent intent = new Intent(ExplainPanicActivity.this, NewPanicHandlerActivity.class);
        intent.putExtra("panic-message-key", panicMessage);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDriveClicked() {
        // Not used here
    }

    @Override
    public void onCancelSosClicked() {
        // Not used here
    }

}
