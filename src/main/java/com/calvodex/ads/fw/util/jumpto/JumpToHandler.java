package com.calvodex.ads.fw.util.jumpto;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.ssl.ADSURLConnection;
import com.calvodex.ads.fw.ssl.TrustStoreUtil;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.JSONUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The suite's products as seen from this one: their connection settings (ADSProductDetails) and
 * whether they answer.
 */
public class JumpToHandler {

	private static Logger out = Logger.getLogger("ADSLogger");
	/**
	 * Only these columns are copied from the settings into ADSProductDetails. Other keys are
	 * ignored.
	 */
	private static final String[] DETAIL_COLUMNS = {"PRODUCT_ID", "PROTOCOL", "HOST", "PORT", "CONTEXT", "SEQUENCE_ID", "IS_REMOTELY_HOSTED"}; // NO I18N
	/**
	 * 10 s, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Every product other than this one keyed by its id: its ADSProducts columns, and its
	 * ADSProductDetails settings with IS_INTEGRATED:true when it is integrated. Empty on error.
	 */
	public static JSONObject getProductSettingsWOPC() {
		JSONObject result = new JSONObject();
		try {
			// This product is left out, so the result lists only the others.
			JSONArray products = JSONUtil.getTableDataAsJSON("ADSProducts", new Criteria(Column.getColumn("ADSProducts", "PRODUCT_ID"), CommonUtil.getProductId(), QueryConstants.NOT_EQUAL)); // NO I18N
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				// Keyed by the id as a string, which is how each details row below finds its
				// product.
				result.put(product.get("PRODUCT_ID").toString(), product); // NO I18N
			}
			JSONArray details = JSONUtil.getTableDataAsJSON("ADSProductDetails", null); // NO I18N
			for (int i = 0; i < details.length(); i++) {
				JSONObject detail = details.getJSONObject(i);
				// Details of this product, or of an id missing from ADSProducts, find no entry and
				// are skipped.
				JSONObject product = result.optJSONObject(detail.get("PRODUCT_ID").toString()); // NO I18N
				if (product != null) {
					for (String key : detail.keySet()) {
						// Detail values overwrite ADSProducts values under the same column name.
						product.put(key, detail.get(key));
					}
					product.put("IS_INTEGRATED", true); // NO I18N
				}
			}
		} catch (Exception e) {
			out.log(Level.INFO, "Exception in JumpToHandler.getProductSettingsWOPC()", e);
		}
		return result;
	}

	/**
	 * As getProductSettingsWOPC, with TARGET (the product's URL) for the integrated products.
	 */
	public static JSONObject getProductSettingsWOP(HttpServletRequest request) {
		JSONObject result = getProductSettingsWOPC();
		for (String key : result.keySet()) {
			JSONObject product = result.getJSONObject(key);
			// IS_INTEGRATED is only ever put as true, so its presence is the test.
			if (product.has("IS_INTEGRATED")) {
				// An integrated row missing PROTOCOL, HOST or PORT throws here, and this method
				// does not catch it.
				product.put("TARGET", CommonUtil.constructURL(product).toString()); // NO I18N
			}
		}
		return result;
	}

	/**
	 * Inserts or updates the ADSProductDetails row of the settings' PRODUCT_ID with the settings'
	 * values of its columns.
	 */
	public static void updateSettings(JSONObject settings) throws Exception {
		Persistence persistence = CommonUtil.getPersistence();
		DataObject dO = persistence.get("ADSProductDetails", criteria(settings.getLong("PRODUCT_ID"))); // NO I18N
		Row row = dO.getRow("ADSProductDetails"); // NO I18N
		// Only columns present in the settings are set. An update keeps the other stored values,
		// and a new row gets only those given.
		boolean isNew = row == null;
		if (isNew) {
			row = new Row("ADSProductDetails"); // NO I18N
		}
		for (String column : DETAIL_COLUMNS) {
			if (settings.has(column)) {
				// No context is stored as null: VersionManager adds "/CONTEXT" when it is set
				row.set(column, "".equals(settings.get(column)) ? null : settings.get(column));
			}
		}
		if (isNew) {
			dO.addRow(row);
		} else {
			dO.updateRow(row);
		}
		persistence.update(dO);
	}

	public static void removeSettings(Long productId) throws Exception {
		// Only ADSProductDetails rows are deleted. The product's ADSProducts row stays.
		CommonUtil.getPersistence().delete(criteria(productId));
	}

	/**
	 * True when the product's URL answers; throws the connection error otherwise. With trustAll an
	 * HTTPS certificate that is not in the product trust store is accepted, and added to it.
	 */
	public static boolean testConnection(JSONObject settings, boolean trustAll) throws Exception {
		String url = CommonUtil.constructURL(settings).toString();
		HttpURLConnection con;
		if (trustAll) {
			// Both timeouts and the TLS settings are set before the connection is made. Plain http
			// gets no TLS settings.
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			if (con instanceof HttpsURLConnection) {
				((HttpsURLConnection) con).setSSLSocketFactory(TrustStoreUtil.getTrustAllContext().getSocketFactory());
				((HttpsURLConnection) con).setHostnameVerifier((host, session) -> true);
			}
		} else {
			con = ADSURLConnection.openADSURLConnection(url, TIMEOUT, "GET"); // NO I18N
		}
		try {
			// Any HTTP status counts as answering, even 500. Only a connection or TLS failure
			// throws.
			con.getResponseCode();
			if (trustAll && con instanceof HttpsURLConnection) {
				// The chain is stored only after the request got an answer, and it is read again
				// over a second connection.
				TrustStoreUtil.trustProductURL(url);
			}
			return true;
		} finally {
			// Runs whether the request succeeded or threw.
			con.disconnect();
		}
	}

	private static Criteria criteria(Long productId) {
		return new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), productId, QueryConstants.EQUAL); // NO I18N
	}
}
