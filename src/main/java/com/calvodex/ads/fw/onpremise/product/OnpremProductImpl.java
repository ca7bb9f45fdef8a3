package com.calvodex.ads.fw.onpremise.product;

import com.calvodex.ads.fw.common.i18n.I18NUtil;
import com.calvodex.ads.fw.common.product.ProductAdapter;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Locale;
import java.util.Properties;

public class OnpremProductImpl implements ProductAdapter {
    
    /**
     * The product details file wins over product params; params are read only when the flag is
     * set. Returns null when neither source holds a locale.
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
}
