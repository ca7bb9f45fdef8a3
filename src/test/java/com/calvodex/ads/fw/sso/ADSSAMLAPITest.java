package com.calvodex.ads.fw.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvodex.ads.fw.iamapps.handler.sso.idpauth.SAMLIDPAuthHandler;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class ADSSAMLAPITest {

	private final ADSSAMLAPI api = ADSSAMLAPI.getInstance();
	private final StringWriter body = new StringWriter();
	private final Map<String, String> headers = new HashMap<>();

	private static final String MULTIPART = "--XB\r\nContent-Disposition: form-data; name=\"LOGONPARAMS\"\r\n\r\n"
			+ "{\"IDP_PROVIDER_NAME\":\"Okta\",\"ISSUER_URL\":\"http://idp/issuer\",\"IDP_AUTHENTICATOR_ID\":1,\"AUTH_CONFIG_ID\":0,\"URL_CONFIG_ID\":\"u1\"}\r\n"
			+ "--XB\r\nContent-Disposition: form-data; name=\"logoimage\"; filename=\"logo.png\"\r\nContent-Type: image/png\r\n\r\nPNG\r\n--XB--\r\n";

	private static javax.servlet.http.HttpServletRequest get(Map<String, String> params) {
		return ServletFakes.request(params, null, new byte[0]);
	}

	@Test
	public void savedConfigIsShownInSettings() throws Exception {
		api.saveSAMLConfig(ServletFakes.request(new HashMap<>(), "multipart/form-data; boundary=XB", MULTIPART.getBytes(StandardCharsets.UTF_8)), ServletFakes.response(body, headers));
		assertEquals("success", new JSONObject(body.toString()).getString("samlMessageType"));
		StringWriter settings = new StringWriter();
		api.getSAMLSettings(get(new HashMap<>()), ServletFakes.response(settings, headers));
		JSONObject reply = new JSONObject(settings.toString());
		assertTrue(reply.getBoolean("isSAMLEnabled"));
		assertEquals("http://idp/issuer", reply.getJSONObject("SAMLSSOProps").getString("ISSUER_URL"));
		assertTrue(reply.getString("logoutURL").endsWith("/samlLogout/u1"));
	}

	@Test
	public void disableSSOTurnsSAMLOff() throws Exception {
		SAMLIDPAuthHandler.setSAMLStatus(true);
		api.disableSSO(get(new HashMap<>()), ServletFakes.response(body, headers));
		assertEquals("success", new JSONObject(body.toString()).getString("samlMessageType"));
		assertFalse(SAMLIDPAuthHandler.isSAMLEnabled());
	}

	@Test
	public void downloadsNameTheURLsAndTheRequestedCertificate() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("uniqueId", "u9");
		params.put("shaMethod", "SHA1");
		api.downloadSPMetadata(get(params), ServletFakes.response(body, headers));
		assertTrue(body.toString().contains("/samlLogin/u9\"") && body.toString().contains("/samlLogout/u9\""));
		assertTrue(headers.get("Content-Disposition").startsWith("attachment"));
		StringWriter pem = new StringWriter();
		api.downloadSPX509Cert(get(params), ServletFakes.response(pem, headers));
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.US_ASCII)));
		assertEquals("SHA1withRSA", cert.getSigAlgName());
	}

	@Test
	public void savingWithAnIdUpdatesThatConfig() throws Exception {
		JSONObject details = new JSONObject().put("AUTH_MODE_NAME", "TEST_AUTH").put("ISSUER_URL", "a");
		assertTrue(SAMLIDPAuthHandler.saveSAMLIDPSettings(details));
		String id = SAMLIDPAuthHandler.getSAMLConfigurations("TEST_AUTH").keys().next();
		assertTrue(SAMLIDPAuthHandler.saveSAMLIDPSettings(details.put("AUTH_CONFIG_ID", id).put("ISSUER_URL", "b")));
		JSONObject configs = SAMLIDPAuthHandler.getSAMLConfigurations("TEST_AUTH");
		assertEquals(1, configs.length());
		assertEquals("b", configs.getJSONObject(id).getString("ISSUER_URL"));
	}
}
