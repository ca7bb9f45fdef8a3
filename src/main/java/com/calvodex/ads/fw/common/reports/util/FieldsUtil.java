/*
 * Turns report and view definitions into field lists. Each row of a link table (REPORTS_VS_FIELDS,
 * REPORTS_VIEWS_ROWS or REPORTS_VIEWS_COLUMNS) carries a FIELD_ID, which getField resolves to the
 * NAME of its ADSFields row. Every read goes through ReportsUtil.getRows, so results keep its
 * PRIORITY order.
 */
package com.calvodex.ads.fw.common.reports.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.reports.ReportsConstants;
import com.calvodex.ads.fw.common.reports.ReportsFieldInfo;
import com.calvodex.ads.fw.common.util.SingleKeyMultiValHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fields of reports and their views, by PRIORITY.
 */
public class FieldsUtil implements ReportsConstants {

    private static final String FIELDS = "ADSFields"; // NO I18N
    private static final String FIELD_ID = "FIELD_ID"; // NO I18N

    /** The fields of a report's table. */
    public static List<ReportsFieldInfo> getTableFields(Long reportId) throws DataAccessException {
        return getFields(REPORTS_VS_FIELDS, REPORT_ID, reportId);
    }

    /** The row fields of a view. */
    public static List<ReportsFieldInfo> getRowFields(Long viewTabId) throws DataAccessException {
        return getFields(REPORTS_VIEWS_ROWS, VIEW_ID, viewTabId);
    }

    /** Each column field of a view with its column values. */
    public static SingleKeyMultiValHolder<ReportsFieldInfo, String> getColumnFields(Long viewTabId) throws DataAccessException {
        // Keys keep first-put order, so columns come out by PRIORITY and each column's values by
        // theirs. A column with no value rows never becomes a key. ReportsFieldInfo has no equals
        // or hashCode, so two columns of the same field stay separate keys.
        SingleKeyMultiValHolder<ReportsFieldInfo, String> holder = new SingleKeyMultiValHolder<>();
        for (Row column : ReportsUtil.getRows(REPORTS_VIEWS_COLUMNS, VIEW_ID, viewTabId)) {
            ReportsFieldInfo field = getField(column);
            for (Row value : ReportsUtil.getRows(REPORTS_VIEWS_COLUMN_VALUES, COLUMN_ID, column.get(COLUMN_ID))) {
                holder.put(field, (String) value.get(COLUMN_VALUE_NAME));
            }
        }
        return holder;
    }

    private static List<ReportsFieldInfo> getFields(String table, String column, Long id) throws DataAccessException {
        List<ReportsFieldInfo> fields = new ArrayList<>();
        for (Row row : ReportsUtil.getRows(table, column, id)) {
            fields.add(getField(row));
        }
        return fields;
    }

    private static ReportsFieldInfo getField(Row row) throws DataAccessException {
        // get(0) throws IndexOutOfBoundsException when no ADSFields row has that FIELD_ID.
        return new ReportsFieldInfo((String) ReportsUtil.getRows(FIELDS, FIELD_ID, row.get(FIELD_ID)).get(0).get("NAME")); // NO I18N
    }
}
