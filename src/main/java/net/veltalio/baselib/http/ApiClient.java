package net.veltalio.baselib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import net.veltalio.baselib.util.MConst;

import unnamed.AppContext;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The watch library's client for the app's server. Its one request asks for the activation code
 * of a watch: the reply body is handed on as it came, and a reply other than 2xx, or no server,
 * ends the stream with an error.
 */
public class ApiClient {

    /** Path of the activation-code request, below the server's base URL. */
    static final String ACTIVE_CODE_PATH = "watch/activecode";

    private static volatile ApiClient instance;

    /** Base URL of the app's server, ending in "/"; unless set, the app's server setting gives it. */
    private static String baseUrl;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl != null || AppContext.getAppContext() == null ? baseUrl : unnamed.ApiClient.getInstance().buildUrl("");
    }

    /**
     * GET watch/activecode?pcbaSn=..&count=.. on a background thread; emits the reply body.
     */
    public Observable<String> requestActiveCode(final String pcbaSn, final int count) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String base = getBaseUrl();
                if (base == null) {
                    throw new IOException("No server base URL set");
                }
                return get(base + ACTIVE_CODE_PATH + "?pcbaSn=" + URLEncoder.encode(String.valueOf(pcbaSn), "UTF-8")
                        + "&count=" + count);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(MConst.VOLLEY_TIMEOUT_MS);
            connection.setReadTimeout(MConst.VOLLEY_TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Active code refused: HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
