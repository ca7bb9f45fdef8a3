package com.calvodex.ads.fw.layout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Finds the layout (ADSLayouts) a page shows to a user.
 */
public class LayoutBean {

    private static final String TABLE = "ADSLayouts"; // NO I18N

    /** The request is not read: layouts depend on the user and name only. */
    public LayoutBean(HttpServletRequest request) {
    }

    /** The user's layout of that name, else the default layout of that name, as {"LAYOUT_ID":"id","LAYOUT_NAME":..}. */
    public JSONObject getLayout(Long userId, String layoutName) throws Exception {
        Criteria name = new Criteria(Column.getColumn(TABLE, "LAYOUT_NAME"), layoutName, QueryConstants.EQUAL); // NO I18N
        // The user's own layout of this name takes precedence over the default one.
        Row row = CommonUtil.getPersistence().get(TABLE, name.and(Column.getColumn(TABLE, "USER_ID"), userId, QueryConstants.EQUAL)).getRow(TABLE); // NO I18N
        if (row == null) {
            // The fallback ignores the user and takes the row flagged IS_DEFAULT for this name.
            row = CommonUtil.getPersistence().get(TABLE, name.and(Column.getColumn(TABLE, "IS_DEFAULT"), true, QueryConstants.EQUAL)).getRow(TABLE); // NO I18N
        }
        // LAYOUT_ID is returned as text, e.g. 42 becomes "42".
        return new JSONObject().put("LAYOUT_ID", String.valueOf(row.get("LAYOUT_ID"))).put("LAYOUT_NAME", layoutName); // NO I18N
    }
}
