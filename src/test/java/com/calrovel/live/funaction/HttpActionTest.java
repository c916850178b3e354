/*
 * Sends a login through HttpAction to a local HTTP server and checks the form fields that arrive,
 * including the request signature. The server runs on its own thread. It captures the raw request
 * body into body and always answers with a fixed JSON success reply. The test thread waits on a
 * latch until the callback has received that reply, and only then parses the captured body.
 */
package com.calrovel.live.funaction;

import com.sun.net.httpserver.HttpServer;
import com.telmevik.web.handle.HttpBusinessCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A request goes through HttpAction, HttpFunction and OkHttpManager to a server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class HttpActionTest {
    private HttpServer server;
    /**
     * The server's handler thread writes this and the test thread reads it. The AtomicReference
     * makes the write visible across the two threads.
     */
    private final AtomicReference<String> body = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port. The test reads the actual port back from
        // getAddress() when it builds the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/login", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // The loop stops once read returns 0 or -1 (end of stream), so the body is buffered
            // whole before it is decoded.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            body.set(buf.toString("UTF-8"));
            byte[] reply = "{\"code\":\"200\",\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // The length is declared before the body is written, so the client receives a
            // fixed-length reply rather than a chunked one.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, and a new one is started for each test.
        server.stop(0);
    }

    @Test
    public void loginArrivesSignedAndTheReplyReachesTheCallback() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/login";
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> reply = new AtomicReference<>();
        HttpAction.getInstance().login(url, "13800000001", "secret12", "device-1", new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
                done.countDown();
            }
        });
        // This fails after 10 seconds rather than hanging if the callback never fires.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(reply.get().contains("\"200\""));

        Map<String, String> form = new HashMap<>();
        for (String pair : body.get().split("&")) {
            // A limit of 2 keeps everything after the first '=' as the value, so a value that
            // contains '=' after decoding is kept whole.
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("13800000001", form.get("account"));
        assertEquals("secret12", form.get("password"));
        assertEquals("device-1", form.get("imei"));
        assertTrue(form.get("timestamp").matches("\\d+"));
        int randstr = Integer.parseInt(form.get("randstr"));
        // randstr must parse as an integer from 1 to 999999 inclusive.
        assertTrue(randstr >= 1 && randstr <= 999999);
        assertNotNull(form.get("_sign"));
        // RSA-2048 with PKCS#1 padding gives 256 bytes: 344 Base64 characters.
        assertEquals(344, form.get("_sign").length());
    }
}
