package com.calvodex.ads.fw.service.util;

import com.calvodex.ads.fw.util.CommonUtil;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Unique identifiers, and this installation's sequence number (made once and kept as the product
 * param PRODUCT_SEQ_NO).
 */
public class ProductUniqueSeqGenerator {

    public static String generateUniqueIdentifier() {
        // 32 lowercase hex characters: the random UUID without its four hyphens.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Synchronized so two threads of this JVM cannot both create and store a number.
     */
    public static synchronized String getCurrentSeqNumber() throws Exception {
        String seqNo = CommonUtil.getProductParamValue("PRODUCT_SEQ_NO");
        if (seqNo == null) {
            // Masking the sign bit keeps the number between 0 and 2^63-1.
            seqNo = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
            CommonUtil.setProductParamValue(CommonUtil.getProductId().toString(), "PRODUCT_SEQ_NO", seqNo);
        }
        return seqNo;
    }
}
