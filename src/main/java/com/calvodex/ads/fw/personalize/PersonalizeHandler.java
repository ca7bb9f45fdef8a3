package com.calvodex.ads.fw.personalize;

import com.calvodex.ads.fw.util.CommonUtil;

/**
 * Per-user settings of the product.
 */
public class PersonalizeHandler {

	/** True when the user is the one named by the product param DEFAULT_ADMIN_USER_ID. */
	public static boolean isDefaultAdmin(Long userId) {
		// Compared as text, so the param must hold the id in plain decimal form.
		return userId != null && String.valueOf(userId).equals(CommonUtil.getProductParamValue("DEFAULT_ADMIN_USER_ID")); // NO I18N
	}
}
