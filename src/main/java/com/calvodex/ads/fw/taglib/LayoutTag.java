/*
 * Renders an ADS layout through a JSP tag. On start it loads the layout data model for the tag's
 * user and layout name, and stores its LAYOUT_ID in the tag attributes. It then writes a script
 * that runs the client-side LayoutUtil LoadLayout once the page is ready, passing a JSON of user
 * id, tag id and layout name.
 */
package com.calvodex.ads.fw.taglib;

import com.calvodex.ads.fw.layout.LayoutBean;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.json.JSONObject;

/**
 * This class is extended from the common <code>LayoutTag</code>.<br>
 *
 * Class responsible for rendering layout in ADS.
 *
 */
public class LayoutTag extends com.calvodex.ads.fw.common.taglib.LayoutTag {

    public LayoutTag(){
        super();
    }

    /**
     * Used only by getLayoutTag to rebuild a tag from a stored attribute map.
     */
    private LayoutTag(HashMap attributesValue) {
        super(attributesValue);
    }

    @Override
    @SuppressWarnings({"empty-statement", "unchecked"})
    public int doStartTag() throws JspException {
        try {
            // Keeps any params already set on the tag and only adds the three keys below.
            if (params == null) {
                params = new JSONObject();
            }
            LayoutBean layoutBean = new LayoutBean((HttpServletRequest) (this.pageContext.getRequest()));
            JSONObject layoutDataModel = layoutBean.getLayout(userId, layoutName);
            // The layout model must contain LAYOUT_ID; getString throws if it is absent, which
            // surfaces as a JspTagException.
            this.attributesValue.put("layoutId", layoutDataModel.getString("LAYOUT_ID"));
            layoutTagId = getUniqueLayoutTagId();
            params.put("userId", userId);
            params.put("layoutTagId", layoutTagId);
            params.put("layoutName", layoutName);
            // The params JSON is printed inside single quotes as the second argument of
            // triggerFunction.
            this.pageContext.getOut().print("<script>adsjQuery(document).ready(function(){LayoutUtil.triggerFunction('LoadLayout', '" + params.toString() + "')});</script>");
            // The session attribute layoutTag holds this tag instance, so the last layout tag
            // rendered in a session replaces the previous one.
            this.pageContext.getSession().setAttribute("layoutTag", this);
        } catch (Exception ex) {
            // Only the message of the original exception is kept in the wrapped exception.
            throw new JspTagException("LayoutTag: " + ex.getMessage());
        }
        return SKIP_BODY;
    }

    public static LayoutTag getLayoutTag(Long layoutUniqueId) {
        return new LayoutTag(attributeMap.get(layoutUniqueId));
    }
}
