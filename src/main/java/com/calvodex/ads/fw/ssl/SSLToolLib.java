/*
 * JSP tag handler that, on its start tag, writes a script element assigning a JSON-formatted
 * string of four tag attributes to a global jsonObject variable and then calling
 * SSLTool.loadSSL(). The attribute setters must run before doStartTag, as the container does for
 * tag attributes. The tag body is skipped and the rest of the page is evaluated.
 */
package com.calvodex.ads.fw.ssl;

import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class SSLToolLib extends TagSupport
{

    private static Logger out = Logger.getLogger("ADSLogger");

    private String resourceBundle    = null;
    private String scriptResourceBundle = null;
    /**
     * Default help function name, used unless the helpFunction attribute is set; the other three
     * values stay null when unset.
     */
    private String sslHelp          = "SSLTool.openHelp";     // NO I18N
    private String back             = null;

    @Override
    public int doStartTag() throws JspException
    {
        try
        {
            // An unset attribute is concatenated as the text null, so backFunc, for example,
            // becomes "null" inside the JSON string.
            pageContext.getOut().print("<script>jsonObject='" + "{\"resourceBundle\":\""+resourceBundle+"\",\"scriptResourceBundle\":\""+scriptResourceBundle+"\",\"backFunc\":\""+back+"\",\"helpFunc\":\""+sslHelp+"\"}"+"'; SSLTool.loadSSL()</script>");  // NO I18N
        }
        catch (Exception e)
        {
            throw new JspTagException("SSLToolLib: " + e.getMessage());   // NO I18N
        }
        
        return (SKIP_BODY);
    }

    public void setHelpFunction(String sslHelp)
    {
        this.sslHelp = sslHelp;
    }

    public String getHelpFunction()
    {
        return this.sslHelp;
    }

    public void setBackFunction(String back)
    {
        this.back = back;
    }

    public String getBackFunction()
    {
        return this.back;
    }

    public void setResourceBundle(String resourceBundle)
    {
        this.resourceBundle = resourceBundle;
    }

    public String getResourceBundle()
    {
        return this.resourceBundle;
    }

    public void setScriptResourceBundle(String scriptResourceBundle)
    {
        this.scriptResourceBundle = scriptResourceBundle;
    }

    public String getScriptResourceBundle()
    {
        return this.scriptResourceBundle;
    }

    public int doEndTag()
    {
        return EVAL_PAGE;
    }
}
