/*
 * Drives the SAML settings API through ADSAPIServlet, initialised with ADSSAMLAPI's class name,
 * using plain parameter requests or a multipart body, plus direct calls on SAMLIDPAuthHandler. It
 * checks that a saved configuration appears in the settings, and that one the database rejects is
 * reported and leaves SAML off. It also checks that disabling turns SAML off, that downloads carry
 * the requested id and signature algorithm, and that saving with an id updates in place. Response
 * headers go to the shared headers map.
 */
package com.calvodex.ads.fw.sso;

import static com.calvodex.ads.fw.api.servlet.HostFakes.*;
import static org.junit.Assert.*;

import com.calvodex.ads.fw.api.servlet.ADSAPIServlet;
import com.calvodex.ads.fw.iamapps.handler.sso.idpauth.SAMLIDPAuthHandler;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.Test;

/** The SAML settings jobs, over the API servlet at /api/SAMLSettings. */
public class ADSSAMLAPITest {

	/**
	 * Filled by every call in a test; the download test reads Content-Disposition from it.
	 */
	private final Map<String, String> headers = new HashMap<>();

	/**
	 * Two parts separated by boundary XB: a LOGONPARAMS JSON field and a logoimage file part;
	 * URL_CONFIG_ID u1 is what the logout URL is expected to end with.
	 */
	private static final String MULTIPART = "--XB\r\nContent-Disposition: form-data; name=\"LOGONPARAMS\"\r\n\r\n"
			+ "{\"IDP_PROVIDER_NAME\":\"Okta\",\"ISSUER_URL\":\"http://idp/issuer\",\"IDP_AUTHENTICATOR_ID\":1,\"AUTH_CONFIG_ID\":0,\"URL_CONFIG_ID\":\"u1\"}\r\n"
			+ "--XB\r\nContent-Disposition: form-data; name=\"logoimage\"; filename=\"logo.png\"\r\nContent-Type: image/png\r\n\r\nPNG\r\n--XB--\r\n";

	private String call(HttpServletRequest request) throws Exception {
		StringWriter out = new StringWriter();
		ADSAPIServlet servlet = new ADSAPIServlet();
		servlet.init(fake(ServletConfig.class, Map.of("getInitParameter", a -> ADSSAMLAPI.class.getName())));
		servlet.service(request, response(out, headers));
		return out.toString();
	}

	/**
	 * Reads params as name, value pairs; an odd count fails on the last name.
	 */
	private String call(String... params) throws Exception {
		Map<String, String> values = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			values.put(params[i], params[i + 1]);
		}
		return call(request(values, session()));
	}

	@Test
	public void savedConfigIsShownInSettings() throws Exception {
		// The content type must name boundary XB to match the body.
		String saved = call(multipart(Map.of("mTCall", "saveSAMLConfig"), "multipart/form-data; boundary=XB", MULTIPART.getBytes(StandardCharsets.UTF_8)));
		assertEquals("success", new JSONObject(saved).getString("samlMessageType"));
		JSONObject reply = new JSONObject(call("mTCall", "getSAMLSettings"));
		assertTrue(reply.getBoolean("isSAMLEnabled"));
		assertEquals("http://idp/issuer", reply.getJSONObject("SAMLSSOProps").getString("ISSUER_URL"));
		assertTrue(reply.getString("logoutURL").endsWith("/samlLogout/u1"));
	}

	@Test
	public void aConfigTheDatabaseRefusesIsReportedAndLeavesSAMLOff() throws Exception {
		// Starts with SAML off so the final check shows the failed save did not turn it on.
		SAMLIDPAuthHandler.setSAMLStatus(false);
		// An issuer URL of 2001 characters, longer than the database accepts, makes the save fail.
		String params = "{\"IDP_PROVIDER_NAME\":\"Okta\",\"ISSUER_URL\":\"" + "x".repeat(2001) + "\",\"IDP_AUTHENTICATOR_ID\":1,\"AUTH_CONFIG_ID\":0}";
		// replaceFirst swaps the whole LOGONPARAMS JSON, the only braced text on one line of the
		// body, for these params.
		JSONObject reply = new JSONObject(call(multipart(Map.of("mTCall", "saveSAMLConfig"), "multipart/form-data; boundary=XB", MULTIPART.replaceFirst("\\{.*\\}", params).getBytes(StandardCharsets.UTF_8))));
		assertEquals("failed", reply.getString("samlMessageType"));
		assertEquals("ads.error.error_occurred", reply.getString("samlMessage"));
		assertFalse(SAMLIDPAuthHandler.isSAMLEnabled());
	}

	@Test
	public void disableSSOTurnsSAMLOff() throws Exception {
		// Turns SAML on first so switching it off can be observed.
		SAMLIDPAuthHandler.setSAMLStatus(true);
		assertEquals("success", new JSONObject(call("mTCall", "disableSSO")).getString("samlMessageType"));
		assertFalse(SAMLIDPAuthHandler.isSAMLEnabled());
	}

	@Test
	public void downloadsNameTheURLsAndTheRequestedCertificate() throws Exception {
		String metadata = call("mTCall", "downloadSPMetadata", "uniqueId", "u9");
		// The SP login and logout URLs end in the uniqueId given, u9.
		assertTrue(metadata.contains("/samlLogin/u9\"") && metadata.contains("/samlLogout/u9\""));
		assertTrue(headers.get("Content-Disposition").startsWith("attachment"));
		String pem = call("mTCall", "downloadSPX509Cert", "shaMethod", "SHA1");
		// Parses the PEM reply as an X.509 certificate to read its signature algorithm.
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
		assertEquals("SHA1withRSA", cert.getSigAlgName());
	}

	@Test
	public void savingWithAnIdUpdatesThatConfig() throws Exception {
		JSONObject details = new JSONObject().put("AUTH_MODE_NAME", "TEST_AUTH").put("ISSUER_URL", "a");
		// With no AUTH_CONFIG_ID the save creates a configuration; its id is the first key of the
		// configurations for TEST_AUTH.
		assertTrue(SAMLIDPAuthHandler.saveSAMLIDPSettings(details));
		String id = SAMLIDPAuthHandler.getSAMLConfigurations("TEST_AUTH").keys().next();
		// Saving again with that id and a new issuer must replace the entry, leaving one
		// configuration.
		assertTrue(SAMLIDPAuthHandler.saveSAMLIDPSettings(details.put("AUTH_CONFIG_ID", id).put("ISSUER_URL", "b")));
		JSONObject configs = SAMLIDPAuthHandler.getSAMLConfigurations("TEST_AUTH");
		assertEquals(1, configs.length());
		assertEquals("b", configs.getJSONObject(id).getString("ISSUER_URL"));
	}
}
