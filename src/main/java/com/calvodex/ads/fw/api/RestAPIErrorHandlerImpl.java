package com.calvodex.ads.fw.api;

import com.calvodex.ads.fw.util.ADSErrorHandler;

import java.util.Properties;

/**
 * Maps the error codes of the REST API calls to their messages.
 */
public class RestAPIErrorHandlerImpl {

    /**
     * STATUS_MESSAGE = the i18n key of a known error code; null for anything else.
     */
    public Properties getErrorProperties(String code) {
        if (code == null) {
            return null;
        }
        String message = ADSErrorHandler.getErrorObject(code).getString("STATUS_MESSAGE");
        // A message equal to the code itself is taken as no message known for that code.
        if (message.equals(code)) {
            return null;
        }
        Properties properties = new Properties();
        properties.setProperty("STATUS_MESSAGE", message);
        return properties;
    }
}
