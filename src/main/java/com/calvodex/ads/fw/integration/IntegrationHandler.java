package com.calvodex.ads.fw.integration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product visibility, DB synchronization and promotion texts of the suite's products.
 */
public class IntegrationHandler {

	/**
	 * Shows (true) or hides the product on the dashboard (ADSProducts.IS_ENABLED).
	 */
	public static void updateProductStatus(Long productId, boolean isEnabled) throws Exception {
		DataObject dO = CommonUtil.getPersistence().get("ADSProducts", new Criteria(Column.getColumn("ADSProducts", "PRODUCT_ID"), productId, QueryConstants.EQUAL)); // NO I18N
		Row row = dO.getRow("ADSProducts"); // NO I18N
		row.set("IS_ENABLED", isEnabled); // NO I18N
		// updateRow marks the row changed in the DataObject; the update below is what writes it to
		// the database.
		dO.updateRow(row);
		CommonUtil.getPersistence().update(dO);
	}

	/**
	 * Sends the pending DB-sync entries to every integrated product: one
	 * {PRODUCT_ID, PRODUCT_NAME, IS_SYNCHRONIZED} per product.
	 */
	public static JSONArray synchronizeNow(HttpServletRequest request) {
		JSONArray result = new JSONArray();
		JSONObject products = JumpToHandler.getProductSettingsWOPC();
		for (String key : products.keySet()) {
			JSONObject product = products.getJSONObject(key);
			// Only the presence of the IS_INTEGRATED key is tested; its value is not read.
			if (product.has("IS_INTEGRATED")) { // NO I18N
				Long productId = product.getLong("PRODUCT_ID"); // NO I18N
				JSONObject entry = new JSONObject().put("PRODUCT_ID", productId).put("PRODUCT_NAME", product.get("PRODUCT_NAME")); // NO I18N
				// IS_SYNCHRONIZED is the value publishExistingData returns for this product.
				result.put(entry.put("IS_SYNCHRONIZED", DBSyncModulesContainer.publishExistingData(productId))); // NO I18N
			}
		}
		return result;
	}

	/**
	 * {"DESCRIPTION": the product's description from the bundle}, shown for a product not yet integrated.
	 */
	public static JSONObject getProductsPromotionalDetails(ADSResourceBundle rb, Long productId) {
		// The bundle key ends in the numeric id, e.g. product 5 reads
		// ads.admin.integration_settings.promotion.5.
		return new JSONObject().put("DESCRIPTION", rb.getString("ads.admin.integration_settings.promotion." + productId)); // NO I18N
	}
}
