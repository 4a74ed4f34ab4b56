/*
 * Builds a Volley request whose body is an Apache HttpEntity written out to bytes, and whose reply
 * is decoded as text. When sending, Volley reads the headers, the content type and the body from
 * this request. On the network thread, parseNetworkResponse first passes the reply headers to the
 * callback and then decodes the reply. deliverResponse then hands that text to the listener.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import lanvivel.commons.social.server.SignUpHeaderCallBack;

import org.apache.http.HttpEntity;

/**
 * Sends a multipart body (the profile form and picture) to the app's server and hands the reply
 * as text to the listener; the reply's headers (the session the server gives, x-clove-session-id)
 * go to the SignUpHeaderCallBack first.
 */
public class MultipartRequest extends Request<String> {

    private final HttpEntity body;
    private final SignUpHeaderCallBack headerCallBack;
    private final Map<String, String> headers;
    private final Response.Listener<String> listener;

    public MultipartRequest(String url, Response.ErrorListener errorListener, HttpEntity body,
                            SignUpHeaderCallBack headerCallBack, Map<String, String> headers,
                            Response.Listener<String> listener, int method) {
        super(method, url, errorListener);
        this.body = body;
        this.headerCallBack = headerCallBack;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Taking the type from the entity keeps the declared type, including any boundary
        // parameter, in step with the bytes getBody writes.
        return body.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // If writing fails, the error is logged and whatever bytes were written so far are
            // sent, possibly none.
            body.writeTo(out);
        } catch (IOException e) {
            VolleyLog.e(e, "Multipart body not written");
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (headerCallBack != null) {
            // Runs on Volley's network thread, before decoding; a null callback skips this step.
            headerCallBack.onSessionHeaders(response.headers);
        }
        String text;
        try {
            // parseCharset reads the charset from Content-Type, so "text/plain; charset=utf-8"
            // decodes as UTF-8; with no charset Volley assumes ISO-8859-1.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset when the named charset is unsupported.
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on its delivery thread, which is the main thread by default.
        listener.onResponse(response);
    }
}
