package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.ssl.HostVerifier;
import com.calvodex.ads.fw.version.VersionManager;

import org.json.JSONObject;

/**
 * Checks of the settings given for a product of the suite.
 */
public class IntegrationUtil {

	/**
	 * True when the product at these settings is the product of PRODUCT_ID with a compatible
	 * build; throws the version error object otherwise.
	 */
	public static boolean isIntegratedProduct(JSONObject settings) throws Exception {
		// The URL has no path: it is the product's base URL with its context.
		return VersionManager.isVersionCompatible(settings.getLong("PRODUCT_ID"), CommonUtil.constructURL(settings)); // NO I18N
	}

	/**
	 * True when HOST (over HTTPS, the name save stores: its certificate's) and PORT are those stored
	 * for the integrated product of PRODUCT_ID.
	 */
	public static boolean validateProductSettings(JSONObject settings) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), settings.getLong("PRODUCT_ID"), QueryConstants.EQUAL); // NO I18N
		Row row = CommonUtil.getPersistence().get("ADSProductDetails", criteria).getRow("ADSProductDetails"); // NO I18N
		// Over HTTPS the host compared is the name HostVerifier returns, which can differ from the
		// HOST given. A missing CONTEXT is passed as "".
		String host = HostVerifier.getValidHostName(settings.optString("PROTOCOL"), settings.getString("HOST"), settings.getInt("PORT"), settings.optString("CONTEXT")); // NO I18N
		// No stored row gives false, but the host is resolved first. The host comparison ignores
		// case. The stored PORT must equal the Integer from the settings.
		return row != null && host.equalsIgnoreCase((String) row.get("HOST")) && row.get("PORT").equals(settings.getInt("PORT")); // NO I18N
	}
}
