package net.veltalio.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import net.veltalio.baselib.http.ApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server's reply to the activation-code request goes through RxJava's flatMap: a reply with
 * result.activecode stores the decoded code and emits true; a reply that is not JSON emits false
 * and keeps the code stored before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActiveCodeReplyTest {

    private HttpServer server;
    private String reply;

    @After
    public void tearDown() {
        ApiClient.setBaseUrl(null);
        server.stop(0);
    }

    @Test
    public void codeInTheReplyIsStoredAndAnUnreadableReplyKeepsIt() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/watch/activecode", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        ApiClient.setBaseUrl("http://localhost:" + server.getAddress().getPort() + "/");

        reply = "{\"result\":{\"activecode\":\"AQID\"}}";
        assertTrue(ActiveCodeManager.getInstance().requestActiveCode("SN-1", 1).toBlocking().single());
        assertArrayEquals(new byte[] {1, 2, 3}, ActiveCodeManager.getInstance().getActiveCode());

        reply = "busy";
        assertFalse(ActiveCodeManager.getInstance().requestActiveCode("SN-1", 2).toBlocking().single());
        assertArrayEquals(new byte[] {1, 2, 3}, ActiveCodeManager.getInstance().getActiveCode());
    }
}
