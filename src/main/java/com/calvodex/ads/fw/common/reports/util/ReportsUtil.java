/*
 * Reads report definitions through the persistence object that DBHandler holds. getRows is the
 * shared lookup for the reports utilities, and getReportTypeDetails chains two lookups from the
 * report row to its type row.
 */
package com.calvodex.ads.fw.common.reports.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.reports.ReportsConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads report definitions.
 */
public class ReportsUtil implements ReportsConstants {

    /** The column's value of the FwReportsTypes row of the report's REPORT_TYPE_ID. */
    public static Object getReportTypeDetails(Long reportId, String column) throws DataAccessException {
        // get(0) throws IndexOutOfBoundsException for an unknown report id.
        Row report = getRows(REPORTS, REPORT_ID, reportId).get(0);
        return getRows(REPORTS_TYPES, REPORT_TYPE_ID, report.get(REPORT_TYPE_ID)).get(0).get(column);
    }

    /** The rows of table whose column equals value, by PRIORITY. */
    static List<Row> getRows(String table, String column, Object value) throws DataAccessException {
        List<Row> rows = new ArrayList<>();
        DBHandler.getPersistenceObject().get(table, new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL)).getRows(table).forEachRemaining(rows::add);
        // Sorts in memory by PRIORITY ascending, with null priorities last; List.sort is stable,
        // so ties keep fetch order. Priorities 3, null, 1 come out as 1, 3, null.
        rows.sort(Comparator.comparing(r -> (Integer) r.get(PRIORITY), Comparator.nullsLast(Comparator.naturalOrder())));
        return rows;
    }
}
