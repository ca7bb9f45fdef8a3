package com.calvodex.ads.fw.dbsync;

import com.calvodex.ads.fw.util.JSONUtil;

import org.json.JSONObject;

/**
 * The DB-sync log (ADSDBSyncLog): the changes of this product to send to the integrated products.
 */
public class DBSyncLogHandler {

    /** The highest EVENT_INDEX of the log; 0 when it is empty. */
    public static Long getLatestIndex() throws Exception {
        long latest = 0;
        for (Object entry : JSONUtil.getTableDataAsJSON("ADSDBSyncLog", null)) {
            // Reads the whole log to find the maximum. Starting from 0 keeps the result at least
            // 0.
            latest = Math.max(latest, ((JSONObject) entry).getLong("EVENT_INDEX"));
        }
        return latest;
    }
}
