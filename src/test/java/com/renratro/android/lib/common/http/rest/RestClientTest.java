/*
 * Tests RestClient against a JDK HttpServer on a free loopback port, started before and stopped
 * after each test. /echo sends back the request body and reports the method, query and encoding in
 * headers, so each verb, handler, query merge and gzip body can be checked. /fail answers 409 with
 * a JSON body to show how errors throw. /flaky fails once with 503 and then answers 200, for the
 * blocking retry test.
 */
package com.renratro.android.lib.common.http.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.common.util.HeaderUtils;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private HttpServer server;
    private String base;

    /** "/echo" answers the request body (unzipped when sent gzip) with its method, query and encoding; "/fail" answers 409. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base reads it back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            // Unzips a gzip body so the echo holds the original text, which proves the client
            // compressed it.
            byte[] body = IOUtils.toByteArray("gzip".equals(encoding) ? new GZIPInputStream(in) : in);
            exchange.getResponseHeaders().add("X-Method", exchange.getRequestMethod());
            // String.valueOf turns a missing query or encoding into the text "null" rather than a
            // null header value.
            exchange.getResponseHeaders().add("X-Query", String.valueOf(exchange.getRequestURI().getQuery()));
            exchange.getResponseHeaders().add("X-Encoding", String.valueOf(encoding));
            // -1 tells HttpServer there is no body, since 0 would mean a chunked response.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/fail", exchange -> {
            byte[] body = "{\"code\":\"conflict\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(409, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A one-element array lets the handler lambda count calls across requests.
        final int[] flakyCalls = {0};
        server.createContext("/flaky", exchange -> {
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            // The first call gets 503 and every later one 200.
            exchange.sendResponseHeaders(++flakyCalls[0] == 1 ? 503 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void sendsEachMethodAndReadsTheResponseWithEachHandler() throws Exception {
        RestClient client = new RestClient(RuntimeEnvironment.getApplication());
        Map<String, Object> sent = Collections.<String, Object>singletonMap("name", "vault");

        JsonResponseHandler<Map> json = new JsonResponseHandler<Map>(Map.class);
        // The map goes out as JSON through JsonRequestBody and comes back equal through
        // JsonResponseHandler.
        assertEquals(sent, client.post(base + "/echo", null, null, sent, new JsonRequestBody<Map<String, Object>>(Map.class), json));

        // With no body writer given, the string is sent as its text and echoed back.
        assertEquals("plain text", client.put(base + "/echo", null, null, "plain text", null, new StringResponseHandler()));
        assertTrue(client.patch(base + "/echo", null, null, "x", null, new SuccessResponseHandler()));

        // The second argument is added to the URL's own query: "a=1" plus "b=2" gives "a=1&b=2".
        RawResponseHandler.RawResponse raw = client.get(base + "/echo?a=1", "b=2", null, new RawResponseHandler());
        assertEquals(200, raw.status);
        // The lookup ignores case, so "x-method" finds the server's header.
        assertEquals("GET", HeaderUtils.getHeader(raw.headers, "x-method"));
        assertEquals("a=1&b=2", HeaderUtils.getHeader(raw.headers, "X-Query"));

        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Encoding", "gzip"));
        // A Content-Encoding gzip header makes the client compress the body, and the server unzips
        // it.
        RawResponseHandler.RawResponse zipped = client.post(base + "/echo", null, headers, "compressed", null, new RawResponseHandler());
        assertEquals("gzip", HeaderUtils.getHeader(zipped.headers, "X-Encoding"));
        assertEquals("compressed", new String(zipped.body, StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedRequestIsSentOnceMoreWhenTheHandlerAsksForABlockingRetry() throws Exception {
        StringResponseHandler handler = new StringResponseHandler();
        // With blocking retry and a 10 ms delay, the 503 is retried inside the same call, and the
        // second answer, "ok", is returned.
        handler.retryStrategy = new HttpRetryStrategy.Builder().setBlockingRetry(true).setBlockingRetryDelay(10).build();
        assertEquals("ok", new RestClient(RuntimeEnvironment.getApplication()).get(base + "/flaky", null, null, handler));
    }

    @Test
    public void anErrorStatusThrowsWithTheParsedBody() throws Exception {
        RestClient client = new RestClient(RuntimeEnvironment.getApplication());
        try {
            // JsonResponseHandler parses the error body into the exception, so getBody gives the
            // map.
            client.get(base + "/fail", null, null, new JsonResponseHandler<Map>(Map.class));
            fail();
        } catch (HttpStatusException e) {
            assertEquals(409, e.getStatus());
            assertEquals("conflict", e.<Map<?, ?>>getBody().get("code"));
        }
        try {
            // The string handler throws on 409 as well.
            client.get(base + "/fail", null, null, new StringResponseHandler());
            fail();
        } catch (HttpStatusException e) {
            assertEquals(409, e.getStatus());
        }
    }
}
