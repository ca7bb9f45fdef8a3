/*
 * Names shared by the reverse-proxy code. The first group names four tables: the proxy
 * configuration, its mapping to products, and the product detail and product records. The
 * remaining constants are the keys read from a proxy configuration JSON and from each of its
 * PRODUCT_CONFIG product entries.
 */
package com.calvodex.ads.fw.reverseproxy;

public interface ReverseProxyConstants {

    public static final String CONFIG_TABLENAME="ADSReverseProxyConfig";
    public static final String PRODUCT_CONFIG_TABLENAME="ADSReverseProxyConfigVSProduct";
    public static final String PRODUCTDETAILS_TABLENAME="ADSProductDetails";
    public static final String PRODUCTS_TABLENAME="ADSProducts";

    public static final String CONFIG_ID="CONFIG_ID";
    /**
     * PROTOCOL, HOST and PORT are read both from the top-level config, where they describe the
     * listening proxy, and from each product entry, where they describe the backend.
     */
    public static final String PROTOCOL="PROTOCOL";
    public static final String HOST="HOST";
    public static final String PORT="PORT";
    public static final String IS_CONTEXT_BASED="IS_CONTEXT_BASED";
    public static final String IS_ENABLED="IS_ENABLED";
    public static final String KEYSTORE_PATH="KEYSTORE_PATH";
    public static final String KEYSTORE_PASSWORD="KEYSTORE_PASSWORD";

    public static final String PRODUCT_ID="PRODUCT_ID";
    /**
     * ReverseProxyProvider prefixes CONTEXT with "/" to form the path that is routed to a product.
     */
    public static final String CONTEXT="CONTEXT";
    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    public static final String PRODUCT_DISPLAY_NAME="DISPLAY_NAME";
    public static final String PRODUCT_TAG_NAME="TAG_NAME";

}
