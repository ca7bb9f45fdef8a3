/*
 * Stand-in for a peer product of the suite (DirectoryManager, DirectoryAudit, SelfServicePortal):
 * a small HTTP server answering the four APIs this product calls on it (ADSProductAPIs) from its
 * own settings, for the README's runs and the tests.
 * Command line: port PRODUCT_NAME BUILD_NUMBER PRODUCT_SEQ_NO adminUser adminPassword [keystore password]
 * (with a keystore it serves HTTPS with that key).
 */
package com.calvodex.ads.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class PeerProductServer {

    private final HttpServer server;
    private final JSONObject version = new JSONObject();
    private final String user, password;
    /** The details of the product that integrated this one (empty when none). */
    public final Map<String, String> details = new ConcurrentHashMap<>();
    /** The open sessions of the admin, one per signed-in call. */
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** Every DBSync call's params, in order. */
    public final List<Map<String, String>> synced = new CopyOnWriteArrayList<>();

    private PeerProductServer(int port, String name, String build, String seqNo, String user, String password, String... keyStore) throws Exception {
        version.put("PRODUCT_NAME", name).put("BUILD_NUMBER", Long.parseLong(build)).put("PRODUCT_SEQ_NO", seqNo);
        this.user = user;
        this.password = password;
        server = keyStore.length == 0 ? HttpServer.create(new InetSocketAddress(port), 0) : HttpsServer.create(new InetSocketAddress(port), 0);
        if (keyStore.length > 0) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(new File(keyStore[0]), keyStore[1].toCharArray()), keyStore[1].toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(context));
        }
        server.createContext("/servlet/UpdateProductDetails", ex -> reply(ex, 200, updateDetails(params(ex))));
        server.createContext("/servlet/GetProductVersion", ex -> reply(ex, 200, version.toString()));
        server.createContext("/servlet/GlobalLogout", ex -> {
            boolean ok = isKnown(params(ex));
            if (ok) {
                sessions.clear();
            }
            reply(ex, ok ? 200 : 403, ok ? "success" : "forbidden");
        });
        server.createContext("/servlet/DBSync", ex -> {
            Map<String, String> params = params(ex);
            boolean ok = isKnown(params);
            if (ok) {
                synced.add(params);
            }
            reply(ex, ok ? 200 : 403, ok ? "success" : "forbidden");
        });
        server.start();
    }

    /** Starts a peer on the port (0: any free one), over HTTPS with a keystore file and its password; stop() ends it. */
    public static PeerProductServer start(int port, String name, String build, String seqNo, String user, String password, String... keyStore) throws Exception {
        return new PeerProductServer(port, name, build, seqNo, user, password, keyStore);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps (or on UPDATE_TYPE remove, drops) the sender's details; credentials, when sent, must be the admin's. */
    private String updateDetails(Map<String, String> params) {
        String userName = params.get("USERNAME");
        if (params.get("HANDSHAKE_KEY") == null || userName != null
                && !(userName.equals(user) && URLDecoder.decode(params.getOrDefault("PASSWORD", ""), StandardCharsets.UTF_8).equals(password))) {
            return "failed";
        }
        if (userName != null) {
            sessions.add(UUID.randomUUID().toString());
        }
        details.clear();
        if (!"remove".equalsIgnoreCase(params.get("UPDATE_TYPE"))) {
            details.putAll(params);
        }
        return "success";
    }

    /** True when the call carries the handshake key of the product that integrated this one. */
    private boolean isKnown(Map<String, String> params) {
        return params.get("HANDSHAKE_KEY") != null && params.get("HANDSHAKE_KEY").equals(details.get("HANDSHAKE_KEY"));
    }

    /** The query string's and the form-encoded body's params. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new ConcurrentHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        PeerProductServer peer = start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4], args[5], Arrays.copyOfRange(args, 6, args.length));
        System.out.println(args[1] + " stand-in listening on port " + peer.getPort());
    }
}
