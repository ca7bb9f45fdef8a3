/*
 * Cookie SSO: signs a user in from a ticket cookie set by another product of the suite.
 * config keys: COOKIE_NAME (the cookie holding the ticket) and AUTHENTICATOR_CLASS (a
 * com.calvodex.ads.fw.sso.CustomSSOAuthenticator with a no-argument constructor).
 * Cookie value: Ticket.toCookieValue(), i.e. base64url(user).base64url(domain).expiry-millis.
 * base64url(HMAC-SHA256 of the first three parts with the handshake key); read with Ticket.parse.
 * A user counts as signed in when AuthUtil.getUserCredential() is set (the sign-in filter binds the
 * session's credential to the thread before calling).
 */
package com.calvodex.ads.fw.sso.cookie;

import com.adventnet.authentication.util.AuthUtil;
import com.calvodex.ads.fw.sso.CustomSSOAuthenticator;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CookieSSOImpl {

	private static Logger out = Logger.getLogger("ADSLogger");

	/**
	 * With no signed-in user and a valid, unexpired ticket cookie, the configured authenticator is
	 * given the ticket and, when it authenticates a valid account, fills the session.
	 */
	public static void doAction(ServletRequest servletRequest, ServletResponse servletResponse, JSONObject config) throws Exception {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		// A signed-in user is never replaced by the cookie's, and a request without cookies has
		// nothing to read.
		if (AuthUtil.getUserCredential() != null || request.getCookies() == null) {
			return;
		}
		for (Cookie cookie : request.getCookies()) {
			// Only the first cookie with the configured name is used. Any later cookie of that
			// name is never read.
			if (cookie.getName().equals(config.getString("COOKIE_NAME"))) { // NO I18N
				Ticket ticket = Ticket.parse(cookie.getValue());
				if (ticket == null) {
					out.log(Level.INFO, "Invalid or expired SSO ticket"); // NO I18N
					return;
				}
				// A new authenticator is created for every request, so no state is kept between
				// sign-ins.
				CustomSSOAuthenticator authenticator = (CustomSSOAuthenticator) AuthUtil.createInstance(config.getString("AUTHENTICATOR_CLASS")); // NO I18N
				authenticator.init(ticket);
				// Both checks must pass. Otherwise nothing is set and the request goes on with no
				// user.
				if (authenticator.authenticate() && authenticator.isValidAccount()) {
					authenticator.setSessionAttributes(request);
				}
				return;
			}
		}
	}
}
