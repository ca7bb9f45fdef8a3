package com.calvodex.ads.fw.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.JSONUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The integrated products' DB-sync subscriptions (ADSDBSyncSubscriptions: the last log index each
 * has received) and the sending of the log entries after it.
 */
public class DBSyncModulesContainer {

    private static Logger out = Logger.getLogger("ADSLogger");

    /** Sets the product's last received index. */
    public static void storeSubscriptionDetails(String productId, String index) throws Exception {
        // Delete then add keeps one row per product. If the add fails after the delete, no row is
        // left and the next publish starts from index 0.
        CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("ADSDBSyncSubscriptions", "PRODUCT_ID"), Long.valueOf(productId), QueryConstants.EQUAL));
        DataObject dO = CommonUtil.getPersistence().constructDataObject();
        Row row = new Row("ADSDBSyncSubscriptions");
        row.set("PRODUCT_ID", Long.valueOf(productId));
        row.set("EVENT_INDEX", Long.valueOf(index));
        dO.addRow(row);
        CommonUtil.getPersistence().add(dO);
    }

    /**
     * Sends the log entries after the product's index (EVENTS, a JSON array of the rows) through its
     * DB_SYNC API and moves the index on. True when the product holds every entry (sent now, or none
     * pending); false when the send failed.
     */
    public static boolean publishExistingData(Long productId) {
        try {
            JSONArray subscription = JSONUtil.getTableDataAsJSON("ADSDBSyncSubscriptions", new Criteria(Column.getColumn("ADSDBSyncSubscriptions", "PRODUCT_ID"), productId, QueryConstants.EQUAL));
            // No subscription row counts as index 0, so every log entry is sent.
            long index = subscription.isEmpty() ? 0 : subscription.getJSONObject(0).getLong("EVENT_INDEX");
            long last = index;
            JSONArray events = new JSONArray();
            for (Object entry : JSONUtil.getTableDataAsJSON("ADSDBSyncLog", null)) {
                long eventIndex = ((JSONObject) entry).getLong("EVENT_INDEX");
                if (eventIndex > index) {
                    events.put(entry);
                    // last is the highest index sent. From index 5 with entries 6, 7 and 9, three
                    // entries go and 9 is stored.
                    last = Math.max(last, eventIndex);
                }
            }
            if (events.isEmpty()) {
                return true;
            }
            Properties params = new Properties();
            params.put("EVENTS", events.toString());
            RestAPI api = new RestAPI();
            api.execute(productId, "DB_SYNC", params);
            // Only a reply of "success" (any case, trimmed by RestAPI) moves the index. Any other
            // reply keeps it, so the same entries are sent again on the next call.
            if (!"success".equalsIgnoreCase(api.getResponseText())) {
                throw new Exception(api.getResponseText());
            }
            // Stored only after the product confirmed. A failure here after a good send leads to
            // those entries being sent again.
            storeSubscriptionDetails(productId.toString(), String.valueOf(last));
            return true;
        } catch (Exception e) {
            // Logged without the stack trace; every failure becomes false.
            out.log(Level.INFO, "DB sync of product " + productId + " failed : " + e.getMessage());
        }
        return false;
    }
}
