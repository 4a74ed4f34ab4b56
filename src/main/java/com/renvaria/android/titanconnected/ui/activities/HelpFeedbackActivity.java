/*
 * Shows a help menu card whose rows either open other screens or load a web page into a fragment
 * container on the same screen. onCreate binds the menu rows to this activity as their click
 * listener and builds the FAQ, privacy and support addresses once, appending the device agent
 * stored in preferences to two of them. For a web row, onClick hides the menu, shows the container
 * and pushes a WebViewFragment onto the back stack. onBackPressed pops it and restores the menu,
 * so the menu card and the container are kept in opposite visibility and the back-stack count
 * tells which one is showing.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

import unnamed.UiAction;
import unnamed.EventBuilder;
import unnamed.AnalyticsEvent;
import unnamed.LegacyEventType;
import unnamed.AppUtils;
import unnamed.ButtonName;
import unnamed.IntentNavigator;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ScreenName;
import unnamed.WebViewFragment;

/**
 * One listener serves every menu row, and onClick tells the rows apart by view id.
 */
public class HelpFeedbackActivity extends CloveBaseActivity implements View.OnClickListener {

    private TextView toolbarTitle;
    private TextView headerText;
    private ImageView headerIcon;
    private TextView faqLabel;
    private ImageView faqIcon;
    private TextView termsLabel;
    private TextView eulaLabel;
    private ImageView termsIcon;
    private TextView supportLabel;
    private ImageView supportIcon;
    /**
     * Holds the menu rows and is hidden whenever a web page fills fragmentContainer.
     */
    private CardView menuCard;
    /**
     * Hosts the WebViewFragment. It is shown while a page is open and hidden when the menu is.
     */
    private RelativeLayout fragmentContainer;

    private RelativeLayout rateLayout, faqLayout, termsLayout, supportLayout, contactLayout, eulaLayout,userManualLayout;
    /**
     * Filled once in onCreate. faqUrl and supportUrl carry the stored device agent, so a later
     * change to that preference is picked up only when the activity is created again.
     */
    private String faqUrl = "", privacyPolicyUrl, supportUrl;

