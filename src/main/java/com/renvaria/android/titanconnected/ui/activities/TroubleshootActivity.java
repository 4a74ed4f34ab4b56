/*
 * Support screen that posts device and platform details as JSON to the server's "app/support" path
 * and shows the returned HTML in a WebView. When the page finishes loading, it pushes a navigation
 * message carrying the "query" extra as its tag into the page's JavaScript. reload drives both
 * steps. It runs on create, on a new intent, and when a result for requestCode comes back; without
 * a network it only hides the progress bar. Page scripts call back through WebAppInterface, which
 * acknowledges messages that carry a messageType.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.model.SupportScreenRequest;

import net.veltalio.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import com.google.gson.Gson;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

public class TroubleshootActivity extends CloveBaseActivity {
    /**
     * Results returning with this request code trigger a fresh reload.
     */
    private int requestCode = 1111;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView statusText;

    public enum PairingStep {
        DVC_DISCOVERY,
        DVC_CONNECT,
        DVC_AUTO_DISCONNECT
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427416);
        webView = (WebView) findViewById(R.id.webView);
        statusText = (TextView) findViewById(2131296743);
        progressBar = (ProgressBar) findViewById(2131297248);
        reload();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // reload reads the "query" extra from getIntent(), so the new intent must replace the old
        // one first.
        setIntent(intent);
        reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            reload();
        }
    }

    /**
     * Each call re-registers the bridge and the client with the current query and sends a new
     * support request. The page load that follows fires the navigation message.
     */
    private void reload() {
        if (AppUtils.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            String query = getIntent().getStringExtra("query");
            setupWebView(query);
            sendSupportRequest();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void onCloseClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private void setupWebView(final String tag) {
        // The page reaches this object as window.CoveWebInterface, the same name the injected
        // script uses.
        webView.addJavascriptInterface(new WebAppInterface(this), "CoveWebInterface");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app server's pages load here, where the bridge is exposed; other
                // addresses open outside the app.
                if (Uri.parse(ApiClient.getInstance().buildUrl("")).getHost().equals(Uri.parse(url).getHost())) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // With tag "help", the format gives
                // {"messageType":"UI_SUPPORT_NAV","data":{"tag":"help"}}. A null query formats as
                // the text "null".
                String data = "{\"messageType\":\"UI_SUPPORT_NAV\",\"data\":{\"tag\":\"%s\"}}";
                // escape for the single-quoted JavaScript string literal
                String message = String.format(data, tag).replace("\\", "\\\\").replace("'", "\\'");
                // Loading a javascript: URL runs the script in the current page instead of
                // navigating away.
                final String script = "javascript:window.CoveWebInterface.getMessage('" + message + "')";

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        });
        // Without JavaScript, neither the injected navigation message nor the bridge would work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Static, so it keeps no hidden reference to the activity beyond the context it is given.
     */
    public static class WebAppInterface {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public String postMessage(String message) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                String cmd = jsonObject.getString("messageType");

                JSONObject obj2 = new JSONObject();
                obj2.put("status", "OK");
                obj2.put("message", "received");

                return obj2.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject obj = new JSONObject();
            try {
                obj.put("status", "ERROR");
                obj.put("message", "Can't proceed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }

        @JavascriptInterface
        public void logEvent() {

        }
    }

    /**
     * Builds the request bean and serialises it with Gson. The result is then parsed back into a
     * JSONObject, which throws JSONException if the JSON is invalid and skips sending. Volley
     * method 1 is POST.
     */
    private void sendSupportRequest() {
        SupportScreenRequest request = new SupportScreenRequest();
        request.setAppName(getPackageName());
        request.setAppVersion("1.0.70");
        SupportScreenRequest.DeviceBean deviceBean = new SupportScreenRequest.DeviceBean();
        deviceBean.setManufacturer(Build.MANUFACTURER);
        deviceBean.setModel(Build.MODEL);
        deviceBean.setName(Build.BRAND);
        request.setDevice(deviceBean);
        SupportScreenRequest.PlatformBean platformBean = new SupportScreenRequest.PlatformBean();
        platformBean.setOsName("ANDROID");
        platformBean.setApiLevel(Build.VERSION.SDK_INT + "");
        platformBean.setOsVersion(Build.VERSION.RELEASE);
        request.setPlatform(platformBean);

        Gson serializer = new Gson();
        try {
            JSONObject data = new JSONObject(serializer.toJson(request));

            String url = ApiClient.getInstance().buildUrlForPath("app/support");
            final String body = data.toString();
            StringRequest stringRequest = new StringRequest(1, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("VOLLEY", response);
                            // Loading this HTML fires onPageFinished, which sends the navigation
                            // message.
                            webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
                            progressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showToast(TroubleshootActivity.this, getString(com.renvaria.android.titanconnected.R.string.something_went_wrong));
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    try {
                        // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                        return body == null ? null : body.getBytes("UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s",
                                body, "utf-8");
                        return null;
                    }
                }

                @Override
                public Response<String> parseNetworkResponse(NetworkResponse response) {
                    String parsed;
                    // The raw bytes become the HTML string. Cache headers come from the same
                    // response, so Volley can cache it.
                    parsed = response != null ? new String(response.data) : "";
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=UTF-8";
                }
            };
            // Uses the shared short retry policy and the shared request queue from ApiClient.
            stringRequest.setRetryPolicy(ApiClient.SHORT_RETRY_POLICY);
            ApiClient.getInstance().addRequest(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
