/*
 * Contract for listing favourite report details a page at a time from an offset, and for acting
 * after a report is added.
 */
package com.calvodex.ads.fw.reports.favourites;

import org.json.JSONArray;

public interface MyFavReports {

    public JSONArray getReportDetails(int offset) throws Exception;

    public void postAddReport(Long reportId) throws Exception;
}
