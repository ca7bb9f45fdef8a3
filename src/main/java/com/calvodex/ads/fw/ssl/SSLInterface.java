package com.calvodex.ads.fw.ssl;

/**
 * The web server's SSL settings.
 */
public interface SSLInterface {

    public boolean isSSLEnabled();

    /**
     * The keystore path, relative to server.home.
     */
    public String getKeystoreFile();

    /**
     * The password of the keystore named by getKeystoreFile.
     */
    public String getKeystorePass();
}
