package com.calvodex.ads.fw.iamapps.handler.sso.idpauth;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.JSONUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SAML single sign-on settings of this product: the on/off switch and options (product params),
 * the IdP configurations (ADSSAMLConfig), the IdP list (ADSSAMLIdpList) and the service provider's
 * metadata and certificates (keys saml-sha1 / saml-sha256 in server.home/conf/server.keystore).
 */
public class SAMLIDPAuthHandler {

	private static Logger out = Logger.getLogger("ADSLogger");

	private static final String CONFIG_TABLE = "ADSSAMLConfig"; // NO I18N

	public static boolean isSAMLEnabled() {
		// A missing param parses as false, so SAML stays off until set.
		return Boolean.parseBoolean(CommonUtil.getProductParamValue("SAML_ENABLED")); // NO I18N
	}

	public static void setSAMLStatus(boolean enabled) throws Exception {
		setParam("SAML_ENABLED", String.valueOf(enabled)); // NO I18N
	}

	public static boolean isForceSAMLLogin() {
		return Boolean.parseBoolean(CommonUtil.getProductParamValue("FORCE_SAML_LOGIN")); // NO I18N
	}

	/** The known IdPs: [{"IDP_AUTHENTICATOR_ID":id,"CLIENT_VALUE":i18n key of the name}]. */
	public static JSONArray getSAMLIdpAuthenticators() throws Exception {
		return JSONUtil.getTableDataAsJSON("ADSSAMLIdpList", null); // NO I18N
	}

	/** A SAML path param of the product: AUTH_LOGIN_URL or AUTH_LOGOUT_URL. */
	public static String getAuthParamValue(String name) {
		return CommonUtil.getProductParamValue(name);
	}

	/** The stored configurations of the auth mode, keyed by AUTH_CONFIG_ID. */
	public static JSONObject getSAMLConfigurations(String authMode) throws Exception {
		JSONObject result = new JSONObject();
		JSONArray rows = JSONUtil.getTableDataAsJSON(CONFIG_TABLE, new Criteria(Column.getColumn(CONFIG_TABLE, "AUTH_MODE_NAME"), authMode, QueryConstants.EQUAL)); // NO I18N
		for (int i = 0; i < rows.length(); i++) {
			// Keyed by AUTH_CONFIG_ID as text, each value the whole row.
			result.put(String.valueOf(rows.getJSONObject(i).get("AUTH_CONFIG_ID")), rows.getJSONObject(i)); // NO I18N
		}
		return result;
	}

	/**
	 * Stores the details (keys are ADSSAMLConfig columns): updates the row of AUTH_CONFIG_ID when
	 * given and found, else inserts a new one. False when the database refuses.
	 */
	public static boolean saveSAMLIDPSettings(JSONObject details) {
		try {
			Persistence persistence = CommonUtil.getPersistence();
			DataObject dO = persistence.constructDataObject();
			if (details.has("AUTH_CONFIG_ID")) { // NO I18N
				// The id is parsed from its text, so 5 and "5" both work. A non-numeric id throws
				// NumberFormatException, which is caught and gives false.
				dO = persistence.get(CONFIG_TABLE, new Criteria(Column.getColumn(CONFIG_TABLE, "AUTH_CONFIG_ID"), Long.valueOf(details.get("AUTH_CONFIG_ID").toString()), QueryConstants.EQUAL)); // NO I18N
			}
			// An id given but not found falls through to insert. The given id is never set on the
			// new row.
			Row row = dO.getRow(CONFIG_TABLE);
			if (row == null) {
				row = new Row(CONFIG_TABLE);
				dO.addRow(row);
			} else {
				dO.updateRow(row);
			}
			for (String key : details.keySet()) {
				if (!key.equals("AUTH_CONFIG_ID")) { // NO I18N
					// Every key besides AUTH_CONFIG_ID is written as a column, so keys must be
					// ADSSAMLConfig column names.
					row.set(key, details.get(key));
				}
			}
			// One update call both inserts the new row and saves the changed one.
			persistence.update(dO);
			return true;
		} catch (Exception e) {
			out.log(Level.INFO, "Exception in SAMLIDPAuthHandler.saveSAMLIDPSettings()", e); // NO I18N
			return false;
		}
	}

