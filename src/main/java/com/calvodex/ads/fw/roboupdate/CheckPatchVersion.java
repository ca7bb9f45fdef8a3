/*
 * Checks whether update patches are available for a product by fetching a patch list through
 * RoboUpdateUtil, keeping only patches not yet installed and under their download limit, and
 * remembering the highest-build survivor. isPatchAvailableForDownload fills the list and latest
 * patch, which the getters then read, so call it first; repeated calls on one instance add to the
 * same list.
 */
package com.calvodex.ads.fw.roboupdate;

import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CheckPatchVersion {

	JSONObject proxySettings = null;
	Properties latestPatchDetailsForDownload = null;
	List<Properties> availablePatchDetailList = new ArrayList<Properties>();
	
	private Logger logger = Logger.getLogger("ADSLogger");
	
	public void setProxy(JSONObject proxySettings){
		this.proxySettings= proxySettings;
	}
	
	public boolean isPatchAvailableForDownload(String productName) throws Exception{
		
		String creatorURL=null;
		try {
			creatorURL = RoboUpdateUtil.getRUMParam(productName)+"&raw=true";
			String patchString = RoboUpdateUtil.processCreatorURL(creatorURL);
			// A null response is raised as an exception so it is logged and rethrown like any
			// fetch failure.
			if(patchString == null){
				throw new Exception("Patch String is null");
			}
			updatePatchDetail(creatorURL, patchString);
		} catch (Exception e) {
			logger.log(Level.INFO, "Error in checking for a new patch"+e.getMessage());
			throw e;
		}
		// True once at least one patch passed the filter.
		return availablePatchDetailList == null || availablePatchDetailList.isEmpty() ? false : true;
	}
	
	public Properties getLatestPatchDetails(){
		return RoboUpdateUtil.getLatestPatchDetails(CommonUtil.getProductName());
	}
	
	public Properties getLatestPatchDetailsForDownload(){
		return latestPatchDetailsForDownload;
	}
	
	public List<Properties> getPatchList(){
		return availablePatchDetailList;
	}
	
	public String getCreatorURL(String productName){
		return RoboUpdateUtil.getRUMParam(productName);
	}
	
	public void updatePatchDetail(String creatorURL, String patchString){
		List<Properties> patchListFromCreator = RoboUpdateUtil.parseCreatorList(creatorURL, patchString);
		// Installed builds are looked up by CommonUtil's product name, not the name passed in.
		List<String> existingPatchBuild = RoboUpdateUtil.getExistingPatchBuild(CommonUtil.getProductName()); 
		Long latestPatchBuildNo = 0L;
		for(Properties patch : patchListFromCreator){
			// Long.parseLong throws NumberFormatException on a missing or non-numeric field,
			// ending the whole update.
			long maxCount = Long.parseLong(patch.getProperty("DOWNLOAD_LIMIT"));
			long downloadedCount = Long.parseLong(patch.getProperty("DOWNLOADED_COUNT"));
			long patchBuildNo = Long.parseLong(patch.getProperty("BUILD_NO"));
			boolean isLicensedUser = false;
			
			// License code "R" swaps in the CX limit and count.
			if("R".equals(LicenseManager.getLicenseCode())){
				maxCount = Long.parseLong(patch.getProperty("CX_DOWNLOAD_LIMIT"));
				downloadedCount = Long.parseLong(patch.getProperty("CX_DOWNLOADED_COUNT"));
				isLicensedUser = true;
			}
			patch.setProperty("IS_LICENSED_USER", String.valueOf(isLicensedUser));
			// Skip patches whose download limit is reached (0 means unlimited) or that are already installed
			if(!(maxCount != 0 && downloadedCount >= maxCount) && !existingPatchBuild.contains(patch.getProperty("BUILD_NO")) ){
				availablePatchDetailList.add(patch);
				// Strict comparison keeps the first of equal builds; with builds 5 then 7, 7 is
				// chosen.
				if(patchBuildNo > latestPatchBuildNo){
					latestPatchDetailsForDownload = patch;
					latestPatchBuildNo = patchBuildNo;
				}
			}
		}
	}
}
