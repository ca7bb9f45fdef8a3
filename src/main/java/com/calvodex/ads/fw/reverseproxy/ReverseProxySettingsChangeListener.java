/*
 * Keeps reverse proxy routing in step with integration settings. After an update or removal, it
 * looks up the rows of the product config table whose PRODUCT_ID matches the settings, then passes
 * each row's config id and context to ReverseProxyProvider.
 */
package com.calvodex.ads.fw.reverseproxy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.integration.IntegrationSettingsChangeListener;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Approves every change, then points the context of the changed product at its new URL (or drops
 * the context) in each reverse proxy config that serves the product.
 */
public class ReverseProxySettingsChangeListener implements IntegrationSettingsChangeListener, ReverseProxyConstants {

    public boolean preUpdate(JSONObject settings) {
        return true;
    }

    public boolean preRemove(JSONObject settings) {
        return true;
    }

    public void postUpdate(JSONObject settings) throws Exception {
        Iterator<Row> rows = getConfigRows(settings);
        while (rows.hasNext()) {
            Row row = rows.next();
            // String.valueOf turns a null config id into "null" rather than throwing. The cast
            // needs CONTEXT to hold a String.
            ReverseProxyProvider.updateProductContext(String.valueOf(row.get(CONFIG_ID)), (String) row.get(CONTEXT), settings);
        }
    }

    public void postRemove(JSONObject settings) throws Exception {
        Iterator<Row> rows = getConfigRows(settings);
        while (rows.hasNext()) {
            Row row = rows.next();
            // Unlike the update path, the settings object is not passed on, only the config id and
            // context.
            ReverseProxyProvider.removeProductContext(String.valueOf(row.get(CONFIG_ID)), (String) row.get(CONTEXT));
        }
    }

    private static Iterator<Row> getConfigRows(JSONObject settings) throws Exception {
        // getLong throws a JSONException when PRODUCT_ID is missing or not numeric, before any
        // query runs.
        Criteria criteria = new Criteria(Column.getColumn(PRODUCT_CONFIG_TABLENAME, PRODUCT_ID), settings.getLong(PRODUCT_ID), QueryConstants.EQUAL);
        // When the product has no proxy config, the iterator is empty and the post hooks change
        // nothing.
        return CommonUtil.getPersistence().get(PRODUCT_CONFIG_TABLENAME, criteria).getRows(PRODUCT_CONFIG_TABLENAME);
    }
}
