package com.calvodex.ads.fw.ssl;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the host name to call an HTTPS server by: the one its certificate is made out to.
 */
public class HostVerifier {

    private static Logger out = Logger.getLogger("ADSLogger");

    /** For HTTPS, the certificate's CN when it resolves to an address of host; host otherwise. */
    public static String getValidHostName(String protocol, String host, int port, String context) {
        if ("https".equalsIgnoreCase(protocol)) { // NO I18N
            try {
                // Only the first certificate returned is read.
                X509Certificate cert = (X509Certificate) TrustStoreUtil.getServerCertificates(host, port)[0];
                // Takes the first CN in the subject name.
                Matcher cn = Pattern.compile("CN=([^,]+)").matcher(cert.getSubjectX500Principal().getName()); // NO I18N
                // The CN is used only when it resolves to one of host's addresses, so the call
                // still reaches the same server.
                if (cn.find() && Arrays.asList(InetAddress.getAllByName(host)).contains(InetAddress.getByName(cn.group(1)))) {
                    return cn.group(1);
                }
            } catch (Exception e) {
                // Any failure, such as no connection, no CN or an unresolvable name, falls back to
                // host.
                out.log(Level.INFO, "No certificate name for " + host + ":" + port + " : " + e.getMessage());
            }
        }
        return host;
    }
}
