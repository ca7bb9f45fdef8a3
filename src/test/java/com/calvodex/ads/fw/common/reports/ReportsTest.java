/*
 * Loads report definitions by id through the Reports constructors and checks what each exposes.
 * These are type and criteria for a normal report, display name and view for a summary, and child
 * ids and names for a multi report. Report 4 supplies row and column fields for a matrix view and
 * none for a top-least view.
 */
package com.calvodex.ads.fw.common.reports;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Report definitions of the seed reports 1-4. */
public class ReportsTest {

    @Test
    public void normalReportHasItsTableFieldsByPriority() throws Exception {
        Reports report = new Reports(1L);
        assertEquals("normal", report.getReportType());
        assertEquals("LOGON", report.getJsonCriteria().getString("EVENT_TYPE"));
        assertArrayEquals(new String[]{"USER_NAME", "EVENT_TIME", "DOMAIN_NAME"}, report.getRowFieldsAsString());
    }

    @Test
    public void summaryReportTakesItsFirstView() throws Exception {
        Reports report = new Reports(2L);
        assertEquals("LOGON_SUMMARY", report.getDisplayName());
        assertEquals(Long.valueOf(21), report.getViewTabId());
        assertEquals("SUMMARY", report.getViewType());
        assertArrayEquals(new String[]{"USER_NAME", "DOMAIN_NAME"}, report.getRowFieldsAsString());
    }

    @Test
    public void multiReportListsItsReports() throws Exception {
        Reports report = new Reports(3L);
        assertEquals(Arrays.asList(1L, 2L), report.getMultiReportIds());
        assertEquals(Arrays.asList("Logons", "Summary"), report.getMultiReportDisplayNames());
    }

    @Test
    public void matrixViewHasRowAndColumnFields() throws Exception {
        // The long argument picks a view by its id, while the String constructor further down
        // picks one by view type name.
        Reports report = new Reports(4L, 41L);
        assertEquals("MATRIX", report.getViewType());
        // A report without criteria gives an empty JSON object rather than null.
        assertEquals("a report with no criteria", 0, report.getJsonCriteria().length());
        assertArrayEquals(new String[]{"USER_NAME"}, report.getRowFieldsAsString());
        // getColumnFields maps each column field to its values; the first key is taken as the only
        // column.
        ReportsFieldInfo column = report.getColumnFields().keys().iterator().next();
        assertEquals("EVENT_TYPE", column.getFieldKey());
        assertEquals(Arrays.asList("LOGON", "LOGOFF"), report.getColumnFields().get(column));
    }

    @Test
    public void topLeastViewAggregatesWithoutFields() throws Exception {
        Reports report = new Reports(4L, "TOPLEAST");
        assertTrue(report.isAggregation());
        // The aggregating view gives null, not an empty array, for its row fields.
        assertNull(report.getRowFields());
    }
}
