/*
 * Drives four jobs the way their hosts start them. ADSAPIServlet is initialised with an init
 * parameter naming IntegrationSettingsAPI, and GlobalLogout is dispatched as a Struts action.
 * SignInFilter runs over requests carrying an ADSSSOTICKET cookie, and TaskScheduler is started
 * and stopped as a context listener. Replies land in the out writer and headers map, which JUnit
 * gives fresh to each test method.
 */
package com.calvodex.ads.fw.api.servlet;

import static com.calvodex.ads.fw.api.servlet.HostFakes.*;
import static org.junit.Assert.*;

import com.adventnet.authentication.filter.SignInFilter;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.taskengine.TaskScheduler;
import com.calvodex.ads.fw.sso.GlobalLogout;
import com.calvodex.ads.fw.sso.cookie.Ticket;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;
import java.io.StringWriter;
import java.util.*;
import java.util.logging.*;
import javax.servlet.*;
import javax.servlet.http.*;
import javax.servlet.http.Cookie;
import org.apache.struts.action.*;
import org.json.*;
import org.junit.Test;

/** The hosted jobs as their hosts start them: API servlet, Struts dispatch, sign-in filter, scheduler. */
public class HostedJobsTest {

	/**
	 * callAPI passes this same writer on every call, so the output of a later call follows that of
	 * an earlier one.
	 */
	private final StringWriter out = new StringWriter();
	/**
	 * Holds response headers by name, with the status under STATUS; the first 404 is removed so
	 * the second check cannot pass on the old value.
	 */
	private final Map<String, String> headers = new HashMap<>();

	/**
	 * Builds a new servlet per call whose config answers IntegrationSettingsAPI's class name for
	 * any init parameter. A null mTCall sends a request with no parameters at all.
	 */
	private void callAPI(String mTCall) throws Exception {
		ADSAPIServlet servlet = new ADSAPIServlet();
		servlet.init(fake(ServletConfig.class, Map.of("getInitParameter", a -> "com.calvodex.ads.fw.integration.IntegrationSettingsAPI")));
		servlet.service(request(mTCall == null ? Map.of() : Map.of("mTCall", mTCall), session()), response(out, headers));
	}

	@Test
	public void apiServletCallsTheMethodNamedByMTCallElseAnswers404() throws Exception {
		callAPI("getIntegrationSettings");
		assertEquals(3, new JSONArray(out.toString()).length());
		// A method name the servlet does not serve as a call answers 404, as a missing mTCall does
		// below.
		callAPI("getInstance");
		assertEquals("404", headers.remove("STATUS"));
		callAPI(null);
		assertEquals("404", headers.get("STATUS"));
	}

	@Test
	public void logoutAllReturnsTheLogoutPageWhenAProductIsDown() throws Exception {
		// Points product 3 at port 1 on localhost so that logoutAll meets a product that does not
		// answer; the finally block removes these settings again.
		JumpToHandler.updateSettings(new JSONObject("{PRODUCT_ID:3,PROTOCOL:http,HOST:localhost,PORT:1,CONTEXT:''}"));
		try {
			assertEquals("/logout.html", dispatch(new GlobalLogout(), Map.of("methodToCall", "logoutAll"), out).getPath());
		} finally {
			JumpToHandler.removeSettings(3L);
		}
	}

	@Test
	public void ssoTicketSignsItsUserInForTheSession() throws Exception {
		SignInFilter filter = new SignInFilter();
		filter.init(fake(FilterConfig.class, Map.of("getInitParameter", a -> "1")));
		// One-element array so the chain lambda can record the user id of the credential present
		// when the filter passes the request on.
		long[] user = new long[1];
		FilterChain chain = (rq, rs) -> user[0] = AuthUtil.getUserCredential().getUserId();
		HttpSession session = session();
		long expiry = System.currentTimeMillis() + 60000;
		// A ticket for operator, expiring a minute from now, signs in user 2.
		filter.doFilter(request(Map.of(), session, new Cookie("ADSSSOTICKET", new Ticket("operator", "corp", expiry).toCookieValue())), null, chain);
		assertEquals(2L, user[0]);
		// Same session with no cookie: the sign-in kept in the session still gives user 2.
		filter.doFilter(request(Map.of(), session), null, chain);
		assertEquals(2L, user[0]);
		// New session with a ticket for an unknown user: the chain sees user 1, and no credential
		// is left afterwards.
		filter.doFilter(request(Map.of(), session(), new Cookie("ADSSSOTICKET", new Ticket("nobody", "corp", expiry).toCookieValue())), null, chain);
		assertEquals(1L, user[0]);
		assertNull(AuthUtil.getUserCredential());
		filter.doFilter(request(Map.of(), session(), new Cookie("ADSSSOTICKET", new Ticket("operator", "corp", 1).toCookieValue())), null, chain);
		assertEquals("an expired ticket signs no one in", 1L, user[0]);
		String valid = new Ticket("nobody", "corp", expiry).toCookieValue();
		// Joins the part before the first dot of an operator ticket to the part from the first dot
		// onward of a valid nobody ticket, so the pieces do not belong together.
		String forged = new Ticket("operator", "corp", expiry).toCookieValue().split("\\.")[0] + valid.substring(valid.indexOf('.'));
		filter.doFilter(request(Map.of(), session(), new Cookie("ADSSSOTICKET", forged)), null, chain);
		assertEquals("a forged ticket signs no one in", 1L, user[0]);
	}

	@Test
	public void schedulerRunsInstaNotificationTask() throws Exception {
		// A Vector, since the scheduler may add log messages from its own threads while this
		// thread reads them.
		List<String> logged = new Vector<>();
		Handler handler = new StreamHandler() { public void publish(LogRecord r) { logged.add(r.getMessage()); } };
		Logger.getLogger("ADSLogger").addHandler(handler);
		TaskScheduler scheduler = new TaskScheduler();
		scheduler.contextInitialized(null);
		// Polls up to 100 times at 100 ms, about ten seconds, until the task ends or logs an
		// exception; only the start message is asserted afterwards.
		for (int i = 0; i < 100 && !logged.stream().anyMatch(m -> m.contains("task ended") || m.startsWith("Exception during Insta")); i++) {
			Thread.sleep(100);
		}
		scheduler.contextDestroyed(null);
		Logger.getLogger("ADSLogger").removeHandler(handler);
		assertTrue(logged.contains("Insta Mail Notification task started"));
	}
}
