package com.calvodex.ads.fw.common.product;

import java.util.Locale;

/**
 * The product's own data, as the framework reads it.
 */
public interface ProductAdapter {

    /**
     * I18N.getBundle() uses English when this returns null or throws.
     */
    public Locale getDefaultLocale(boolean getFromProductParams) throws Exception;

    public boolean isDemo();

    public String getProductAccessUrl() throws Exception;

    /**
     * With the flag set, the URL names the fully qualified host name.
     */
    public String getProductAccessUrl(boolean isFQDN) throws Exception;
}
