/*
 * Shows the page named by the extra_url intent extra in a WebView, under a toolbar titled from
 * extra_title. JavaScript is enabled and a WebAppInterface is exposed to pages as CoveJsInterface.
 * Links on the starting URL's host load in place and others open outside the app. One progress
 * dialog is shown when a page starts and dismissed when it finishes or reports an error.
 */
package lanvivel.commons.phonevalid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.ui.activities.TroubleshootActivity.WebAppInterface;
import unnamed.ScreenName;
import android.support.v4.content.ContextCompat;

public class TermsAndConditionsActivity extends CloveBaseActivity {

    private final String screenTag = TermsAndConditionsActivity.class.getSimpleName();

    private ActionBar actionBar;
    private WebView webView;


    @Override
    public String getScreenName() {
        return ScreenName.terms_and_conditions_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        // Final so the WebViewClient can compare every link's host against this starting address.
        final String mUrl = getIntent().getStringExtra("extra_url");
        setupToolbar(getIntent().getStringExtra("extra_title"));

        webView = (WebView) findViewById(R.id.terms_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "CoveJsInterface");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // A single dialog serves every page load, including in-page navigations and redirects.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the opened page's host load here, where the bridge is exposed;
                // other addresses open outside the app.
                if (Uri.parse(mUrl).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true stops the WebView from loading the link itself, so a same-host
                // page loads only through the explicit loadUrl. For example, with a start page on
                // host a, a link to host a loads here, while a link to host b opens in an
                // ACTION_VIEW activity.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // The isShowing check stops a redirect chain from showing the dialog again while
                // it is already up. The isFinishing check avoids showing it on a closing activity.
                if (!isFinishing() && !dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

                // A load error hides the dialog, otherwise it would stay up because onPageFinished
                // may not run for the failed load.
                if (dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }


            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {

                // Called for HTTP error statuses on any resource, including subresources, so the
                // dialog can be dismissed before the main page finishes.
                if (dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }

        });

        webView.loadUrl(mUrl);
    }

    /**
     * Uses the toolbar's own title TextView and turns off the action bar's built-in title so the
     * two don't both appear. The navigation icon acts as back.
     */
    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.terms_and_condition_toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.title_toolbar);
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.wallet_black));
        toolbarTitle.setText(title);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Must follow the assignment of actionBar above, since enableHomeButton does nothing while
        // the field is null.
        enableHomeButton();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TermsAndConditionsActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Shows the up arrow and home affordance. This does nothing if no support action bar has been
     * set.
     */
    public void enableHomeButton() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }
}
