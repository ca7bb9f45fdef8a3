/*
 * Checks whether an integrated product runs a build this installation supports. The base URL comes
 * from the product's ADSProductDetails row. The GET_PRODUCT_VERSION API path from ADSProductAPIs
 * is appended to it, and RestAPI fetches the version JSON. The product name and build number in
 * that JSON are compared with the stored product name and the ADSProductVersions build range.
 * Failures surface as exceptions whose message is an error object text from
 * VersionManagerErrorHandler.
 */
package com.calvodex.ads.fw.version;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.api.RestAPIErrorHandlerImpl;
import com.calvodex.ads.fw.api.RestAPIUtil;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class VersionManager {
    private static Logger out = Logger.getLogger("ADSLogger");


    /**
     * Builds the base URL from stored product details and delegates. The catch only rethrows, so
     * every failure reaches the caller unchanged.
     */
    public static boolean isVersionCompatible(Long productId) throws Exception
    {
        try
        {

            StringBuilder url = VersionManager.getAPIURL(productId);
            return VersionManager.isVersionCompatible(productId, url);
        }
        catch(Exception e)
        {
        throw e;
        }
    }

    /**
     * The url must hold only the base address, because getProductVersion appends the API path to
     * this same builder. Reusing one builder for a second call would append the path twice.
     */
    public static boolean isVersionCompatible(Long productId ,StringBuilder url) throws Exception
    {
        try
        {
            JSONObject versionDetails = getProductVersion(productId, url);
            out.log(Level.INFO,"Inside the isVersionCompatible(Long productId,StringBuilder url) method. Version Details are " +versionDetails);
            // A null response JSON is reported with error code 00000300.
            if(versionDetails == null)
            {
                throw  new Exception(VersionManagerErrorHandler.getErrorObject("00000300").toString());
            }
            String productName = versionDetails.getString("PRODUCT_NAME");
            Long buildNo = versionDetails.getLong("BUILD_NUMBER");
            Criteria c = new Criteria(Column.getColumn("ADSProductVersions","PRODUCT_ID"),productId,QueryConstants.EQUAL);
            DataObject dO = CommonUtil.getPersistence().get("ADSProductVersions", c);
            Row apiRow = dO.getRow("ADSProductVersions");
            Long minBuild = (Long) apiRow.get("MIN_BUILD_NUMBER");
            Long maxBuild = (Long) apiRow.get("MAX_BUILD_NUMBER");
            String integratedProduct = CommonUtil.getProductName(String.valueOf(productId));
            // The name comparison ignores case. A mismatch raises 00000400, the same code
            // getProductVersion uses when an error mentions servlet/GetProductVersion.
            if(!integratedProduct.equalsIgnoreCase(productName))
            {
                throw new Exception(VersionManagerErrorHandler.getErrorObject("00000400").toString());
            }
            // Example: with MIN_BUILD_NUMBER 5000, a reported build 4990 throws 00000100, while
            // build 5100 with MAX_BUILD_NUMBER -1 returns true in the first branch.
            if(buildNo < minBuild)
            {
                throw new Exception(VersionManagerErrorHandler.getErrorObject("00000100").toString());
            }
            // A maximum of -1 means there is no upper bound. A build above a set maximum reaches
            // the else branch, which logs it and also returns true.
            if((maxBuild == -1)||(buildNo<=maxBuild)){
                return true;
            }
            else{
                out.log(Level.INFO,"BuildNo exceeds the max build number buildNo : "+buildNo+" MaxbuildNo : "+maxBuild);
                return true;
            }
        }
        catch(Exception e)
        {
        throw e;
        }
    }

    public static JSONObject getProductVersion(Long productId) throws Exception
    {
        try
        {
            StringBuilder url = VersionManager.getAPIURL(productId);
            return getProductVersion(productId, url);
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    public static JSONObject getProductVersion(Long productId, StringBuilder url) throws Exception
    {
        try
        {
            // The API id found for GET_PRODUCT_VERSION is used both to look up the stored path and
            // to run the RestAPI call.
            Long apiId = RestAPIUtil.getAPIId(productId, "GET_PRODUCT_VERSION");
            Criteria c = new Criteria(Column.getColumn("ADSProductAPIs","API_ID"),apiId,QueryConstants.EQUAL);
            DataObject dO = CommonUtil.getPersistence().get("ADSProductAPIs", c);
            Row row = dO.getRow("ADSProductAPIs");
            // Mutates the caller's builder: API_URL is appended directly after the base URL, with
            // no separator added here.
            url.append(row.get("API_URL"));
            RestAPI restApi = new RestAPI();
            restApi.execute(apiId, url, new Properties());
            return restApi.getResponseJSON();
        }
        catch(Exception e)
        {
            // Every failure in the try is rethrown as a new exception. The exact message 00000011
            // maps to RestAPIErrorHandlerImpl properties for that code. A message containing
            // servlet/GetProductVersion maps to 00000400. Anything else, including a null message
            // (valueOf yields the text null), maps to 00000300.
            if("00000011".equals(e.getMessage())){
                throw  new Exception(new RestAPIErrorHandlerImpl().getErrorProperties("00000011").toString());
            }
            else if(String.valueOf(e.getMessage()).contains("servlet/GetProductVersion"))
            {
                throw new Exception(VersionManagerErrorHandler.getErrorObject("00000400").toString());
            }
            else{

                throw new Exception(VersionManagerErrorHandler.getErrorObject("00000300").toString());
            }
        }
    }

    private static StringBuilder getAPIURL(Long productId){
        StringBuilder url = new StringBuilder();
        try{
            Criteria c = new Criteria(Column.getColumn("ADSProductDetails", "PRODUCT_ID"), productId, QueryConstants.EQUAL);
            DataObject dO = CommonUtil.getPersistence().get("ADSProductDetails", c);
            if (!dO.isEmpty())
            {
                Row row = dO.getRow("ADSProductDetails");
                url.append(row.get("PROTOCOL"));
                url.append("://");
                url.append(row.get("HOST"));
                url.append(":");
                url.append(row.get("PORT"));
                if (row.get("CONTEXT") != null){
                    url.append("/");
                    url.append(row.get("CONTEXT"));
                }
            }
        }
        catch(Exception e){
            out.log(Level.INFO, " ", e);
        }
        return url;
    }
}
