package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table rows as JSON, and JSON product settings in display order.
 */
public class JSONUtil {

	/**
	 * The rows of the table matching the criteria (all rows when null), one object per row keyed by
	 * column name; null values are left out.
	 */
	public static JSONArray getTableDataAsJSON(String tableName, Criteria criteria) throws Exception {
		JSONArray result = new JSONArray();
		// A null criteria reads the whole table.
		Iterator<Row> rows = CommonUtil.getPersistence().get(tableName, criteria).getRows(tableName);
		while (rows.hasNext()) {
			// JSONObject(Map) skips null values, so a null column is absent from its object
			// instead of being JSON null.
			result.put(new JSONObject(rows.next().getValues()));
		}
		return result;
	}

	/**
	 * The values of the keyed settings, sorted by PRODUCT_NAME.
	 */
	public static JSONArray sortJSONArray(JSONObject json) {
		List<JSONObject> list = new ArrayList<>();
		for (String key : json.keySet()) {
			list.add(json.getJSONObject(key));
		}
		// A missing PRODUCT_NAME sorts as "", so first. The comparison is case-sensitive, and the
		// keys of json are dropped.
		list.sort(Comparator.comparing(o -> o.optString("PRODUCT_NAME"))); // NO I18N
		return new JSONArray(list);
	}
}