    /**
     * Also used as the screen name in the analytics events logged from the menu taps.
     */
    @Override
    public String getScreenName() {
        return ScreenName.help_feedback_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText(getString(R.string.help_feedback));
        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText(getResources().getString(R.string.get_help_and_support));
        headerIcon = (ImageView) findViewById(R.id.iv_header_icon);
        faqLabel = (TextView) findViewById(R.id.tv_faq_label);
        faqIcon = (ImageView) findViewById(R.id.iv_faq);
        termsLabel = (TextView) findViewById(R.id.tv_terms_and_condition_label);
        eulaLabel = (TextView) findViewById(R.id.tv_eula);
        termsIcon = (ImageView) findViewById(R.id.iv_terms_and_condition);
        supportLabel = (TextView) findViewById(R.id.tv_customer_support_label);
        supportIcon = (ImageView) findViewById(R.id.iv_customer_support);
        menuCard = (CardView) findViewById(R.id.container);
        fragmentContainer = (RelativeLayout) findViewById(R.id.fragment_container);
        rateLayout = (RelativeLayout) findViewById(R.id.layout_rate);
        rateLayout.setOnClickListener(this);
        contactLayout = (RelativeLayout) findViewById(R.id.layout_contact);
        contactLayout.setOnClickListener(this);
        faqLayout = (RelativeLayout) findViewById(R.id.layout_faq);
        faqLayout.setOnClickListener(this);
        termsLayout = (RelativeLayout) findViewById(R.id.layout_terms_and_condition);
        termsLayout.setOnClickListener(this);
        eulaLayout = findViewById(R.id.layout_eula);
        eulaLayout.setOnClickListener(this);
        supportLayout = (RelativeLayout) findViewById(R.id.layout_customer_support);
        supportLayout.setOnClickListener(this);

        userManualLayout = findViewById(R.id.layout_user_manual);
        userManualLayout.setOnClickListener(this);

        // The container starts hidden so that only the menu card is visible, unless a web page was
        // restored. Each web entry reverses this, and onBackPressed sets it back.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            menuCard.setVisibility(View.GONE);
        } else {
            fragmentContainer.setVisibility(View.GONE);
        }
        faqUrl = "http://static.vendor.example/watch-app/faq-v1.html?deviceAgent=" + (String) PreferenceUtils.getValue(HelpFeedbackActivity.this, CloveCommonPreferenceKey.DEVICE_AGENT, "");
        privacyPolicyUrl = "http://static.vendor.example/brand/privacy-policy.html";
        supportUrl = "http://static.vendor.example/watch-app/support.html?deviceAgent=" + (String) PreferenceUtils.getValue(HelpFeedbackActivity.this, CloveCommonPreferenceKey.DEVICE_AGENT, "");
    }

    /**
     * Sends a view click to onBackPressed, so a back button uses the same page-or-menu logic as
     * the system back key.
     */
    public void backClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each web row swaps visibility, replaces the container with a new WebViewFragment built
        // from a title string and an address, and adds the transaction to the back stack so
        // onBackPressed can find and pop it.
        if (v.getId() == R.id.layout_rate) {
            // This row starts another screen through IntentNavigator with request code 10. The
            // menu stays as it is.
            IntentNavigator.openConfigureSettings(this, 10);
        } else if (v.getId() == R.id.layout_contact) {
            // Passes this class's simple name, together with request code 11, to the screen that
            // is opened.
            IntentNavigator.openWatchFeatures(this, 11, HelpFeedbackActivity.class.getSimpleName());
        } else if (v.getId() == R.id.layout_faq) {
            fragmentContainer.setVisibility(View.VISIBLE);
            menuCard.setVisibility(View.GONE);
            // replace rather than add, so the container holds one web page at a time.
            // addToBackStack is what makes onBackPressed see a count of one or more.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WebViewFragment.newInstance(getString(R.string.faq), faqUrl)).addToBackStack(WebViewFragment.class.getSimpleName()).commit();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.faq_button.toString()).setDescription(UiAction.open_faq_screen.toString()));
        } else if (v.getId() == R.id.layout_terms_and_condition) {
            fragmentContainer.setVisibility(View.VISIBLE);
            menuCard.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WebViewFragment.newInstance(getString(R.string.terms_and_condition), privacyPolicyUrl)).addToBackStack(WebViewFragment.class.getSimpleName()).commit();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.terms_and_condition_button.toString()).setDescription(UiAction.open_terms_and_condition_screen.toString()));

        } else if (v.getId() == R.id.layout_customer_support) {
            fragmentContainer.setVisibility(View.VISIBLE);
            menuCard.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WebViewFragment.newInstance(getString(R.string.support), supportUrl)).addToBackStack(WebViewFragment.class.getSimpleName()).commit();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.customer_support_button.toString()).setDescription(UiAction.open_customer_support_button_screen.toString()));

        } else if (v.getId() == R.id.layout_eula) {
            fragmentContainer.setVisibility(View.VISIBLE);
            menuCard.setVisibility(View.GONE);
            // The EULA address is fixed and carries no device agent.
            String url = "http://static.vendor.example/brand/eula.html";
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WebViewFragment.newInstance(getString(R.string.eula), url)).addToBackStack(WebViewFragment.class.getSimpleName()).commit();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.customer_support_button.toString()).setDescription(UiAction.open_customer_support_button_screen.toString()));

        }
        else if(v.getId() == R.id.layout_user_manual){
            fragmentContainer.setVisibility(View.VISIBLE);
            menuCard.setVisibility(View.GONE);
            // This address is built on each tap, so it reads the current device agent every time,
            // unlike faqUrl and supportUrl.
            String url = "http://static.vendor.example/watch-app/user-manual-v1.html?deviceAgent=" + (String) PreferenceUtils.getValue(HelpFeedbackActivity.this, CloveCommonPreferenceKey.DEVICE_AGENT, "");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WebViewFragment.newInstance(getString(R.string.user_manual), url)).addToBackStack(WebViewFragment.class.getSimpleName()).commit();


        }
    }

    @Override
    public void onBackPressed() {
        // a web page is shown: pop it and return to the menu
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            // popBackStackImmediate carries out the pop right away, so the fragment lookup below
            // already sees the container as it is after the pop.
            getSupportFragmentManager().popBackStackImmediate();
            // Puts back the menu's own toolbar title on return to the menu.
            toolbarTitle.setText(getString(R.string.help_feedback));
            menuCard.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            // The screen name logged for the back tap depends on whether a WebViewFragment still
            // sits in the container after the pop.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WebViewFragment)
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.terms_and_conditions_screen.toString()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_help_feedback_screen.toString()));
            else
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.faq_screen.toString()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_help_feedback_screen.toString()));
        } else {
            // With no page on the back stack, back leaves the activity as usual.
            super.onBackPressed();
        }

    }
}
