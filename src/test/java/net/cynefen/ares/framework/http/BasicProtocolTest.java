/*
 * Tests BasicProtocol against a loopback HTTP server started fresh for each test. The server
 * writes back the request line, the Authorization and Content-Type headers and the body, so each
 * expected string shows exactly what the client sent. One test decodes a bearer JWT and re-signs
 * its first two parts. The other checks how GET and PUT place parameters, and that the
 * asynchronous callbacks for success and for a 500 answer both run on the main looper.
 */
package net.cynefen.ares.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.framework.util.HMACSHA256;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicProtocolTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Echoes method, query, Authorization, content type and body; /fail answers 500.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The reply joins its fields with " | ". A missing header prints as null, which is how the
        // GET case shows that no Content-Type was sent.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " | " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " | " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " | " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Port 0 let the system pick a free port, which is read back here to build the base URL.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void bearerJwtSignsHeaderAndBodyAndStampsSeconds() throws Exception {
        Map<String, String> claims = new HashMap<>();
        claims.put("email", "a@example.com");
        String jwt = new BasicProtocol().getBearerJWT(claims, "secret");

        String[] parts = jwt.split("\\.");
        assertEquals(3, parts.length);
        assertTrue(new String(Base64.decode(parts[0], Base64.DEFAULT), StandardCharsets.UTF_8).contains("\"HS256\""));
        assertTrue(new String(Base64.decode(parts[1], Base64.DEFAULT), StandardCharsets.UTF_8).contains("a@example.com"));
        // The signature must equal the HMAC-SHA256 of the exact text "header.claims" under the
        // same secret, compared as the string HMACSHA256 returns.
        assertEquals(HMACSHA256.sha256_HMAC(parts[0] + "." + parts[1], "secret"), parts[2]);
        // getBearerJWT writes a timestamp into the caller's own map. Ten digits is Unix time in
        // seconds, where milliseconds would give thirteen.
        assertEquals(10, claims.get("timestamp").length());
    }

    @Test
    public void verbsCarryTheirBodiesAndCallbacksArriveOnTheMainThread() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("k", "v 1");
        BasicProtocol protocol = new BasicProtocol();

        Response get = protocol.synchronizationRequestByType(BasicProtocol.GET, "JWT", base + "/g", "t", params);
        // For GET the parameters go into the query string, with the space percent-encoded as %20.
        // No body or content type is sent, and the token travels in the oauth form of
        // Authorization.
        assertEquals("GET /g?k=v%201 | oauth oauth_token=\"JWT\" | null | ", get.body().string());
        Response put = protocol.synchronizationRequestByType(BasicProtocol.PUT, "JWT", base + "/p", "t", params);
        // For PUT the same map becomes a JSON body, with the space kept as is and the JSON content
        // type set.
        assertEquals("PUT /p | oauth oauth_token=\"JWT\" | application/json; charset=utf-8 | {\"k\":\"v 1\"}", put.body().string());

        final List<String> seen = new ArrayList<>();
        VmailCallBack<String> callBack = new VmailCallBack<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                seen.add("error on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onResponse(String response, int id) {
                seen.add((Looper.myLooper() == Looper.getMainLooper()) + " " + response);
            }
        };
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer x");
        // With caller-supplied headers, the server sees the given Bearer value as Authorization
        // rather than the oauth form.
        protocol.asynchronousRequestByHeaders(BasicProtocol.POST, MediaType.parse("application/json; charset=utf-8"),
                headers, base + "/s", "t", params, callBack);
        protocol.asynchronousRequestByHeaders(BasicProtocol.GET, headers, base + "/fail", "t", params, callBack);
        // Callbacks are posted to the paused main looper. The loop sleeps so the network threads
        // can finish, then idles the looper to run what they posted, for at most about five
        // seconds.
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(seen.toString(), seen.contains("true POST /s | Bearer x | application/json; charset=utf-8 | {\"k\":\"v 1\"}"));
        // The 500 answer from /fail must come through onError, not onResponse, and also on the
        // main thread.
        assertTrue(seen.toString(), seen.contains("error on main true"));
    }
}
