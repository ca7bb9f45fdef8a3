/*
 * Loads one report's stored settings by its ID during construction and exposes them through
 * getters, adding a time range and time zone that callers set. Each constructor stores its IDs
 * first and then calls init, which reads the report row, resolves the report type through
 * ReportsUtil and, when a view tab ID was given, the view type through ViewsUtil. Subclasses build
 * on the protected fields that init fills.
 */
package com.calvodex.ads.fw.common.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.reports.util.ReportsUtil;
import com.calvodex.ads.fw.common.reports.util.ViewsUtil;

import java.util.TimeZone;

public class BaseReports {
    
    /**
     * Primitive longs default to 0, so getTimeInterval returns 0 until both are set; the Long
     * setters unbox, so passing null throws NullPointerException.
     */
    private long startTime;
    private long endTime;
    private TimeZone timeZone;
    
    protected Long reportId;
    protected Long viewTabId;
    
    protected Long reportTypeId = null;
    protected Long viewTypeId = null;
    protected String reportType = null;
    protected String viewType = null;
    protected String reportName = null;
    protected String displayName = null;
    protected boolean isPredefined = true;
    protected boolean isVisible = true;
    protected String criteria = null;
    
    public BaseReports(Long reportId) throws DataAccessException
    {
        this.reportId = reportId;
        init();
    }
    
    public BaseReports(Long reportId, String viewType) throws DataAccessException
    {
        this.reportId = reportId;
        this.viewType = viewType;
        init();
    }
    
    /**
     * Only this constructor sets viewTabId, so only it makes init replace viewType with the type
     * looked up for the tab.
     */
    public BaseReports(Long reportId, Long viewTabId) throws DataAccessException
    {
        this.reportId = reportId;
        this.viewTabId = viewTabId;
        init();
    }
    
    private void init() throws DataAccessException
    {
        // Reads the rows of the reports table whose REPORT_ID equals reportId; only the first row
        // is used.
        DataObject dobj = DBHandler.getPersistenceObject().get(ReportsConstants.REPORTS, new Criteria(Column.getColumn(ReportsConstants.REPORTS, ReportsConstants.REPORT_ID), reportId, QueryConstants.EQUAL));
        Row row = dobj.getFirstRow(ReportsConstants.REPORTS);
        
        reportName = (String) row.get(ReportsConstants.REPORT_NAME);
        displayName = (String) row.get(ReportsConstants.DISPLAY_NAME);
        
        // With this fallback getDisplayName returns the internal report name whenever no display
        // name is stored, so it is non-null whenever REPORT_NAME is.
        if(displayName == null){
            displayName = reportName;
        }
        
        criteria = (String) row.get(ReportsConstants.CRITERIA);
        // The stored flags replace the true field defaults; the casts unbox, so a null flag in the
        // row throws NullPointerException.
        isVisible = (Boolean) row.get(ReportsConstants.IS_VISIBLE);
        isPredefined = (Boolean) row.get(ReportsConstants.IS_PREDEFINED);
        reportTypeId = (Long) row.get(ReportsConstants.REPORT_TYPE_ID);
        
        reportType = (String) ReportsUtil.getReportTypeDetails(reportId, ReportsConstants.REPORT_TYPE);
        
        if(viewTabId != null){
            Row viewTypeDetails = (Row) ViewsUtil.getViewTypeDetails(viewTabId, null);
            viewTypeId = (Long) viewTypeDetails.get(ReportsConstants.VIEW_TYPE_ID);
            viewType = (String) viewTypeDetails.get(ReportsConstants.VIEW_TYPE);
        }
        
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getTimeInterval() { 
        // Result is in whatever units both values were set in, e.g. start 1000 and end 4000 give
        // 3000.
        return (endTime - startTime);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getReportName() {
        return reportName;
    }

    public Long getReportTypeId() {
        return reportTypeId;
    }

    public Long getViewTypeId() {
        return viewTypeId;
    }
    
    public String getReportType() {
        return reportType;
    }

    public String getViewType() {
        return viewType;
    }

    public String getCriteria() {
        return criteria;
    }

    public boolean isPredefined() {
        return isPredefined;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public Long getReportId() {
        return reportId;
    }

    public Long getViewTabId() {
        return viewTabId;
    }
    
}
