package lanvivel.commons.phonevalid.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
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

import unnamed.AppResources4;
import unnamed.ColorUtils;
import unnamed.JsInterface;
import unnamed.ScreenName;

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
        setContentView(AppResources4.Layout.activity_terms_and_conditions);

        final String mUrl = getIntent().getStringExtra("extra_url");
        setupToolbar(getIntent().getStringExtra("extra_title"));

        webView = (WebView) findViewById(AppResources4.Id.terms_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(this), "CoveJsInterface");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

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

                if (dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }


            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {

                if (dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }

        });

        webView.loadUrl(mUrl);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(AppResources4.Id.terms_and_condition_toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(AppResources4.Id.title_toolbar);
        toolbarTitle.setTextColor(ColorUtils.getColor(this, AppResources4.ColorRes.wallet_black));
        toolbarTitle.setText(title);
        a(toolbar);
        actionBar = c();
        if (actionBar != null) {
            actionBar.c(false);
        }
        enableHomeButton();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TermsAndConditionsActivity.this.onBackPressed();
            }
        });
    }

    public void enableHomeButton() {
        if (actionBar != null) {
            actionBar.b(true);
            actionBar.a(true);
        }
    }
}
