package com.calvodex.ads.fw.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.sso.cookie.Ticket;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CookieSSOTest {

	/** Records the user whose session it was asked to fill. */
	public static class RecordingAuthenticator implements CustomSSOAuthenticator {
		static String signedIn;
		private Ticket ticket;
		public void init(Properties p) { }
		public void init(Ticket t) { ticket = t; }
		public boolean ntlmAuthenticate() { return false; }
		public boolean authenticate() { return true; }
		public boolean isValidAccount() { return true; }
		public void setSessionAttributes(HttpServletRequest r) { signedIn = ticket.getUserName(); }
		public DataObject getDataObject() { return null; }
	}

	private static void send(String cookieValue) throws Exception {
		JSONObject config = new JSONObject().put("COOKIE_NAME", "ADS_SSO").put("AUTHENTICATOR_CLASS", RecordingAuthenticator.class.getName());
		CustomSSOFilter.doAction(ServletFakes.request(new HashMap<>(), null, new byte[0], new Cookie("ADS_SSO", cookieValue)),
				ServletFakes.response(new StringWriter(), new HashMap<>()), config);
	}

	@Before
	public void reset() {
		RecordingAuthenticator.signedIn = null;
		AuthUtil.setUserCredential(null);
	}

	@Test
	public void validTicketSignsTheUserIn() throws Exception {
		send(new Ticket("alice", "corp", System.currentTimeMillis() + 60000).toCookieValue());
		assertEquals("alice", RecordingAuthenticator.signedIn);
	}

	@Test
	public void expiredOrForgedTicketIsRefused() throws Exception {
		send(new Ticket("alice", "corp", System.currentTimeMillis() - 1000).toCookieValue());
		String valid = new Ticket("alice", "corp", System.currentTimeMillis() + 60000).toCookieValue();
		send(new Ticket("mallory", "corp", 0).toCookieValue().split("\\.")[0] + valid.substring(valid.indexOf('.')));
		assertNull(RecordingAuthenticator.signedIn);
	}
}
