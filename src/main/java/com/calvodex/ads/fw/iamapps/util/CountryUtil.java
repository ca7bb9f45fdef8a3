package com.calvodex.ads.fw.iamapps.util;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Location of this server.
 */
public class CountryUtil {

    /**
     * {"countryName": English name of the default locale's country}; no key when the locale has no country.
     */
    public static JSONObject getLocationDetails() {
        JSONObject details = new JSONObject();
        // getDisplayCountry gives an empty string when the default locale names no country, so the
        // key is then left out.
        String country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
        if (!country.isEmpty()) {
            details.put("countryName", country); // NO I18N
        }
        return details;
    }
}
