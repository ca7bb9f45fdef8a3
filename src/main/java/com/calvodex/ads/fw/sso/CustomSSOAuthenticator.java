/*
 * Contract for a pluggable single sign-on login: an implementation is set up with SSO properties
 * or a ticket, checks credentials and the account, then fills the session and exposes a data
 * object.
 */
package com.calvodex.ads.fw.sso;

import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.sso.cookie.Ticket;

import java.util.Properties;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

public interface CustomSSOAuthenticator
{
	/** Initialize attributes to create session 
	 * 
	 * @param ssoProperties
	 */
	abstract void init(Properties ssoProperties);

	/** Initialize attributes to create local session 
	 * 
	 * @param ticket
	 */
	abstract void init(Ticket ticket);
	
	abstract boolean ntlmAuthenticate() throws LoginException;
	
	abstract boolean authenticate() throws LoginException;

	abstract boolean isValidAccount() throws LoginException;

	abstract void setSessionAttributes(HttpServletRequest request) throws LoginException;

	abstract DataObject getDataObject();
	
}
