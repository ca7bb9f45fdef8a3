package com.calvodex.ads.fw.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

/**
 * Lookups of the products' APIs (ADSProductAPIs).
 */
public class RestAPIUtil {

    /**
     * The API_ID of the product's API of that name; null when the product has none.
     */
    public static Long getAPIId(Long productId, String apiName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ADSProductAPIs", "PRODUCT_ID"), productId, QueryConstants.EQUAL);
        criteria = criteria.and(Column.getColumn("ADSProductAPIs", "API_NAME"), apiName, QueryConstants.EQUAL);
        // When several rows share the product and name, only one API_ID comes back. The method
        // also returns null when the product has no API of that name.
        Row row = CommonUtil.getPersistence().get("ADSProductAPIs", criteria).getRow("ADSProductAPIs");
        return row == null ? null : (Long) row.get("API_ID");
    }
}
