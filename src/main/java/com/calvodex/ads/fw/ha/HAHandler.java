package com.calvodex.ads.fw.ha;

import com.calvodex.ads.fw.util.CommonUtil;

/**
 * High availability settings of this product, from its params HA_ENABLED, HA_VIRTUAL_HOST and
 * HA_MASTER_HOST (callers only ask about this product, so productName names it).
 */
public class HAHandler {

    public static boolean isHAEnabled(String productName) {
        // Only "true" in any case turns HA on; a missing param or any other text means off.
        // productName is not read.
        return Boolean.parseBoolean(CommonUtil.getProductParamValue("HA_ENABLED"));
    }

    /**
     * The host name the HA pair is reached by.
     */
    public static String getVirtualHostName(String productName) {
        return CommonUtil.getProductParamValue("HA_VIRTUAL_HOST");
    }

    /**
     * True when HA is off, or when HA_MASTER_HOST names this machine.
     */
    public static boolean isMasterServer() {
        String master = CommonUtil.getProductParamValue("HA_MASTER_HOST");
        // With HA off every server counts as master. With HA on and HA_MASTER_HOST unset, none
        // does.
        return !isHAEnabled(CommonUtil.getProductName()) || (master != null && CommonUtil.isSameHost(master));
    }
}
