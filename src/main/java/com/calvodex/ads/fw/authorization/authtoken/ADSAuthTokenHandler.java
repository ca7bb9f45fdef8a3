package com.calvodex.ads.fw.authorization.authtoken;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.calvodex.ads.fw.util.CommonUtil;

/**
 * The auth tokens issued for the integrated products (ADSAuthTokens).
 */
public class ADSAuthTokenHandler {

    /**
     * Deletes the product's tokens of that user; of every user when userId is null.
     */
    public static void removeAllTokens(Long productId, Long userId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ADSAuthTokens", "PRODUCT_ID"), productId, QueryConstants.EQUAL);
        // With userId null the criteria is the product alone, so every user's tokens for that
        // product go.
        if (userId != null) {
            criteria = criteria.and(Column.getColumn("ADSAuthTokens", "USER_ID"), userId, QueryConstants.EQUAL);
        }
        CommonUtil.getPersistence().delete(criteria);
    }
}
