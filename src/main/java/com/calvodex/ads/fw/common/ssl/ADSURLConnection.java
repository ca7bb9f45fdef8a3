package com.calvodex.ads.fw.common.ssl;

import com.calvodex.ads.fw.ssl.TrustStoreUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Opens URL connections; HTTPS ones trust the product trust store (the JDK's CAs while it is empty).
 */
public class ADSURLConnection {

    public static URLConnection openADSURLConnection(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        KeyStore store = connection instanceof HttpsURLConnection ? TrustStoreUtil.loadTrustStore() : null;
        if (store != null && store.size() > 0) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext context = SSLContext.getInstance("TLS"); // NO I18N
            context.init(null, tmf.getTrustManagers(), null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
        }
        return connection;
    }

    /** An HTTP(S) connection with that connect/read timeout (ms) and method; POST and PUT write a body. */
    public static HttpURLConnection openADSURLConnection(String url, int timeout, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) openADSURLConnection(url);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(method.toUpperCase());
        connection.setDoOutput("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)); // NO I18N
        return connection;
    }
}
