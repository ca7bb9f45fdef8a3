package com.calvodex.ads.fw.license;

/**
 * The product's licence. Licences are issued and installed by the maker's licence service, which
 * is not part of this framework, so no licence is ever installed here.
 */
public class LicenseManager {

    /**
     * The code of the installed licence; null, as none is installed.
     */
    public static String getLicenseCode() {
        // Every installation gets null here, so callers must handle a missing licence.
        return null;
    }
}
