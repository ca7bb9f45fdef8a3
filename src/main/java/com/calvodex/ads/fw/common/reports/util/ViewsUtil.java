package com.calvodex.ads.fw.common.reports.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.reports.ReportsConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the view tabs of reports.
 */
public class ViewsUtil implements ReportsConstants {

    /** The report's views by PRIORITY, as {"ID":viewId,"VIEW_NAME":..}. */
    public static JSONArray getViewTabs(Long reportId) throws DataAccessException {
        JSONArray tabs = new JSONArray();
        for (Row row : ReportsUtil.getRows(REPORTS_VIEWS, REPORT_ID, reportId)) {
            // The id goes out under "ID", not VIEW_ID. JSONObject.put drops a key whose value is
            // null, so a view with no VIEW_NAME lacks that key.
            tabs.put(new JSONObject().put("ID", row.get(VIEW_ID)).put(VIEW_NAME, row.get(VIEW_NAME))); // NO I18N
        }
        return tabs;
    }

    /** The FwReportsViewsTypes row of the view when column is null, else that column's value. */
    public static Object getViewTypeDetails(Long viewTabId, String column) throws DataAccessException {
        Row view = ReportsUtil.getRows(REPORTS_VIEWS, VIEW_ID, viewTabId).get(0);
        Row type = ReportsUtil.getRows(REPORTS_VIEWS_TYPES, VIEW_TYPE_ID, view.get(VIEW_TYPE_ID)).get(0);
        // Returns a Row or a column value, so callers must cast by whether they passed a column.
        return column == null ? type : type.get(column);
    }
}
