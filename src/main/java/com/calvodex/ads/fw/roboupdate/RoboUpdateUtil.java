package com.calvodex.ads.fw.roboupdate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.ssl.ADSURLConnection;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The patch list of the update server (product param UPDATE_SERVER_URL) and the patches installed
 * here (ADSInstalledPatches).
 */
public class RoboUpdateUtil {

    private static Logger out = Logger.getLogger("ADSLogger");

    /**
     * The update server's URL of the product's patch list (report Patch_Details_Report of app ROBO_UPDATE).
     */
    public static String getRUMParam(String productName) {
        // Criteria in the update server's syntax, URL-encoded as a whole below.
        String criteria = "PRODUCT_NAME==\"" + productName + "\""; // NO I18N
        return CommonUtil.getProductParamValue("UPDATE_SERVER_URL") + "/api/ROBO_UPDATE/report/Patch_Details_Report?criteria=" + URLEncoder.encode(criteria, StandardCharsets.UTF_8); // NO I18N
    }

    /**
     * The body the URL answers; null on failure.
     */
    public static String processCreatorURL(String url) {
        try {
            HttpURLConnection connection = ADSURLConnection.openADSURLConnection(url, 30000, "GET"); // NO I18N
            try (InputStream in = connection.getInputStream()) {
                // Decoded as UTF-8 whatever charset the server declares.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure, including an HTTP error status that makes getInputStream throw, is
            // logged at INFO and gives null.
            out.log(Level.INFO, "Exception in RoboUpdateUtil.processCreatorURL(): " + e.getMessage());
        }
        return null;
    }

    /**
     * One Properties per patch record of the body {"form":[records]}, values as strings.
     */
    public static List<Properties> parseCreatorList(String url, String body) {
        List<Properties> patches = new ArrayList<Properties>();
        // body must be a JSON object whose every key holds an array of records; otherwise this
        // throws.
        JSONObject data = new JSONObject(body);
        for (String form : data.keySet()) {
            JSONArray records = data.getJSONArray(form);
            for (int i = 0; i < records.length(); i++) {
                Properties patch = new Properties();
                for (Map.Entry<String, Object> field : records.getJSONObject(i).toMap().entrySet()) {
                    // Nested values become their text form; a JSON null becomes "null".
                    patch.setProperty(field.getKey(), String.valueOf(field.getValue()));
                }
                patches.add(patch);
            }
        }
        return patches;
    }

    /**
     * Build numbers of the product's installed patches.
     */
    public static List<String> getExistingPatchBuild(String productName) {
        List<String> builds = new ArrayList<String>();
        for (Row row : getInstalledPatches(productName)) {
            builds.add(row.get("BUILD_NO").toString());
        }
        return builds;
    }

    /**
     * The installed patch of the product with the highest build (its columns as strings); null when none.
     */
    public static Properties getLatestPatchDetails(String productName) {
        Row latest = null;
        for (Row row : getInstalledPatches(productName)) {
            // BUILD_NO must be a Long; on equal builds the earlier row is kept.
            if (latest == null || (Long) row.get("BUILD_NO") > (Long) latest.get("BUILD_NO")) {
                latest = row;
            }
        }
        if (latest == null) {
            return null;
        }
        Properties details = new Properties();
        for (String column : new String[]{"PATCH_ID", "PRODUCT_NAME", "BUILD_NO", "INSTALLED_ON"}) { // NO I18N
            // Null columns are left out, as Properties cannot hold null.
            if (latest.get(column) != null) {
                details.setProperty(column, latest.get(column).toString());
            }
        }
        return details;
    }

    /**
     * The admin's mail address (product param ADMIN_EMAIL).
     */
    public static String getEmail() {
        return CommonUtil.getProductParamValue("ADMIN_EMAIL"); // NO I18N
    }

    private static List<Row> getInstalledPatches(String productName) {
        List<Row> rows = new ArrayList<Row>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("ADSInstalledPatches", "PRODUCT_NAME"), productName, QueryConstants.EQUAL);
            Iterator<Row> iterator = CommonUtil.getPersistence().get("ADSInstalledPatches", criteria).getRows("ADSInstalledPatches");
            iterator.forEachRemaining(rows::add);
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in RoboUpdateUtil.getInstalledPatches(): " + e.getMessage());
        }
        return rows;
    }
}
