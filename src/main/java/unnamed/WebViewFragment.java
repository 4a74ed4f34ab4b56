/*
 * Fragment that shows a titled web page. newInstance stores the title and URL in the fragment
 * arguments, onCreateView reads them back, and setupWebView sets the activity's title and
 * configures a JavaScript-enabled WebView with a bridge named CoveJsInterface. Links to the opened
 * URL's host load in place and others go to an outside viewer. A progress dialog is shown when a
 * page starts and dismissed when it finishes or an error arrives.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvaria.android.titanconnected.ui.activities.TroubleshootActivity.WebAppInterface;

public class WebViewFragment extends CloveBaseFragment {

    private WebView webView;
    private String title;
    private String url;

    /**
     * @return A new instance of this fragment showing the given url.
     */
    public static WebViewFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        WebViewFragment fragment = new WebViewFragment();
        args.putString("fragmentName", title);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        Bundle arguments = getArguments();
        // Without arguments, title and url stay null.
        if (arguments != null) {
            title = arguments.getString("fragmentName", "");
            url = getArguments().getString("url");
        }

        setupWebView(rootView);

        return rootView;
    }

    private void setupWebView(View rootView) {
        // The title view is looked up in the host activity's layout, so the fragment must be
        // attached to an activity that contains txt_title.
        TextView titleTextView = getActivity().findViewById(R.id.txt_title);
        titleTextView.setText(title);
        webView = rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge object is registered under CoveJsInterface, the name page scripts use to call
        // into the app.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "CoveJsInterface");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the opened page's host load here, where the bridge is exposed;
                // other addresses open outside the app.
                if (Uri.parse(WebViewFragment.this.url).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true tells the WebView the app has handled this navigation itself.
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check keeps the dialog from being shown twice during redirects or over a
                // finishing activity.
                if (!progressDialog.isShowing()) {
                    if (getActivity() != null && !getActivity().isFinishing())
                        progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    if (getActivity() != null && !getActivity().isFinishing())
                        progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (progressDialog.isShowing()) {
                    if (getActivity() != null && !getActivity().isFinishing())
                        progressDialog.dismiss();
                }
            }

            // onReceivedHttpError exists only from API 23, hence the annotation.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (progressDialog.isShowing()) {
                    if (getActivity() != null && !getActivity().isFinishing())
                        progressDialog.dismiss();
                }
            }

        });

        // Loading starts only after the client is set, so the first page already drives the dialog
        // callbacks.
        webView.loadUrl(url);
    }

}
