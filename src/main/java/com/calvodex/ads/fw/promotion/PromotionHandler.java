/*
 * Picks one footer promotion for a user and records what users do with promotions.
 * getFooterPromotion queries a remote Creator report, filtered by product, country and licence
 * state. It skips any promotion the user already has in the ADSPromotionAudit table as viewed or
 * closed. It then downloads the chosen promotion's image into server.home/images. storeImage
 * rewrites IMAGE_URL to the local file name, and getPromotionImage later reads the file back by
 * that name. addPromotionAudit writes the audit rows, and getPromotionAudit totals them per
 * promotion. Every method logs failures at INFO and returns null or an empty object instead of
 * throwing.
 */
package com.calvodex.ads.fw.promotion;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.CreatorAPIHandler;
import com.calvodex.ads.fw.iamapps.util.CountryUtil;
import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.roboupdate.RoboUpdateUtil;
import com.calvodex.ads.fw.common.ssl.ADSURLConnection;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionHandler implements PromotionConstants {

    private static Logger out = Logger.getLogger("ADSLogger");

    public PromotionHandler() {
    }

    /**
     * Returns null when the location has no countryName, when the report has no rows, when every
     * row is already viewed or closed, or when any step throws.
     */
    public static JSONObject getFooterPromotion(Long userId) {

        try {
            JSONObject locationDetails = CountryUtil.getLocationDetails();

            if (locationDetails.has("countryName")) {

                String country = locationDetails.getString("countryName");
                String mailId = RoboUpdateUtil.getEmail();
                String productName = CommonUtil.getProductName();

                // Licence code "R" counts as a customer, and every other code counts as a lead.
                // This choice also selects the view-count column in updateFooterViewCount.
                Boolean isLicensedUser = "R".equals(LicenseManager.getLicenseCode());

                String enabledFor = isLicensedUser?"Customers":"Leads";

                // Country, product name and mail id are placed between double quotes exactly as
                // read, with no escaping.
                String countryCriteria = "COUNTRY==\"" + country + "\"";
                String productNameCriteria = "PRODUCT_NAME==\"" + productName + "\"";
                // With enabledFor "Leads", a row matches when ENABLED_FOR is "ALL", is "Leads", or
                // contains the admin mail id.
                String enabledForCriteria = "(ENABLED_FOR==\"ALL\" || ENABLED_FOR==\"" + enabledFor + "\" || ENABLED_FOR.contains(\"" + mailId + "\"))";

                String creatorCriteria = productNameCriteria + " && " + countryCriteria + " && " + enabledForCriteria;

                JSONObject creatorData = CreatorAPIHandler.getAllData("FOOTER_PROMOTION", "Web_Notification_Report", creatorCriteria);

                // getJSONArray throws when the response lacks Web_Notification. The catch below
                // turns that into a null result.
                JSONArray promotionsArray = creatorData.getJSONArray("Web_Notification");

                if (promotionsArray != null && promotionsArray.length() > 0) {

                    // Both maps are keyed by the promotion id as a string, so the Creator
                    // PROMOTION_ID value is compared as text.
                    JSONObject viewedData = PromotionHandler.getAuditDetails(userId,PromotionConstants.STATUS_VIEWED);
                    JSONObject closedData = PromotionHandler.getAuditDetails(userId,PromotionConstants.STATUS_CLOSED);

                    // First promotion the user has neither viewed nor closed
                    for (int i = 0; i < promotionsArray.length(); i++) {

                        JSONObject promotionData = promotionsArray.getJSONObject(i);

                        if ((!viewedData.has(promotionData.getString("PROMOTION_ID")) && (!closedData.has(promotionData.getString("PROMOTION_ID"))))) {
                            // storeImage edits promotionData in place. If the download fails, the
                            // promotion is still returned, with a null IMAGE_URL.
                            storeImage(promotionData);
                            return promotionData;
                        }

                    }

                }
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in PromotionHandler.getFooterPromotion():" + e.getMessage());
        }

        return null;

    }
    
    /**
     * The id is placed in the criteria without quotes, so it is expected to be numeric. The value
     * "-1" is sent as-is to the customer or lead view-count column. Errors are only logged.
     */
    public static void updateFooterViewCount(String promotionId){
    	 try {
    		 
    		  String criteria = "PROMOTION_ID=="+promotionId;
    		  
    		  Boolean isLicensedUser =  "R".equals(LicenseManager.getLicenseCode());
        	   
        	  String columnName = isLicensedUser?"CUSTOMERS_VIEW_COUNT":"LEADS_VIEW_COUNT";
    		   		   
    		  JSONObject params = new JSONObject();
    		  params.put(columnName,"-1");
    		  
    		  CreatorAPIHandler.updateData("FOOTER_PROMOTION", "Web_Notification", params, criteria);
    	         
		} catch (Exception e) {
			 out.log(Level.INFO, "Exception in PromotionHandler.updateFooterViewCount():" + e.getMessage());
		}
    }

    /**
     * Copies the remote image to server.home/images/promotion_<id><ext> and replaces IMAGE_URL
     * with that file name. On any failure, IMAGE_URL is cleared instead.
     */
    private static void storeImage(JSONObject promotionData) {
    	String fileName = null;
        try {
            String promotionId = promotionData.getString("PROMOTION_ID");
            String imageURL = promotionData.getString("IMAGE_URL");
            // The extension is taken from the last dot in the whole URL, for example ".png" for
            // ".../banner.png", giving "promotion_12.png" for id 12. A URL with no dot makes
            // substring(-1) throw, which goes to the catch.
            String extension = imageURL.substring(imageURL.lastIndexOf("."));

            URLConnection connection = ADSURLConnection.openADSURLConnection(promotionData.getString("IMAGE_URL"));
            fileName = "promotion_" + promotionId + extension;
            // A name with a path separator would be written outside /images.
            if (!new File(fileName).getName().equals(fileName)) {
                throw new IOException("Invalid image name: " + fileName); // NO I18N
            }
            File file = new File(System.getProperty("server.home"), "/images/" + fileName);

            // An existing file of the same name is overwritten. Try-with-resources closes both
            // streams even when the copy fails partway.
            try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] b = new byte[2048];
                int length;

                while ((length = is.read(b)) != -1) {
                    os.write(b, 0, length);
                }
            }

            // The local name is what getPromotionImage later expects to receive.
            promotionData.put("IMAGE_URL", fileName);

        } catch (Exception e) {
            try {
                // A bare null would be ambiguous between the put(String, Collection) and
                // put(String, Map) overloads. The cast picks the Collection one.
                promotionData.put("IMAGE_URL", (Collection) null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            out.log(Level.INFO, "Exception in PromotionHandler.storeImage():" + e.getMessage());
        }

    }

    /**
     * Returns the bytes of a stored promotion image, or null when reading fails.
     */
    public static byte[] getPromotionImage(String promotionImageURL) {
        try {
            // getName() keeps only the last path element, so "x/../promotion_5.png" resolves to
            // images/promotion_5.png. Only files directly inside the images folder can be read.
            String fileLocation = "/images/" + new File(promotionImageURL).getName();

            File file = new File(System.getProperty("server.home"), fileLocation);

            return FileUtils.readFileToByteArray(file);

        } catch (Exception e) {
            out.log(Level.INFO, "Exception in PromotionHandler.getPromotionImage():" + e.getMessage());
        }
        return null;

    }

    /**
     * Adds one audit row per call, tagged with the current product id. A non-numeric promotionId
     * makes parseLong throw, so nothing is stored and the failure is only logged.
     */
    public static void addPromotionAudit(Long userId, String promotionId,Long status)
    {
        try
        {
            Persistence persistence = CommonUtil.getPersistence();
            DataObject dO = persistence.constructDataObject();
            Row row = new Row("ADSPromotionAudit");
            row.set("USER_ID", userId);
            row.set("PROMOTION_ID",  Long.parseLong(promotionId));
            row.set("PRODUCT_ID", CommonUtil.getProductId());
            row.set("STATUS_FLAG", status);
            dO.addRow(row);
            persistence.add(dO);
        }
        catch(Exception e)
        {
            out.log(Level.INFO, "Exception in PromotionHandler.addPromotionAudit():" + e.getMessage());
        }
    }

    /**
     * Maps each promotion id to its audit row, for one user, one status and the current product.
     * If several rows share a promotion id, the last one read replaces the others. On error the
     * result is empty, so callers treat the user as having seen nothing.
     */
    public static JSONObject getAuditDetails(Long userId, Long statusFlag){

        JSONObject result = new JSONObject();

        try
        {
            Criteria criteria = new Criteria(Column.getColumn("ADSPromotionAudit", "PRODUCT_ID"), CommonUtil.getProductId(), QueryConstants.EQUAL);
            criteria = criteria.and(Column.getColumn("ADSPromotionAudit", "USER_ID"), userId, QueryConstants.EQUAL);
            criteria = criteria.and(Column.getColumn("ADSPromotionAudit", "STATUS_FLAG"), statusFlag, QueryConstants.EQUAL);
            DataObject dO = CommonUtil.getPersistence().get("ADSPromotionAudit", criteria);

            Iterator iterator = dO.getRows("ADSPromotionAudit");
            while(iterator.hasNext()) {
                Row row = (Row) iterator.next();

                JSONObject auditEntry = new JSONObject();

                auditEntry.put("AUDIT_ID",row.get("AUDIT_ID"));
                auditEntry.put("PROMOTION_ID",row.get("PROMOTION_ID"));
                auditEntry.put("STATUS_FLAG",row.get("STATUS_FLAG"));
                auditEntry.put("PRODUCT_ID",row.get("PRODUCT_ID"));

                result.put(row.get("PROMOTION_ID").toString(),auditEntry);
            }

        }
        catch(Exception e)
        {
        	out.log(Level.INFO, "Exception in PromotionHandler.getViewedDetails():" + e.getMessage());
        }

        return result;
    }

    /**
     * Counts here cover every user and every product, because getPromotionAuditCount filters only
     * on the status flag.
     */
    public static JSONObject getPromotionAudit()
    {
        JSONObject result = new JSONObject();

        try
        {
            result.put("VIEWED_COUNT",getPromotionAuditCount(STATUS_VIEWED));
            result.put("CLOSED_COUNT",getPromotionAuditCount(STATUS_CLOSED));
        }
        catch(Exception e)
        {
            out.log(Level.INFO, "Exception in PromotionHandler.getPromotionAudit():" + e.getMessage());
        }
        return result;
    }

    public static JSONObject getPromotionAuditCount(Long status)
    {
        JSONObject result = new JSONObject();

        try
        {
            Criteria criteria = new Criteria(Column.getColumn("ADSPromotionAudit", "STATUS_FLAG"), status, QueryConstants.EQUAL);
            DataObject dO = CommonUtil.getPersistence().get("ADSPromotionAudit", criteria);

            Iterator iterator = dO.getRows("ADSPromotionAudit");
            while(iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                String promotionId = row.get("PROMOTION_ID").toString();
                if(result.has(promotionId))
                {
                    // Rows for promotions 7, 7 and 9 give {"7":2,"9":1}.
                    result.put(promotionId,result.getInt(promotionId) + 1);
                }
                else
                {
                    result.put(promotionId,1);
                }
            }
        }
        catch(Exception e)
        {
            out.log(Level.INFO, "Exception in PromotionHandler.getPromotionAuditCount():" + e.getMessage());
        }
        return result;
    }

}
