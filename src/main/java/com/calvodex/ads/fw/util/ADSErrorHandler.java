/*
 * Builds error JSON objects whose STATUS_MESSAGE comes from a classpath properties resource,
 * loaded once on first use and then shared by all callers; getFormattedError returns the same
 * object as a string.
 */
package com.calvodex.ads.fw.util;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Maps an error code to the i18n key of its message, from ads-error-codes.properties.
 */
public class ADSErrorHandler {

    private static Logger out = Logger.getLogger("ADSLogger");
    private static Properties errorCodes = null;

    /**
     * Synchronized so that concurrent first calls load the resource only once. If it is missing or
     * unreadable, the exception is logged and the empty Properties is kept, so no later call
     * retries the load.
     */
    private static synchronized Properties getErrorCodes() {
        if (errorCodes == null) {
            errorCodes = new Properties();
            try (InputStream in = ADSErrorHandler.class.getResourceAsStream("/ads-error-codes.properties")) { // NO I18N
                errorCodes.load(in);
            } catch (Exception e) {
                out.log(Level.INFO, "Unable to load the error codes", e);
            }
        }
        return errorCodes;
    }

    /**
     * {"ERROR_CODE":code,"STATUS_MESSAGE":key}; an unknown code is its own STATUS_MESSAGE.
     */
    public static JSONObject getErrorObject(String errorCode) {
        JSONObject error = new JSONObject();
        error.put("ERROR_CODE", errorCode);
        // The code is its own default, e.g. a code E1 with no entry gives STATUS_MESSAGE E1.
        error.put("STATUS_MESSAGE", getErrorCodes().getProperty(errorCode, errorCode));
        return error;
    }

    public static String getFormattedError(String errorCode) {
        return getErrorObject(errorCode).toString();
    }
}
