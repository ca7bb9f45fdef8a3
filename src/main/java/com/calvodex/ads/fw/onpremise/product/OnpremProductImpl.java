/*
 * Supplies on-premise product settings through the ProductAdapter interface: the default locale,
 * demo mode and the URL that reaches this machine's web server. Values come from the product
 * details properties and product parameters read through CommonUtil, and the SSL state comes from
 * the object builder's SSL implementation.
 */
package com.calvodex.ads.fw.onpremise.product;

import com.calvodex.ads.fw.common.i18n.I18NUtil;
import com.calvodex.ads.fw.common.product.ProductAdapter;
import com.calvodex.ads.fw.util.ADSObjectBuilder;
import com.calvodex.ads.fw.util.CommonUtil;

import java.net.InetAddress;
import java.util.Locale;
import java.util.Properties;

public class OnpremProductImpl implements ProductAdapter {
    
    /**
     * The properties key product.default_locale wins over the DEFAULT_LOCALE product parameter.
     * The parameter is consulted only when getFromProductParams is true. Returns null when neither
     * value is present.
     */
    public Locale getDefaultLocale(boolean getFromProductParams) throws Exception {
        Properties productDetails = CommonUtil.getProductDetails();
        if(productDetails.containsKey("product.default_locale"))
        {
        	return I18NUtil.getLocale(productDetails.getProperty("product.default_locale"));
        }
        else if(getFromProductParams && CommonUtil.getProductParamValue("DEFAULT_LOCALE") != null){
            return I18NUtil.getLocale(CommonUtil.getProductParamValue("DEFAULT_LOCALE"));
        }
        return null;
    }

    public boolean isDemo() {
        return CommonUtil.isDemo();
    }

    /**
     * Uses the plain host name, not the fully qualified one.
     */
    public String getProductAccessUrl() throws Exception {
        return getProductAccessUrl(false);
    }

    /**
     * The web server's URL: https when SSL is on, this machine's host name (fully qualified when
     * asked) and the configured port.
     */
    public String getProductAccessUrl(boolean isFQDN) throws Exception {
        InetAddress localHost = InetAddress.getLocalHost();
        String host = isFQDN ? localHost.getCanonicalHostName() : localHost.getHostName();
        String protocol = ADSObjectBuilder.getInstance().getSSLImpl().isSSLEnabled() ? "https" : "http"; // NO I18N
        // The port falls back to 8080 when webserver.port is absent. A non-numeric value makes
        // parseInt throw, and that exception reaches the caller.
        return CommonUtil.constructURL(protocol, host, Integer.parseInt(CommonUtil.getProductDetails().getProperty("webserver.port", "8080")), null, null).toString(); // NO I18N
    }
}
