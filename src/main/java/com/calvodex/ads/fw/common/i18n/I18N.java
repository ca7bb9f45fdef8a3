/*
 * Builds the product's message bundles of base name ads_resources through one lazily created
 * instance. The locale comes either from the product data provider's default, with English when
 * that is missing or fails, or from the user data provider for a request. Each call wraps a JDK
 * ResourceBundle in an ADSResourceBundle.
 */
package com.calvodex.ads.fw.common.i18n;

import com.calvodex.ads.fw.util.ADSObjectBuilder;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the resource bundle for the product's default locale or for the user's locale.
 */
public class I18N {

    private static Logger out = Logger.getLogger("ADSLogger");
    private static final String BUNDLE_NAME = "ads_resources"; // NO I18N
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile I18N instance = null;

    private I18N() {
    }

    public static I18N getInstance() {
        if (instance == null) {
            synchronized (I18N.class) {
                if (instance == null) {
                    instance = new I18N();
                }
            }
        }
        return instance;
    }

    /**
     * The bundle of the product's default locale, English when none is set.
     */
    public ADSResourceBundle getBundle() {
        Locale locale = null;
        try {
            locale = ADSObjectBuilder.getInstance().getProductDataProviderImpl().getDefaultLocale(true);
        } catch (Exception e) {
            // The failure is only logged; locale stays null and English is used.
            out.log(Level.INFO, "Exception in I18N.getBundle()", e);
        }
        return getBundle(locale == null ? Locale.ENGLISH : locale);
    }

    public ADSResourceBundle getBundle(HttpServletRequest request) throws Exception {
        return getBundle(ADSObjectBuilder.getInstance().getUserDataProviderImpl().getLocale(request));
    }

    private ADSResourceBundle getBundle(Locale locale) {
        // ResourceBundle.getBundle falls back through parent locales; when no base bundle exists
        // it throws MissingResourceException.
        return new ADSResourceBundle(ResourceBundle.getBundle(BUNDLE_NAME, locale));
    }
}
