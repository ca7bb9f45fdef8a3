/*
 * Extends the loaded report settings with the fields a caller needs to fetch report data: parsed
 * JSON criteria, row and column field lists, an aggregation flag and paging indexes. After the
 * base constructor runs, init parses the criteria and picks one setup method, by view type when
 * one is known and otherwise by report type. The setup methods fill rowFields, columnFields or the
 * multi-report lists from FieldsUtil, ViewsUtil or the mapping table; which of these stay null
 * depends on the branch taken.
 */
package com.calvodex.ads.fw.common.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.reports.util.FieldsUtil;
import com.calvodex.ads.fw.common.reports.util.ViewsUtil;
import com.calvodex.ads.fw.common.util.SingleKeyMultiValHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Reports extends BaseReports {
    
    protected JSONObject jsonCriteria;
    
    /**
     * Paging and aggregation settings are set only by callers; unset, they stay 0 or false, except
     * where a setup method sets isAggregation.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    private boolean isAggregation = false;
    private int aggregationLimit;
    private boolean isWindows = false;
    
    /**
     * Filled only by matrixView or setColumnFields; null for every other report or view type.
     */
    private SingleKeyMultiValHolder<ReportsFieldInfo, String> columnFields = null;
    protected List<ReportsFieldInfo> rowFields = null;
    
    protected List<Long> multiReportIds = null;
    protected List<String> multiReportDisplayNames = null;
    
    public Reports(Long reportId) throws Exception
    {
        super(reportId);
        // Runs after the base constructor, so criteria, viewType and reportType are already loaded
        // here.
        init();
    }
    
    public Reports(Long reportId, Long viewTabId) throws Exception
    {
        super(reportId, viewTabId);
        init();
    }
    
    public Reports(Long reportId, String viewType) throws Exception
    {
        super(reportId, viewType);
        init();
    }
    
    private void init() throws Exception
    {
        try
        {
            // Criteria that is null or not valid JSON becomes an empty object instead of failing
            // construction.
            jsonCriteria = criteria == null ? new JSONObject() : new JSONObject(criteria);
        }
        catch (JSONException e)
        {
            jsonCriteria = new JSONObject();
        }
        
        // A view type, either passed in or looked up from viewTabId, takes precedence over the
        // report type; a value outside the three cases leaves rowFields and columnFields null.
        if(viewType != null){
            switch (viewType) {
                case "MATRIX":
                    matrixView();
                    break;
                case "SUMMARY":
                    summaryView();
                    break;
                case "TOPLEAST":
                    topLeastView();
                    break;
            }
        } else {
            // reportType must be non-null here, because a switch on a null String throws
            // NullPointerException; unmatched values set up nothing.
            switch (reportType) {
                case "normal":
                    normalReport();
                    break;
                case "summary":
                    summaryReport();
                    break;
                case "multi":
                    multiReport();
                    break;
            }
        }
        
    }

    public JSONObject getJsonCriteria() {
        return jsonCriteria;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public boolean isAggregation() {
        return isAggregation;
    }

    public void setAggregation(boolean aggregation) {
        isAggregation = aggregation;
    }

    public int getAggregationLimit() {
        return aggregationLimit;
    }

    public void setAggregationLimit(int aggregationLimit) {
        this.aggregationLimit = aggregationLimit;
    }

    public boolean isWindows() {
        return isWindows;
    }

    public void setWindows(boolean windows) {
        isWindows = windows;
    }

    public SingleKeyMultiValHolder<ReportsFieldInfo, String> getColumnFields() {
        return columnFields;
    }

    public void setColumnFields(SingleKeyMultiValHolder<ReportsFieldInfo, String> columnFields) {
        this.columnFields = columnFields;
    }

    public List<ReportsFieldInfo> getRowFields() {
        return rowFields;
    }

    public void setRowFields(List<ReportsFieldInfo> rowFields) {
        this.rowFields = rowFields;
    }
    
    public String[] getRowFieldsAsString(){
        // Keeps list order, e.g. fields with keys a and b give [a, b]; throws NullPointerException
        // when neither a setup method nor the setter filled rowFields, as after multiReport or
        // topLeastView.
        String[] fields = new String[rowFields.size()];
        for(int i = 0 ; i < rowFields.size() ; i++){
            ReportsFieldInfo fieldInfo = rowFields.get(i);
            fields[i] = fieldInfo.getFieldKey();
        }
        return fields;
    }

    public List<Long> getMultiReportIds() {
        return multiReportIds;
    }

    public List<String> getMultiReportDisplayNames() {
        return multiReportDisplayNames;
    }
    
    protected void normalReport() throws Exception
    {
        rowFields = FieldsUtil.getTableFields(reportId);
    }
    
    protected void summaryReport() throws Exception
    {
        this.isAggregation = true;
        // Uses the first view tab of the report, then sets viewType from it; this does not rerun
        // the view switch in init, since dispatch has already happened.
        this.viewTabId = ViewsUtil.getViewTabs(reportId).getJSONObject(0).getLong("ID");
        this.viewType = (String) ViewsUtil.getViewTypeDetails(viewTabId, ReportsConstants.VIEW_TYPE);
        this.rowFields = FieldsUtil.getRowFields(viewTabId);
    }
    
    protected void multiReport() throws Exception
    {
        DataObject dobj = DBHandler.getPersistenceObject().get(ReportsConstants.MULTIREPORT_MAPPING, new Criteria(Column.getColumn(ReportsConstants.MULTIREPORT_MAPPING, ReportsConstants.REPORT_ID), reportId, QueryConstants.EQUAL));
        
        Iterator<?> it = dobj.getRows(ReportsConstants.MULTIREPORT_MAPPING);
        
        // The two lists are built in step, so index i of multiReportIds pairs with index i of
        // multiReportDisplayNames; with no mapping rows both stay empty rather than null.
        multiReportIds = new ArrayList<>();
        multiReportDisplayNames = new ArrayList<>();
        
        while(it.hasNext()){
            Row row = (Row) it.next();
            multiReportIds.add((Long) row.get(ReportsConstants.REFERENCE_REPORT_ID));
            multiReportDisplayNames.add((String) row.get(ReportsConstants.DISPLAY_NAME));
        }
        
    }
   
    protected void matrixView() throws Exception
    {
        this.isAggregation = true;
        this.rowFields = FieldsUtil.getRowFields(viewTabId);
        this.columnFields = FieldsUtil.getColumnFields(viewTabId);
    }
    
    protected void summaryView() throws Exception
    {
        this.isAggregation = true;
        this.rowFields = FieldsUtil.getRowFields(viewTabId);
    }
    
    protected void topLeastView() throws Exception
    {
        // Only flags aggregation; rowFields and columnFields stay null for this view.
        this.isAggregation = true;
    }
    
}
