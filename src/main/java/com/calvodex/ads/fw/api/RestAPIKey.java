package com.calvodex.ads.fw.api;

import com.calvodex.ads.fw.util.CommonUtil;

import java.util.UUID;

/**
 * This installation's handshake key, sent to the integrated products; made once and kept as the
 * product param HANDSHAKE_KEY.
 */
public class RestAPIKey {

    private static final RestAPIKey INSTANCE = new RestAPIKey();

    private RestAPIKey() {
    }

    public static RestAPIKey getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two first callers cannot each create and store a different key. The key is a
     * random UUID's 32 hex digits.
     */
    public synchronized String getKey() throws Exception {
        String key = CommonUtil.getProductParamValue("HANDSHAKE_KEY");
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            CommonUtil.setProductParamValue(CommonUtil.getProductId().toString(), "HANDSHAKE_KEY", key);
        }
        return key;
    }
}
