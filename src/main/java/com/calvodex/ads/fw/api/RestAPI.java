package com.calvodex.ads.fw.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.calvodex.ads.fw.common.ssl.ADSURLConnection;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.JSONUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Calls an API of an integrated product: POSTs the params form-encoded and keeps the reply.
 */
public class RestAPI {

    /**
     * Null until an execute call has read a reply.
     */
    private String responseText;

    /**
     * A 401 or 403 reply throws "00000011"; other failures keep Java's own message (a 404 gives
     * FileNotFoundException with the URL, a refused connection "Connection refused").
     */
    public void execute(Long apiId, StringBuilder url, Properties params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<Object, Object> param : params.entrySet()) {
            // Gives e.g. "a=1&b=x+y" for a=1 and b="x y". Properties iterate in hash order, so the
            // parameter order is not the insertion order.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey().toString(), "UTF-8"));
            body.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = ADSURLConnection.openADSURLConnection(url.toString(), 30000, "POST"); // NO I18N
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); // NO I18N
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        // The status is read before getInputStream so that 401 and 403 become the code. Otherwise
        // they would surface as a plain IOException.
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new Exception("00000011");
        }
        try (InputStream in = connection.getInputStream()) {
            responseText = new String(in.readAllBytes(), "UTF-8").trim();
        }
    }

    /** Calls the product's API of that name at its stored URL, sending this installation's handshake key. */
    public void execute(Long productId, String apiName) throws Exception {
        execute(productId, apiName, new Properties());
    }

    /** As execute(productId, apiName), sending these params too. */
    public void execute(Long productId, String apiName, Properties params) throws Exception {
        Long apiId = RestAPIUtil.getAPIId(productId, apiName);
        // Each lookup expects a row. getJSONObject(0) throws when the query finds none.
        JSONObject settings = JSONUtil.getTableDataAsJSON("ADSProductDetails", new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), productId, QueryConstants.EQUAL)).getJSONObject(0);
        String path = JSONUtil.getTableDataAsJSON("ADSProductAPIs", new Criteria(Column.getColumn("ADSProductAPIs", "API_ID"), apiId, QueryConstants.EQUAL)).getJSONObject(0).getString("API_URL");
        // Adds to the caller's own params object and replaces any HANDSHAKE_KEY already in it.
        params.put("HANDSHAKE_KEY", RestAPIKey.getInstance().getKey());
        execute(apiId, CommonUtil.constructURL(settings).append(path), params);
    }

    public String getResponseText() {
        return responseText;
    }

    public JSONObject getResponseJSON() {
        // Throws JSONException when the reply text is not a JSON object.
        return new JSONObject(responseText);
    }
}
