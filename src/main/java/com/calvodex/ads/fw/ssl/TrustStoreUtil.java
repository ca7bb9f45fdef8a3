package com.calvodex.ads.fw.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The product trust store, server.home/conf/product-truststore.jks: the certificates of the
 * integrated products' HTTPS servers.
 */
public class TrustStoreUtil {

    /**
     * The same password loads and stores the file, so changing it makes an existing trust store
     * unreadable.
     */
    private static final char[] PASSWORD = "adstrust".toCharArray(); // NO I18N

    private static File getFile() {
        return new File(System.getProperty("server.home"), "conf/product-truststore.jks"); // NO I18N
    }

    /** The product trust store; empty when it does not exist yet. */
    public static KeyStore loadTrustStore() throws Exception {
        KeyStore store = KeyStore.getInstance("JKS"); // NO I18N
        // A null stream makes load create an empty store instead of reading one, so the first
        // trustProductURL starts from no entries.
        try (InputStream in = getFile().exists() ? new FileInputStream(getFile()) : null) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    /** Fetches the certificates of the URL's server and adds them to the product trust store. */
    public static synchronized void trustProductURL(String url) throws Exception {
        URL u = new URL(url);
        // A URL with no port gives -1, so the scheme's default port is used instead (443 for
        // https).
        Certificate[] chain = getServerCertificates(u.getHost(), u.getPort() == -1 ? u.getDefaultPort() : u.getPort());
        KeyStore store = loadTrustStore();
        for (int i = 0; i < chain.length; i++) {
            // Aliases are host_index. Trusting the same host again overwrites its entries by
            // position, and a shorter new chain leaves the higher-numbered old entries in place.
            store.setCertificateEntry(u.getHost() + "_" + i, chain[i]);
        }
        // The whole store is rewritten. It was loaded above, so the entries of other hosts are
        // kept.
        try (OutputStream os = new FileOutputStream(getFile())) {
            store.store(os, PASSWORD);
        }
    }

    /** An SSL context that accepts any server certificate, for reading one not yet trusted. */
    public static SSLContext getTrustAllContext() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS"); // NO I18N
        // Both checks are empty, so no chain is rejected. This lets getServerCertificates read a
        // certificate that is not trusted yet.
        context.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        } }, null);
        return context;
    }

    /** The certificate chain the server presents, read without checking it. */
    public static Certificate[] getServerCertificates(String host, int port) throws Exception {
        try (SSLSocket socket = (SSLSocket) getTrustAllContext().getSocketFactory().createSocket()) {
            // The 30000 ms (30 s) limit applies to connecting only.
            socket.connect(new InetSocketAddress(host, port), 30000);
            // The explicit handshake makes a TLS failure throw its own exception here. Peer
            // certificates exist only after the handshake.
            socket.startHandshake();
            return socket.getSession().getPeerCertificates();
        }
    }
}
