/*
 * Exercises the integration settings API end to end against a PeerProductServer on a free port.
 * For product 2 it covers save, status, version checks, synchronisation, global logout and
 * removal. Further tests cover an HTTPS peer, a peer that stops, failing saves, and showing or
 * hiding products. Each request goes through a new ADSAPIServlet built in call; replies are JSON
 * with sSTATUS on success and eSTATUS on failure. The peer starts before and stops after each
 * test, and product 2's jump-to settings are removed then too.
 */
package com.calvodex.ads.fw.integration;

import static com.calvodex.ads.fw.api.servlet.HostFakes.*;
import static org.junit.Assert.*;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.servlet.ADSAPIServlet;
import com.calvodex.ads.fw.sso.GlobalLogout;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;
import com.calvodex.ads.fw.version.VersionManager;
import com.calvodex.ads.stubs.PeerProductServer;
import java.io.File;
import java.io.StringWriter;
import java.util.*;
import java.util.function.Function;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.*;
import org.junit.*;

/** Integrating a product of the suite over the API servlet, against the peer product stand-in. */
public class IntegrationJobsTest {

	private PeerProductServer peer;

	@Before
	public void startPeer() throws Exception {
		// Port 0 lets the peer pick a free port, read back through getPort; the later arguments
		// are the name, build number and sequence id it reports and the credentials it accepts.
		peer = PeerProductServer.start(0, "DirectoryManager", "6100", "SEQ-7", "admin", "secret");
	}

	@After
	public void stopPeer() throws Exception {
		peer.stop();
		// Clears the settings a save left for product 2, even when the test failed midway.
		JumpToHandler.removeSettings(2L);
	}

