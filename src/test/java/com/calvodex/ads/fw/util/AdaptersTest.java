/*
 * Checks, through their public calls, how ZohoException turns error codes into JSON messages and
 * how the product and user adapters from ADSObjectBuilder answer questions about locale, demo
 * mode, access URL, login id and admin status. The user adapter reads the credential bound to the
 * current thread through AuthUtil, so the test binds one and then unbinds it.
 */
package com.calvodex.ads.fw.util;

import static com.calvodex.ads.fw.api.servlet.HostFakes.*;
import static org.junit.Assert.*;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.calvodex.ads.fw.common.product.ProductAdapter;
import com.calvodex.ads.fw.common.user.UserAdapter;
import com.calvodex.ads.fw.iamapps.cloud.zoho.ZohoException;
import java.util.Locale;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.json.JSONObject;
import org.junit.Test;

/** The public calls for error codes and the product and user adapters. */
public class AdaptersTest {

	@Test
	public void errorCodes() throws Exception {
		JSONObject error = new JSONObject(ZohoException.getErrorMessage("U101"));
		assertEquals("00013", error.getString("ERROR_CODE"));
		assertEquals("ads.error.user_not_found", error.getString("STATUS_MESSAGE"));
		assertEquals("an unknown code gives the default error", "00009", new JSONObject(ZohoException.getErrorMessage("NOPE")).getString("ERROR_CODE"));
		assertEquals("ads.error.no_such_domain", new JSONObject(new ZohoException(ZohoException.ErrorCode.O102).getMessage()).getString("STATUS_MESSAGE"));
	}

	@Test
	public void productAndUserAdapters() throws Exception {
		ProductAdapter product = ADSObjectBuilder.getInstance().getProductDataProviderImpl();
		assertEquals(Locale.US, product.getDefaultLocale(true));
		assertFalse(product.isDemo());
		// The whole URL must be http, then a host with no slash, then port 8080, with nothing
		// after it.
		assertTrue(product.getProductAccessUrl(true).matches("http://[^/]+:8080"));

		UserAdapter user = ADSObjectBuilder.getInstance().getUserDataProviderImpl();
		// Credential(5, 6) holds user id 5 and login id 6, so getLoginId is expected to give the
		// second argument.
		AuthUtil.setUserCredential(new Credential(5L, 6L));
		try {
			assertEquals(Long.valueOf(6), user.getLoginId());
			assertFalse(user.isDefaultAdmin());
			assertTrue(user.isDefaultAdmin(1L));
		} finally {
			// Unbinding in finally stops the credential from reaching later tests on the same
			// thread, even when an assertion above fails.
			AuthUtil.setUserCredential(null);
		}
		// With no credential bound, the user id comes back null.
		assertNull(user.getUserId());
		HttpSession session = session();
		// The fake request returns the shared session and French as its locale, so with no session
		// setting the request's locale is used.
		HttpServletRequest request = fake(HttpServletRequest.class, Map.of("getSession", a -> session, "getLocale", a -> Locale.FRENCH));
		assertEquals(Locale.FRENCH, user.getLocale(request));
		// The session's system settings are a JSONObject whose USER_LOCALE entry, once set, is
		// preferred over the request's locale.
		session.setAttribute("AAA_SYSTEM_SETTINGS", new JSONObject().put("USER_LOCALE", Locale.GERMAN));
		assertEquals("the session's locale wins", Locale.GERMAN, user.getLocale(request));
	}
}
