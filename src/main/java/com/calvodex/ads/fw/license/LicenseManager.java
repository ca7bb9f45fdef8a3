package com.calvodex.ads.fw.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The licence installed in server.home/conf/license.properties (none ships with the product).
 */
public class LicenseManager {

    private static Logger out = Logger.getLogger("ADSLogger");

    /**
     * LICENSE_CODE of the installed licence; null when none is installed.
     */
    public static String getLicenseCode() {
        File file = new File(System.getProperty("server.home"), "conf" + File.separator + "license.properties"); // NO I18N
        if (!file.isFile()) {
            return null;
        }
        Properties license = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            license.load(in);
        } catch (Exception e) {
            out.log(Level.INFO, "Unable to read the licence file " + file, e);
        }
        return license.getProperty("LICENSE_CODE"); // NO I18N
    }
}