	/** The reply of the API servlet to mTCall with these params (product 2 at the peer by default; UPDATE_TYPE is the call's name). */
	private String call(String mTCall, String... params) throws Exception {
		// Defaults point product 2 at the peer; later pairs in params override them, so
		// call("save", "PORT", "1") targets port 1 instead.
		Map<String, String> values = new HashMap<>(Map.of("mTCall", mTCall, "PRODUCT_ID", "2", "PROTOCOL", "http", "HOST", "localhost", "PORT", String.valueOf(peer.getPort()), "CONTEXT", "", "UPDATE_TYPE", mTCall));
		// params is read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < params.length; i += 2) {
			values.put(params[i], params[i + 1]);
		}
		// Each request gets a new session, so nothing carries from one call to the next through
		// the session.
		Map<String, Function<Object[], Object>> answers = new HashMap<>(Map.of("getParameter", a -> values.get(a[0]), "getScheme", a -> "http", "getServerName", a -> "localhost",
				"getServerPort", a -> 8080, "getContextPath", a -> "", "getSession", a -> session(), "getLocale", a -> Locale.ENGLISH));
		StringWriter out = new StringWriter();
		ADSAPIServlet servlet = new ADSAPIServlet();
		servlet.init(fake(ServletConfig.class, Map.of("getInitParameter", a -> IntegrationSettingsAPI.class.getName())));
		servlet.service(fake(HttpServletRequest.class, answers), response(out, new HashMap<>()));
		return out.toString();
	}

	/**
	 * Returns the entry of a JSON array reply whose PRODUCT_ID matches, or null when none does,
	 * which then fails the caller with a NullPointerException.
	 */
	private JSONObject product(String products, long productId) {
		for (Object product : new JSONArray(products)) {
			if (((JSONObject) product).getLong("PRODUCT_ID") == productId) {
				return (JSONObject) product;
			}
		}
		return null;
	}

	@Test
	public void integrateSynchronizeLogOutAndRemove() throws Exception {
		assertEquals("ads.admin.integration_settings.message.success", new JSONObject(call("save")).getString("sSTATUS"));
		assertEquals("ADSuite", peer.details.get("INTEGRATED_PRODUCT_NAME"));
		JSONObject settings = product(call("getIntegratedProductsStatus"), 2);
		assertEquals("up", settings.getString("SERVER_STATUS"));
		assertEquals("SEQ-7", settings.getString("SEQUENCE_ID"));
		assertTrue(product(call("getIntegratedProducts"), 3).has("PROMOTIONAL_DETAILS"));
		assertEquals(6100, VersionManager.getProductVersion(2L).getLong("BUILD_NUMBER"));
		assertTrue(VersionManager.isVersionCompatible(2L));

		// Adds one ADSDBSyncLog row for ADSUsers so synchronizeNow has exactly one entry to send.
		DataObject log = CommonUtil.getPersistence().constructDataObject();
		Row event = new Row("ADSDBSyncLog");
		event.set("TABLE_NAME", "ADSUsers");
		log.addRow(event);
		CommonUtil.getPersistence().add(log);
		assertTrue(new JSONArray(call("synchronizeNow")).getJSONObject(0).getBoolean("IS_SYNCHRONIZED"));
		assertEquals(1, peer.synced.size());
		// A second sync must not resend the entry already sent.
		call("synchronizeNow");
		assertEquals("an entry is sent once", 1, peer.synced.size());

		// Registers a session on the peer for logoutAll to end.
		peer.sessions.add("admin-session");
		ActionMapping mapping = new ActionMapping();
		mapping.setParameter("methodToCall");
		mapping.addForwardConfig(new ActionForward("logoutPage", "/logout.html", false));
		// Calls execute directly, with a mapping whose dispatch parameter is methodToCall and a
		// request answering logoutAll for every parameter.
		new GlobalLogout().execute(mapping, null, fake(HttpServletRequest.class, Map.of("getParameter", a -> "logoutAll")), null);
		assertTrue(peer.sessions.isEmpty());

		assertEquals("ads.admin.integration_settings.message.remove_success", new JSONObject(call("remove")).getString("sSTATUS"));
		assertFalse(CommonUtil.isProductIntegrated(2L));
		// Removal also clears the details the peer was given on save.
		assertTrue(peer.details.isEmpty());
	}

	@Test
	public void integrateAnHttpsPeerWithItsOwnCertificate() throws Exception {
		// Starts save without a product truststore left behind by an earlier run.
		new File(System.getProperty("server.home"), "conf/product-truststore.jks").delete();
		// The two trailing arguments are a keystore path and its password, used by the peer to
		// serve HTTPS.
		PeerProductServer https = PeerProductServer.start(0, "DirectoryManager", "6100", "SEQ-9", "admin", "secret", System.getProperty("server.home") + "/conf/server.keystore", "adventnet");
		try {
			String port = String.valueOf(https.getPort());
			assertEquals("ads.admin.integration_settings.message.success", new JSONObject(call("save", "PROTOCOL", "https", "PORT", port)).getString("sSTATUS"));
			assertEquals("ADSuite", https.details.get("INTEGRATED_PRODUCT_NAME"));
			assertEquals("up", product(call("getIntegratedProductsStatus"), 2).getString("SERVER_STATUS"));
			assertEquals("ads.admin.integration_settings.message.remove_success", new JSONObject(call("remove", "PROTOCOL", "https", "PORT", port)).getString("sSTATUS"));
		} finally {
			https.stop();
		}
	}

	@Test
	public void statusIsDownOnceThePeerStops() throws Exception {
		call("save");
		peer.stop();
		assertEquals("down", product(call("getIntegratedProductsStatus"), 2).getString("SERVER_STATUS"));
		try {
			VersionManager.getProductVersion(2L);
			fail();
		} catch (Exception e) {
			// The failure arrives as an exception whose message is JSON carrying an ERROR_CODE.
			assertEquals("00000300", new JSONObject(e.getMessage()).getString("ERROR_CODE"));
		}
		assertEquals("a product that is down is still removed here", "ads.admin.integration_settings.message.remove_success",
				new JSONObject(call("remove")).getString("sSTATUS"));
	}

	@Test
	public void saveErrors() throws Exception {
		// Each save here fails a different check: a wrong password, product 3 against a peer
		// answering as product 2, build 5000 below the accepted minimum, and nothing listening on
		// port 1.
		assertEquals("ads.admin.integration_settings.message.failed_integrate", new JSONObject(call("save", "USERNAME", "admin", "PASSWORD", "wrong")).getString("eSTATUS"));
		assertEquals("ads.admin.integration_settings.message.invalid_product_details", new JSONObject(call("save", "PRODUCT_ID", "3")).getString("eSTATUS"));
		PeerProductServer old = PeerProductServer.start(0, "DirectoryManager", "5000", "SEQ-8", "admin", "secret");
		try {
			assertEquals("build 5000 is below the minimum", "ads.admin.integration_settings.message.build_not_compatible",
					new JSONObject(call("save", "PORT", String.valueOf(old.getPort()))).getString("eSTATUS"));
		} finally {
			old.stop();
		}
		// A connection error puts its exception text in eSTATUS rather than a message key.
		assertTrue(new JSONObject(call("save", "PORT", "1")).getString("eSTATUS").contains("Connection refused"));
		assertFalse(CommonUtil.isProductIntegrated(2L));
		// Removing a product that was never integrated is refused.
		assertEquals("ads.admin.integration_settings.message.wrong_component", new JSONObject(call("remove")).getString("eSTATUS"));
	}

	@Test
	public void showAndHideProducts() throws Exception {
		call("save");
		assertEquals("ads.admin.integration_settings.message.cannot_disable_integrated_product", new JSONObject(call("enableDisable", "IS_ENABLED", "false")).getString("eSTATUS"));
		assertEquals("ads.admin.integration_settings.message.dashboard_hidden_success", new JSONObject(call("enableDisable", "PRODUCT_ID", "3", "IS_ENABLED", "false")).getString("sSTATUS"));
		try {
			// With product 2 removed and 3 and 4 hidden, hiding 2 would leave nothing shown, so it
			// is refused.
			call("remove");
			call("enableDisable", "PRODUCT_ID", "4", "IS_ENABLED", "false");
			assertEquals("the last product shown stays", "ads.admin.integration_settings.message.disable_fail", new JSONObject(call("enableDisable", "IS_ENABLED", "false")).getString("eSTATUS"));
		} finally {
			// Shows 3 and 4 again in finally, since their visibility outlives the test.
			assertEquals("ads.admin.integration_settings.message.dashboard_visible_success", new JSONObject(call("enableDisable", "PRODUCT_ID", "3", "IS_ENABLED", "true")).getString("sSTATUS"));
			call("enableDisable", "PRODUCT_ID", "4", "IS_ENABLED", "true");
		}
	}
}
