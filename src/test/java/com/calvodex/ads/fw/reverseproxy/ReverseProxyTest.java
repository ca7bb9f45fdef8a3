/*
 * Starts reverse proxies through ReverseProxyProvider on free ports. Each proxy is configured by a
 * JSON object listing products by protocol, host, port and context, in front of two local
 * HttpServer backends that echo their name and request URI. The tests check port-based forwarding
 * until stop, Location rewriting between two proxies, and routing by context prefix as contexts
 * are removed and re-added while running. The backends live for the whole class; each test stops
 * the proxies it started by their config id.
 */
package com.calvodex.ads.fw.reverseproxy;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Membrane routers started through ReverseProxyProvider in front of two local backends A and B. */
public class ReverseProxyTest {

    /**
     * Shared by every test; both backends read b's port inside their handler to build the
     * redirect.
     */
    private static HttpServer a, b;

    @BeforeClass
    public static void startBackends() throws Exception {
        a = backend("A");
        b = backend("B");
    }

    @AfterClass
    public static void stopBackends() {
        a.stop(0);
        b.stop(0);
    }

    /** Answers "name:path"; /redirect sends to B's own URL. */
    private static HttpServer backend(String name) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A path ending in /redirect gets a 302 to b's own /b/next URL; the body is always
        // name:URI, for example A:/x/y?q=1.
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("/redirect")) {
                ex.getResponseHeaders().set("Location", "http://localhost:" + b.getAddress().getPort() + "/b/next");
            }
            byte[] body = (name + ":" + ex.getRequestURI()).getBytes();
            // The Location header set above is what selects 302 over 200.
            ex.sendResponseHeaders(ex.getResponseHeaders().containsKey("Location") ? 302 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    private static JSONObject product(HttpServer server, String context) {
        // Describes one enabled product at the backend's own port; context is the prefix used when
        // routing by context.
        return new JSONObject().put("PROTOCOL", "HTTP").put("HOST", "localhost").put("PORT", server.getAddress().getPort())
                .put("CONTEXT", context).put("IS_ENABLED", true);
    }

    private static int start(String configId, boolean contextBased, JSONObject... products) throws Exception {
        int port;
        // Binds port 0 to learn a free port, then closes the socket so the proxy can bind that
        // port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        JSONObject config = new JSONObject().put("CONFIG_ID", configId).put("IS_CONTEXT_BASED", contextBased)
                .put("PROTOCOL", "http").put("PORT", port).put("PRODUCT_CONFIG", new JSONArray(products));
        assertEquals("SUCCESS", ReverseProxyProvider.start(config).getString("STATUS"));
        return port;
    }

    private static HttpURLConnection get(int port, String path) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Redirects are not followed, so the test can read the proxy's Location header itself.
        con.setInstanceFollowRedirects(false);
        // Sends the request now, so a refused connection throws here.
        con.getResponseCode();
        return con;
    }

    private static String body(int port, String path) throws Exception {
        return new String(get(port, path).getInputStream().readAllBytes());
    }

    @Test
    public void portBasedProxyForwardsUntilStopped() throws Exception {
        // Port based: every path goes to the single product unchanged, with no context added or
        // stripped.
        int port = start("10", false, product(a, "a"));
        assertTrue(ReverseProxyProvider.isRunning("10"));
        assertEquals("A:/x/y?q=1", body(port, "/x/y?q=1"));
        assertTrue(ReverseProxyProvider.stop("10"));
        assertFalse(ReverseProxyProvider.isRunning("10"));
        // After stop nothing listens on the port, so connecting throws an IOException.
        try {
            get(port, "/");
            fail("proxy still answers");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void locationOfAnotherProxiedTargetPointsAtItsListener() throws Exception {
        int portA = start("11", false, product(a, "a"));
        int portB = start("12", false, product(b, "b"));
        try {
            // Backend A redirects to B's direct address, and the proxy rewrites that to the
            // listener of proxy 12, which fronts B.
            assertEquals("http://localhost:" + portB + "/b/next", get(portA, "/redirect").getHeaderField("Location"));
        } finally {
            ReverseProxyProvider.stop("11");
            ReverseProxyProvider.stop("12");
        }
    }

    @Test
    public void contextBasedProxyRoutesByContext() throws Exception {
        int port = start("20", true, product(a, "a"), product(b, "b"));
        try {
            assertEquals("A:/a/x", body(port, "/a/x"));
            assertEquals("B:/b/x", body(port, "/b/x"));
            // /bx is not under the /b context, so it is not routed to B and A answers.
            assertEquals("A:/bx", body(port, "/bx"));
            ReverseProxyProvider.removeProductContext("20", "b");
            // With b's context removed, /b/x goes to A as well.
            assertEquals("A:/b/x", body(port, "/b/x"));
            ReverseProxyProvider.updateProductContext("20", "b", product(b, "b"));
            assertEquals("B:/b/x", body(port, "/b/x"));
        } finally {
            ReverseProxyProvider.stop("20");
        }
    }
}
