package com.calvodex.ads.fw.common.ssl;

import com.calvodex.ads.fw.ssl.TrustStoreUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Opens URL connections; HTTPS ones trust the JDK's CAs and the product trust store together, and
 * a server whose certificate is held in the product trust store by any of its host's names.
 */
public class ADSURLConnection {

    public static URLConnection openADSURLConnection(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        // Only HTTPS connections load the trust store. An empty store leaves the JDK's default
        // trust untouched.
        KeyStore store = connection instanceof HttpsURLConnection ? TrustStoreUtil.loadTrustStore() : null;
        if (store != null && store.size() > 0) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // init(null) yields the JDK's default CAs. They are added to the loaded store as
            // jdk_0, jdk_1, and so on, so the second init trusts both sets. A product entry
            // already under such an alias is replaced.
            tmf.init((KeyStore) null);
            X509Certificate[] cas = ((X509TrustManager) tmf.getTrustManagers()[0]).getAcceptedIssuers();
            for (int i = 0; i < cas.length; i++) {
                store.setCertificateEntry("jdk_" + i, cas[i]); // NO I18N
            }
            tmf.init(store);
            SSLContext context = SSLContext.getInstance("TLS"); // NO I18N
            context.init(null, tmf.getTrustManagers(), null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
            // Asked only when the host name is not the certificate's
            ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> isHeld(session));
        }
        return connection;
    }

    private static boolean isHeld(SSLSession session) {
        try {
            // Only the server's leaf certificate is looked up, reloading the store on each check.
            // Any failure to load or read rejects the host.
            return TrustStoreUtil.loadTrustStore().getCertificateAlias(session.getPeerCertificates()[0]) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** An HTTP(S) connection with that connect/read timeout (ms) and method; POST and PUT write a body. */
    public static HttpURLConnection openADSURLConnection(String url, int timeout, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) openADSURLConnection(url);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(method.toUpperCase());
        // getOutputStream needs doOutput, so only POST and PUT can carry a body.
        connection.setDoOutput("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)); // NO I18N
        return connection;
    }
}
