package com.calvodex.ads.fw.common.i18n;

import java.util.Locale;

public class I18NUtil {

    /**
     * "en_US" gives the Locale of language en and country US.
     */
    public static Locale getLocale(String locale) {
        String[] parts = locale.split("_");
        // Only the first two parts count: "en_US_POSIX" gives en, US. Text with no "_" gives a
        // language alone.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