	public static JSONObject getCustomServerUrl() {
		return new JSONObject().put("serverURL", CommonUtil.getProductParamValue("SAML_CUSTOM_URL")); // NO I18N
	}

	/** Records the configured IdP's name (product param SAML_PROVIDER); null clears it. */
	public static void addMETrackEntry(String providerName) throws Exception {
		setParam("SAML_PROVIDER", providerName); // NO I18N
	}

	/** Sends the SP metadata (login and logout URLs of uniqueId, SHA256 certificate) as an attachment. */
	public static void downloadSPMetadata(String uniqueId, String accessURL, HttpServletResponse response) throws Exception {
		// No separator is added between accessURL and the path param. One of them must supply the
		// "/". A missing param puts the text "null" into the URL.
		String loginURL = accessURL + getAuthParamValue("AUTH_LOGIN_URL") + "/" + uniqueId; // NO I18N
		String logoutURL = accessURL + getAuthParamValue("AUTH_LOGOUT_URL") + "/" + uniqueId; // NO I18N
		// The login URL serves as both entityID and the HTTP-POST assertion consumer location.
		// Values are inserted without XML escaping, so they must hold no quotes, "<" or "&".
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" // NO I18N
				+ "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + loginURL + "\">\n" // NO I18N
				+ "<md:SPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">\n" // NO I18N
				+ "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:X509Data><ds:X509Certificate>" // NO I18N
				+ Base64.getEncoder().encodeToString(getSPCertificate("SHA256").getEncoded()) // NO I18N
				+ "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>\n" // NO I18N
				+ "<md:SingleLogoutService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"" + logoutURL + "\"/>\n" // NO I18N
				+ "<md:AssertionConsumerService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" Location=\"" + loginURL + "\" index=\"0\"/>\n" // NO I18N
				+ "</md:SPSSODescriptor>\n</md:EntityDescriptor>\n"; // NO I18N
		sendAttachment(response, "application/samlmetadata+xml", "sp-metadata.xml", xml); // NO I18N
	}

	/** Sends the SP certificate signed with SHA1 or (any other value) SHA256, in PEM, as an attachment. */
	public static void downloadSPX509Cert(String shaMethod, HttpServletResponse response) throws Exception {
		// Anything but "SHA1" in any case, null included, selects SHA256.
		String sha = "SHA1".equalsIgnoreCase(shaMethod) ? "SHA1" : "SHA256"; // NO I18N
		String pem = "-----BEGIN CERTIFICATE-----\n" // NO I18N
				+ Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(getSPCertificate(sha).getEncoded()) // NO I18N
				+ "\n-----END CERTIFICATE-----\n"; // NO I18N
		sendAttachment(response, "application/x-pem-file", "sp-certificate-" + sha.toLowerCase() + ".pem", pem); // NO I18N
	}

	private static Certificate getSPCertificate(String sha) throws Exception {
		File file = new File(System.getProperty("server.home"), "conf" + File.separator + "server.keystore"); // NO I18N
		// The alias is "saml-sha1" or "saml-sha256". getInstance(File, char[]) detects the
		// keystore type from the file itself.
		return KeyStore.getInstance(file, "adventnet".toCharArray()).getCertificate("saml-" + sha.toLowerCase()); // NO I18N
	}

	private static void sendAttachment(HttpServletResponse response, String contentType, String fileName, String body) throws Exception {
		response.setContentType(contentType);
		response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\""); // NO I18N
		// With no charset given in the content type, the writer uses the container's default
		// encoding.
		response.getWriter().write(body);
	}

	private static void setParam(String name, String value) throws Exception {
		// Stored under this product's id. A null value clears the param.
		CommonUtil.setProductParamValue(String.valueOf(CommonUtil.getProductId()), name, value);
	}
}
