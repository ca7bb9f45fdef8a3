/*
 * Stores webhook templates in the template table and their name/value params and headers in two
 * child tables, all keyed by WEBHOOK_ID. WebhookTemplate.setRow maps the template fields onto its
 * row. Params and headers are always inserted as new rows, so an update deletes every child row of
 * the template and inserts the given ones. Each public method catches every exception, logs it,
 * and reports failure through its return value or result instead of throwing.
 */
package com.calvodex.ads.fw.webhook;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores, changes and removes webhook templates with their params and headers.
 */
public class WebhookUtil implements WebhookConstants {

    protected static final Logger LOGGER = Logger.getLogger("ADSLogger");

    /** Stores a new template from details (all keys of WebhookTemplate); result gets its ID, or eSTATUS on failure. */
    public static void saveWebhookTemplate(JSONObject details, JSONObject result) {
        try {
            long now = System.currentTimeMillis();
            // Both timestamps share one value on creation; an update keeps CREATED_ON and
            // refreshes only LAST_MODIFIED.
            details.put(CREATED_ON, now);
            details.put(LAST_MODIFIED, now);
            Row row = new Row(WEBHOOK_TEMPLATE_TABLE);
            new WebhookTemplate(details).setRow(row);
            DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
            dataObj.addRow(row);
            CommonUtil.getPersistence().add(dataObj);
            // The id for the child rows is read from the row after it has been added.
            Long webhookId = (Long) row.get(WEBHOOK_ID);
            // The child rows go in a second, separate add after the template; if that add fails,
            // the template stays stored and result gets eSTATUS with no ID.
            addParamsAndHeaders(webhookId, details);
            result.put("ID", webhookId);
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "", ex);
            result.put("eSTATUS", "ads.incident_workflow.error_occured"); // NO I18N
        }
    }

    /** Changes the template of details' ID; its params and headers are replaced by the given ones. */
    public static boolean updateWebhookTemplate(JSONObject details) {
        try {
            Long webhookId = details.getLong("ID");
            // If no template has this id, row is null; the exception from row.get is caught, and
            // the method returns false.
            DataObject dataObj = CommonUtil.getPersistence().get(WEBHOOK_TEMPLATE_TABLE, criteria(WEBHOOK_TEMPLATE_TABLE, webhookId));
            Row row = dataObj.getRow(WEBHOOK_TEMPLATE_TABLE);
            // The stored owner and creation time overwrite any values the caller put in details,
            // so setRow keeps them unchanged.
            details.put(USER_ID, row.get(USER_ID));
            details.put(CREATED_ON, row.get(CREATED_ON));
            details.put(LAST_MODIFIED, System.currentTimeMillis());
            new WebhookTemplate(details).setRow(row);
            dataObj.updateRow(row);
            CommonUtil.getPersistence().update(dataObj);
            // Runs after the template update, so PARAMS and HEADERS must hold the complete new
            // sets; an empty array leaves the template with none.
            deleteParamsAndHeaders(webhookId);
            addParamsAndHeaders(webhookId, details);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "", ex);
            return false;
        }
    }

    /** Removes the template with its params and headers. */
    public static boolean deleteWebhookTemplate(Long webhookId) {
        try {
            // Child rows are removed before the template row they refer to.
            deleteParamsAndHeaders(webhookId);
            CommonUtil.getPersistence().delete(criteria(WEBHOOK_TEMPLATE_TABLE, webhookId));
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "", ex);
            return false;
        }
    }

    private static Criteria criteria(String table, Long webhookId) {
        return new Criteria(Column.getColumn(table, WEBHOOK_ID), webhookId, QueryConstants.EQUAL);
    }

    private static void deleteParamsAndHeaders(Long webhookId) throws Exception {
        CommonUtil.getPersistence().delete(criteria(WEBHOOK_PARAMS_TABLE, webhookId));
        CommonUtil.getPersistence().delete(criteria(WEBHOOK_HEADERS_TABLE, webhookId));
    }

    /** Stores details' PARAMS and HEADERS ([{NAME,VALUE}]) for the template. */
    private static void addParamsAndHeaders(Long webhookId, JSONObject details) throws Exception {
        DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
        addRows(dataObj, WEBHOOK_PARAMS_TABLE, details.getJSONArray("PARAMS"), webhookId); // NO I18N
        addRows(dataObj, WEBHOOK_HEADERS_TABLE, details.getJSONArray("HEADERS"), webhookId); // NO I18N
        CommonUtil.getPersistence().add(dataObj);
    }

    private static void addRows(DataObject dataObj, String table, JSONArray items, Long webhookId) throws Exception {
        // Every item must have string NAME and VALUE keys; getString throws otherwise, and none of
        // the rows are added.
        for (int i = 0; i < items.length(); i++) {
            Row row = new Row(table);
            row.set(WEBHOOK_ID, webhookId);
            row.set(NAME, items.getJSONObject(i).getString(NAME));
            row.set(VALUE, items.getJSONObject(i).getString(VALUE));
            dataObj.addRow(row);
        }
    }
}
