package com.calvodex.ads.fw.common.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The product's messages (ads_resources.properties) in one locale.
 */
public class ADSResourceBundle {

    private ResourceBundle bundle;

    public ADSResourceBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * A key the bundle does not hold is returned as it is.
     */
    public String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // Shows the raw key instead of throwing when a message is missing.
            return key;
        }
    }
}
