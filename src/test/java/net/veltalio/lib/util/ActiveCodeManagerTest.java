/*
 * Tests ActiveCodeManager.requestActiveCode on its two failure paths: a local HTTP server that
 * answers every request with 403, and no base URL at all. Each test subscribes through request(),
 * waits for the stream to end, then checks that no value arrived, that an error did, and that no
 * active code was stored. The ApiClient base URL is app-wide state, so tearDown clears it after
 * every test.
 */
package net.veltalio.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import net.veltalio.baselib.http.ApiClient;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.observers.TestSubscriber;

/**
 * Activating a watch asks the server for its code (WatchManager, on an unactivated watch): a
 * server that refuses, or no server set, ends the request with an error and leaves no code, so the
 * watch stays unactivated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActiveCodeManagerTest {

    /**
     * Set only by the first test's handler, which runs on the server's own thread.
     */
    private HttpServer server;
    private String query;

    @After
    public void tearDown() {
        // setBaseUrl is static, so without this reset the second test would reach the first test's
        // stopped server rather than testing with no server set.
        ApiClient.setBaseUrl(null);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void refusedRequestEndsWithAnErrorAndLeavesNoCode() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/watch/activecode", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query = exchange.getRequestURI().getQuery();
                // A length of -1 sends the 403 with no body.
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
            }
        });
        server.start();
        ApiClient.setBaseUrl("http://localhost:" + server.getAddress().getPort() + "/");

        TestSubscriber<Boolean> subscriber = request();

        // The arguments passed in request() arrive as the pcbaSn and count query parameters.
        assertEquals("pcbaSn=WA1000123&count=2", query);
        subscriber.assertNoValues();
        assertEquals(1, subscriber.getOnErrorEvents().size());
        assertNull(ActiveCodeManager.getInstance().getActiveCode());
    }

    @Test
    public void noServerSetEndsWithAnErrorAndLeavesNoCode() {
        TestSubscriber<Boolean> subscriber = request();

        subscriber.assertNoValues();
        assertTrue(subscriber.getOnErrorEvents().get(0) instanceof IOException);
        assertNull(ActiveCodeManager.getInstance().getActiveCode());
    }

    private static TestSubscriber<Boolean> request() {
        TestSubscriber<Boolean> subscriber = new TestSubscriber<>();
        ActiveCodeManager.getInstance().requestActiveCode("WA1000123", 2).subscribe(subscriber);
        // If the stream has not ended after 10 seconds this returns anyway, and the error-count
        // assertions then fail.
        subscriber.awaitTerminalEvent(10, TimeUnit.SECONDS);
        return subscriber;
    }
}
