package com.calvodex.ads.fw.onpremise.ssl;

import com.calvodex.ads.fw.ssl.SSLInterface;
import com.calvodex.ads.fw.util.CommonUtil;

/**
 * Reads the SSL settings of the web server from the product details file.
 */
public class OnpremSSLImpl implements SSLInterface {

    public boolean isSSLEnabled() {
        // parseBoolean gives false when ssl.enabled is missing or anything but "true" in any case.
        return Boolean.parseBoolean(CommonUtil.getProductDetails().getProperty("ssl.enabled")); // NO I18N
    }

    public String getKeystoreFile() {
        // Null when the key is absent.
        return CommonUtil.getProductDetails().getProperty("ssl.keystore_file"); // NO I18N
    }

    public String getKeystorePass() {
        return CommonUtil.getProductDetails().getProperty("ssl.keystore_password"); // NO I18N
    }
}
