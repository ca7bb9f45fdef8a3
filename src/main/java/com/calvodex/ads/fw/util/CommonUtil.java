/*
 * Reads product settings from two sources: server.home/conf/product-details.properties, re-read on
 * every call with no caching, and the ADSProducts, ADSProductParams and ADSProductDetails tables
 * through the persistence handle from DBHandler. Param reads take the current product id from that
 * file, while the param write takes an explicit id. It also checks whether a host name is this
 * machine, builds product URLs from settings, and writes text or JSON replies. Most lookups log
 * their exceptions and return a fallback instead of throwing.
 */
package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Product details, product params and small helpers shared by the framework.
 */
public class CommonUtil {

    private static Logger out = Logger.getLogger("ADSLogger");

    public static Persistence getPersistence() {
        return DBHandler.getPersistenceObject();
    }

    /**
     * Reads server.home/conf/product-details.properties; empty when the file cannot be read.
     */
    public static Properties getProductDetails() {
        Properties details = new Properties();
        // If server.home is unset the parent is null, and File resolves the path against the
        // working directory.
        File file = new File(System.getProperty("server.home"), "conf" + File.separator + "product-details.properties"); // NO I18N
        // A missing or unreadable file is logged and leaves the Properties empty, so the getters
        // below fall back to their defaults.
        try (InputStream in = new FileInputStream(file)) {
            details.load(in);
        } catch (Exception e) {
            out.log(Level.INFO, "Unable to read the product details file " + file, e);
        }
        return details;
    }

    public static Long getProductId() {
        // Gives 1 when product.id is absent; a non-numeric value makes Long.valueOf throw to the
        // caller.
        return Long.valueOf(getProductDetails().getProperty("product.id", "1")); // NO I18N
    }

    public static String getProductName() {
        return getProductDetails().getProperty("product.name"); // NO I18N
    }

    public static String getProductDisplayName() {
        // The fallback calls getProductName, which reads the file a second time.
        return getProductDetails().getProperty("product.display_name", getProductName()); // NO I18N
    }

    public static boolean isDemo() {
        // False when the key is absent or holds anything other than true in any letter case.
        return Boolean.parseBoolean(getProductDetails().getProperty("product.demo")); // NO I18N
    }

    /**
     * The PRODUCT_NAME of ADSProducts for the given id; null when there is no such product.
     */
    public static String getProductName(String productId) {
        try {
            // A non-numeric id makes Long.valueOf throw; the catch below turns that into null as
            // well.
            Row row = getPersistence().get("ADSProducts", new Criteria(Column.getColumn("ADSProducts", "PRODUCT_ID"), Long.valueOf(productId), QueryConstants.EQUAL)).getRow("ADSProducts");
            return row == null ? null : (String) row.get("PRODUCT_NAME");
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in CommonUtil.getProductName()", e);
        }
        return null;
    }

    public static String getProductParamValue(String paramName) {
        return getProductParamValue(paramName, null);
    }

    /**
     * The value of this product's param; defaultValue when it is not set.
     */
    public static String getProductParamValue(String paramName, String defaultValue) {
        try {
            // Reads only the current product's params; a row with a null PARAM_VALUE also yields
            // defaultValue.
            Row row = getPersistence().get("ADSProductParams", paramCriteria(getProductId(), paramName)).getRow("ADSProductParams");
            if (row != null && row.get("PARAM_VALUE") != null) {
                return (String) row.get("PARAM_VALUE");
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in CommonUtil.getProductParamValue()", e);
        }
        return defaultValue;
    }

    /**
     * Inserts the param, or updates its value when the product already has it.
     */
    public static void setProductParamValue(String productId, String paramName, String paramValue) throws Exception {
        Persistence persistence = getPersistence();
        // Same product and name criteria as the reader, so the pair's row is either added or
        // updated, and one update call writes the DataObject.
        DataObject dO = persistence.get("ADSProductParams", paramCriteria(Long.valueOf(productId), paramName));
        Row row = dO.getRow("ADSProductParams");
        if (row == null) {
            row = new Row("ADSProductParams");
            row.set("PRODUCT_ID", Long.valueOf(productId));
            row.set("PARAM_NAME", paramName);
            row.set("PARAM_VALUE", paramValue);
            dO.addRow(row);
        } else {
            row.set("PARAM_VALUE", paramValue);
            dO.updateRow(row);
        }
        persistence.update(dO);
    }

    private static Criteria paramCriteria(Long productId, String paramName) {
        Criteria criteria = new Criteria(Column.getColumn("ADSProductParams", "PRODUCT_ID"), productId, QueryConstants.EQUAL);
        return criteria.and(Column.getColumn("ADSProductParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL);
    }

    /**
     * True when the product has a row in ADSProductDetails.
     */
    public static boolean isProductIntegrated(Long productId) {
        try {
            return !getPersistence().get("ADSProductDetails", new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), productId, QueryConstants.EQUAL)).isEmpty();
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in CommonUtil.isProductIntegrated()", e);
        }
        return false;
    }

    /**
     * True when the host name resolves to an address of this machine.
     */
    public static boolean isSameHost(String host) {
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                // Local when any resolved address is loopback, the wildcard address, or bound to
                // an interface; e.g. localhost resolves to loopback and gives true.
                if (address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Unresolvable names are logged without a stack trace and count as not local.
            out.log(Level.INFO, "Unable to resolve the host " + host + " : " + e.getMessage());
        }
        return false;
    }

    public static StringBuilder constructURL(JSONObject settings) {
        // PROTOCOL, HOST and PORT must be present, since getString and getInt throw otherwise;
        // CONTEXT is optional and no path is added.
        return constructURL(settings.getString("PROTOCOL"), settings.getString("HOST"), settings.getInt("PORT"), settings.optString("CONTEXT", null), null);
    }

    /**
     * protocol://host:port, then /context when there is one, then the path.
     */
    public static StringBuilder constructURL(String protocol, String host, int port, String context, String path) {
        StringBuilder url = new StringBuilder();
        url.append(protocol.toLowerCase()).append("://").append(host).append(':').append(port);
        if (context != null && !context.isEmpty() && !context.equals("/")) {
            url.append(context.startsWith("/") ? "" : "/").append(context);
        }
        if (path != null) {
            // The path is appended as given, with no separator added.
            url.append(path);
        }
        return url;
    }

    public static void setResponseText(HttpServletResponse response, String text) {
        writeResponse(response, "text/html;charset=UTF-8", text); // NO I18N
    }

    public static void setResponseJSON(HttpServletResponse response, String json) {
        writeResponse(response, "application/json;charset=UTF-8", json); // NO I18N
    }

    /**
     * Errors from getWriter or write are only logged, so callers cannot tell whether the reply was
     * written.
     */
    private static void writeResponse(HttpServletResponse response, String contentType, String text) {
        try {
            response.setContentType(contentType);
            response.getWriter().write(text);
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in CommonUtil.writeResponse()", e);
        }
    }
}
