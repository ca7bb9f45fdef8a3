/*
 * Static hook that hands a filter's request, response and config to CookieSSOImpl.doAction.
 */
package com.calvodex.ads.fw.sso;

import com.calvodex.ads.fw.sso.cookie.CookieSSOImpl;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.json.JSONObject;

public class CustomSSOFilter
{
	private static Logger out = Logger.getLogger("ADSLogger");

	public static void doAction(ServletRequest servletRequest, ServletResponse servletResponse, JSONObject config) throws IOException, ServletException
	{
		try{

			// Any exception is logged at INFO and swallowed, so the caller is never told the
			// cookie step failed.
			CookieSSOImpl.doAction(servletRequest, servletResponse ,config);

		}catch(Exception e){
			out.log(Level.INFO, "Exception in CustomSSOFilter: doAction()", e.getMessage());
		}
	}//End of doAction()

}//End of CustomSSOFilter class
