package com.calvodex.ads.fw.api;

import com.calvodex.ads.fw.common.ssl.ADSURLConnection;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Reads and updates the records of the update server, whose base URL is the product param
 * UPDATE_SERVER_URL:
 * GET {base}/api/{app}/report/{report}?criteria=... answers {"form":[records]};
 * POST {base}/api/{app}/form/{form}/update with {"criteria":...,"data":{fields}} sets the fields
 * on the matching records.
 */
public class CreatorAPIHandler {

    /**
     * Connect and read timeout, each 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    /**
     * The records of the report that match the criteria, as {"form":[records]}.
     */
    public static JSONObject getAllData(String app, String report, String criteria) throws Exception {
        // Only criteria is URL-encoded (UTF-8, space as "+"). The app and report names are joined
        // as they are, so they must already be URL-safe.
        String url = getAppURL(app) + "/report/" + report + "?criteria=" + URLEncoder.encode(criteria, StandardCharsets.UTF_8); // NO I18N
        return new JSONObject(send(url, "GET", null)); // NO I18N
    }

    /**
     * Sets the params' fields on the form's records that match the criteria; returns the reply.
     */
    public static JSONObject updateData(String app, String form, JSONObject params, String criteria) throws Exception {
        JSONObject body = new JSONObject().put("criteria", criteria).put("data", params); // NO I18N
        return new JSONObject(send(getAppURL(app) + "/form/" + form + "/update", "POST", body.toString())); // NO I18N
    }

    private static String getAppURL(String app) {
        return CommonUtil.getProductParamValue("UPDATE_SERVER_URL") + "/api/" + app; // NO I18N
    }

    /**
     * With a null body no output stream is opened and no Content-Type is sent. A non-2xx reply
     * makes getInputStream throw, so callers get an IOException rather than the error body.
     */
    private static String send(String url, String method, String body) throws Exception {
        HttpURLConnection connection = ADSURLConnection.openADSURLConnection(url, TIMEOUT, method);
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json"); // NO I18N
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
