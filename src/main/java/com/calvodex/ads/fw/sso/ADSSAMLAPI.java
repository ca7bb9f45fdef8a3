/*
 * Lazily created singleton behind the SAML single sign-on settings requests. It reads the current
 * login SAML configuration into a JSON reply with built login and logout URLs, saves a submitted
 * configuration with an optional logo for custom identity providers, and turns SAML off. It also
 * streams the service provider metadata or certificate. Each handler writes its JSON or file
 * straight to the response and returns null. Reading and saving share state only through
 * SAMLIDPAuthHandler and product parameters such as FORCE_SAML_LOGIN and SAML_CUSTOM_URL. A
 * URL_CONFIG_ID that is posted back is reused on save, which keeps the URLs unchanged.
 */
package com.calvodex.ads.fw.sso;

import com.adventnet.authentication.util.AuthUtil;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.util.ServletRequestHandler;
import com.calvodex.ads.fw.iamapps.handler.sso.idpauth.SAMLIDPAuthHandler;
import com.calvodex.ads.fw.iamapps.interfaces.SAMLInterface;
import com.calvodex.ads.fw.onpremise.util.FileUtil;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;
import com.calvodex.ads.fw.util.ADSObjectBuilder;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSSAMLAPI {

	private static Logger out = Logger.getLogger("ADSLogger");

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	private static volatile ADSSAMLAPI instance = null;

	public static ADSSAMLAPI getInstance() {
		if (instance == null) {
			synchronized (ADSSAMLAPI.class) {
				if (instance == null) {
					instance = new ADSSAMLAPI();
				}
			}
		}
		return instance;
	}

	private ADSSAMLAPI() {

	}

	/**
	 * Builds the settings reply. A config id generated here for an unconfigured product is only
	 * placed in the reply, not saved.
	 */
	public String getSAMLSettings(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ADSResourceBundle rb = I18N.getInstance().getBundle();
		JSONObject responseObj = new JSONObject();
		boolean isSAMLEnabled = SAMLIDPAuthHandler.isSAMLEnabled();
		responseObj.put("isSAMLEnabled", isSAMLEnabled);

		JSONArray samlProviderList = SAMLIDPAuthHandler.getSAMLIdpAuthenticators();
		responseObj.put("SAMLIDPDetails", samlProviderList);

		String samlLoginPath = SAMLIDPAuthHandler.getAuthParamValue("AUTH_LOGIN_URL");
		String samlLogoutPath = SAMLIDPAuthHandler.getAuthParamValue("AUTH_LOGOUT_URL");
		JSONObject samlConfigurations = SAMLIDPAuthHandler.getSAMLConfigurations("LOGIN_AUTH");

		String urlConfigId = ""; // NO I18N
		JSONObject samlSSOProps = new JSONObject();
		if (samlConfigurations != null && samlConfigurations.length() > 0) {
			// If several LOGIN_AUTH configurations exist, each iteration overwrites samlSSOProps,
			// so the last key returned by the iterator wins.
			for (Iterator it = samlConfigurations.keys(); it.hasNext();) {
				samlSSOProps = samlConfigurations.getJSONObject(it.next().toString());
			}
		}
		// Without any configuration, samlSSOProps stays the empty object created above, and the
		// else branch fills a blank form.
		if (samlSSOProps != null && samlSSOProps.length() > 0) {

			urlConfigId = samlSSOProps.getString("URL_CONFIG_ID"); // NO I18N
			String providerName = samlSSOProps.getString("IDP_PROVIDER_NAME"); // NO I18N

			samlSSOProps.getString("IDP_AUTHENTICATOR_ID"); // NO I18N
			Boolean isNormalConfigured = Boolean.FALSE;

			// Marks the provider as a known one when its stored name matches the localized display
			// name of any listed provider's CLIENT_VALUE key.
			for (int i = 0; samlProviderList != null && i < samlProviderList.length(); i++) {

				JSONObject currProvider = (JSONObject) samlProviderList.get(i);

				if (providerName.equals(rb.getString(currProvider.getString("CLIENT_VALUE")))) {
					isNormalConfigured = Boolean.TRUE;
				}

			}

			// An unmatched name is treated as a custom issuer and copied into customissuerurl; the
			// IDP_PROVIDER_NAME put rewrites the same value.
			if (!isNormalConfigured) {
				samlSSOProps.put("IDP_PROVIDER_NAME", providerName);
				samlSSOProps.put("customissuerurl", providerName);
			}

		} else {

			samlSSOProps.put("AUTH_CONFIG_ID", 0);
			samlSSOProps.put("ISSUER_URL", "");
			samlSSOProps.put("LOGIN_URL", "");
			samlSSOProps.put("IDP_PROVIDER_NAME", "");
			samlSSOProps.put("LOGOUT_URL", "");
			samlSSOProps.put("PUBLIC_KEY", "");
			samlSSOProps.put("IDP_AUTHENTICATOR_ID", 0);
			samlSSOProps.put("customissuerurl", "");
			samlSSOProps.put("SAML_LOGOUT_REQ_SIGNED", false);
			samlSSOProps.put("SAML_LOGOUT_RES_SIGNED", false);
		}

		// Empty when nothing is configured or an empty id was stored; a new identifier is then
		// used in the reply.
		if (urlConfigId.equals("")) {
			urlConfigId = ProductUniqueSeqGenerator.generateUniqueIdentifier();
		}
		samlSSOProps.put("URL_CONFIG_ID", urlConfigId); // NO I18N
		samlSSOProps.put("FORCE_SAML_LOGIN", SAMLIDPAuthHandler.isForceSAMLLogin());

		responseObj.put("SAMLSSOProps", samlSSOProps);

		String accessURL = "";
		String logoutURL = "";
		String serverURL = null;

		// A configured SAML_IMPL_CLASS supplies the base server URL; otherwise the product data
		// provider does.
		if (CommonUtil.getProductParamValue("SAML_IMPL_CLASS") != null) {
			SAMLInterface samlAuthClass = (SAMLInterface) AuthUtil
					.createInstance(CommonUtil.getProductParamValue("SAML_IMPL_CLASS"));
			serverURL = samlAuthClass.getProductAccessUrl();
		} else {
			serverURL = ADSObjectBuilder.getInstance().getProductDataProviderImpl()
					.getProductAccessUrl();
		}
		// When SAML_CUSTOM_URL is set, its server URL replaces the one just chosen, and the
		// relative login and logout paths are also returned separately.
		if (CommonUtil.getProductParamValue("SAML_CUSTOM_URL") != null) {
			JSONObject customUrlProps = SAMLIDPAuthHandler.getCustomServerUrl();
			serverURL = customUrlProps.getString("serverURL");
			customUrlProps.put("urlConfig", samlLoginPath + "/" + urlConfigId);
			customUrlProps.put("logoutUrlConfig", samlLogoutPath + "/" + urlConfigId);
			responseObj.put("customUrlProps", customUrlProps);
		}

		accessURL = serverURL + samlLoginPath + "/" + urlConfigId;
		logoutURL = serverURL + samlLogoutPath + "/" + urlConfigId;

		responseObj.put("accessURL", accessURL);
		responseObj.put("logoutURL", logoutURL);
		responseObj.put("PRODUCT_NAME", CommonUtil.getProductDisplayName());
		CommonUtil.setResponseText(response, responseObj.toString());
		return null;
	}

	/**
	 * Entry point for the form post: parses the multipart request, picks the logoimage file, and
	 * delegates. Any failure is only printed, and no reply is written in that case.
	 */
	public void saveSAMLConfig(HttpServletRequest request, HttpServletResponse response) {

		try {
			JSONObject requestParams = ServletRequestHandler.getMultipartRequestParamters(request);
			String logoImageLabel = "logoimage";
			// Uses the already parsed REQUEST_ITEMS list when present, otherwise reads the file
			// from the request itself.
			JSONObject fileJson = requestParams.has("REQUEST_ITEMS")
					? FileUtil.getFileFromMultipartRequest((List) requestParams.get("REQUEST_ITEMS"), logoImageLabel)
					: FileUtil.getFileFromRequest(request, logoImageLabel);
			saveSAMLConfig(request, response, requestParams.getJSONObject("REQUEST_PARAMS"), fileJson);
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps the LOGONPARAMS JSON into the keys that saveSAMLIDPSettings takes and stores a custom
	 * logo if one was uploaded. It then records FORCE_SAML_LOGIN and SAML_CUSTOM_URL, enables SAML
	 * and adds a tracking entry. Every exception, including a failed save, becomes a failed reply
	 * whose samlMessage is the exception message.
	 */
	public String saveSAMLConfig(HttpServletRequest request, HttpServletResponse response, JSONObject requestParams,
			JSONObject fileJson) throws Exception {

		ADSResourceBundle rb = I18N.getInstance().getBundle();
		JSONObject result = new JSONObject();
		JSONObject samlConfigDetails = new JSONObject();
		String message = "";
		String messageType = "";
		boolean isCustom = Boolean.FALSE;
		try {

			String logonParams = requestParams.getString("LOGONPARAMS");
			JSONObject jsonParam = new JSONObject(logonParams);

			String providerName = jsonParam.has("IDP_PROVIDER_NAME")
					? (String) jsonParam.get("IDP_PROVIDER_NAME") : "";
			String issuerURL = jsonParam.has("ISSUER_URL") ? (String) jsonParam.get("ISSUER_URL") : "";
			String loginURL = jsonParam.has("LOGIN_URL") ? (String) jsonParam.get("LOGIN_URL") : "";
			String logoutURL = jsonParam.has("LOGOUT_URL") ? (String) jsonParam.get("LOGOUT_URL") : "";
			// Boolean.valueOf is true only for the text true in any case, so values such as 1 or
			// yes count as false.
			boolean signLogoutReq = jsonParam.has("SAML_LOGOUT_REQ_SIGNED")
					&& Boolean.valueOf(String.valueOf(jsonParam.get("SAML_LOGOUT_REQ_SIGNED")));
			boolean signLogoutResp = jsonParam.has("SAML_LOGOUT_RES_SIGNED")
					&& Boolean.valueOf(String.valueOf(jsonParam.get("SAML_LOGOUT_RES_SIGNED")));
			String forceSAMLLogin = jsonParam.has("FORCE_SAML_LOGIN")
					? String.valueOf(jsonParam.get("FORCE_SAML_LOGIN")) : "false"; // NO I18N
			String publicKey = jsonParam.has("PUBLIC_KEY") ? (String) jsonParam.get("PUBLIC_KEY") : "";
			String customissurl = jsonParam.has("customissuerurl") ? (String) jsonParam.get("customissuerurl") : "";

			// The value must be a JSON integer; a string such as "5" throws ClassCastException,
			// which ends in a failed reply.
			String samlConfigId = jsonParam.has("AUTH_CONFIG_ID")
					? String.valueOf((Integer) jsonParam.get("AUTH_CONFIG_ID")) : "";
			String idpAuthenticatorId = jsonParam.has("IDP_AUTHENTICATOR_ID")
					? String.valueOf((Integer) jsonParam.get("IDP_AUTHENTICATOR_ID")) : "";
			String urlConfigId = jsonParam.has("URL_CONFIG_ID") ? (String) jsonParam.get("URL_CONFIG_ID") : "";
			String assertionType = jsonParam.has("isAssertionSignForced")
					? (String) jsonParam.get("isAssertionSignForced") : "false"; // NO I18N
			String customServerUrl = jsonParam.has("customServerUrl")
					? (String) jsonParam.get("customServerUrl") : "";
			boolean isCustomIDP = jsonParam.has("isCustomIDP") && jsonParam.getBoolean("isCustomIDP");
			// Picking the localized custom option with a non-empty issuer, or sending isCustomIDP
			// true, makes the custom issuer value the provider name and enables the logo step.
			if ((providerName.equals(rb.getString("ads.saml.config.form.idp.custom_saml"))
					&& !customissurl.equals("")) // NO I18N
					|| isCustomIDP) {
				providerName = customissurl;
				isCustom = Boolean.TRUE;
			}

			samlConfigDetails.put("ISSUER_URL", issuerURL);
			samlConfigDetails.put("LOGIN_URL", loginURL);
			samlConfigDetails.put("LOGOUT_URL", logoutURL);
			samlConfigDetails.put("PUBLIC_KEY", publicKey);
			samlConfigDetails.put("SAML_LOGOUT_REQ_SIGNED", signLogoutReq); // NO I18N
			samlConfigDetails.put("SAML_LOGOUT_RES_SIGNED", signLogoutResp); // NO I18N
			if (CommonUtil.getProductParamValue("SAML_IMPL_CLASS") != null) {
				samlConfigDetails.put("SAML_AUTH_CLASS", CommonUtil.getProductParamValue("SAML_IMPL_CLASS")); // NO I18N
			} else {
				samlConfigDetails.put("SAML_AUTH_CLASS", "com.calvodex.ads.fw.sso.ADSSAMLImpl"); // NO I18N
			}
			samlConfigDetails.put("IS_SAML_LOGOUT_DISABLED", Boolean.valueOf(false)); // NO I18N
			samlConfigDetails.put("AUTH_MODE_NAME", "LOGIN_AUTH"); // NO I18N
			samlConfigDetails.put("IDP_PROVIDER_NAME", providerName); // NO I18N
			samlConfigDetails.put("IDP_AUTHENTICATOR_ID", idpAuthenticatorId); // NO I18N
			samlConfigDetails.put("IS_ASSERTION_SIGNED_FORCED", assertionType);
			// An empty or 0 id, as sent by the blank form, leaves AUTH_CONFIG_ID out, so no
			// existing configuration id is passed to the save.
			if ((!samlConfigId.equals("")) && (!samlConfigId.equals("0"))) {
				samlConfigDetails.put("AUTH_CONFIG_ID", samlConfigId); // NO I18N
			}
			if (urlConfigId.equals("")) {
				samlConfigDetails.put("URL_CONFIG_ID", ProductUniqueSeqGenerator.generateUniqueIdentifier()); // NO I18N
			} else {
				samlConfigDetails.put("URL_CONFIG_ID", urlConfigId); // NO I18N
			}

			boolean isSAMLConfigured = true;
			if (isCustom) {

				String idpLogoName = null;
				String idpLogoPath = null;

				if (fileJson != null) {
					idpLogoName = fileJson.has("FILE_NAME") ? (String) fileJson.get("FILE_NAME") : null;
				}
				/*
				 * Storing the IDP Logo in the images/saml_logos dir
				 */
				String path = CommonUtil.getProductParamValue("SAML_LOGO_LOCATION"); // NO I18N

				// Without SAML_LOGO_LOCATION, the logo goes under webapps plus the product
				// docbase, which defaults to the ads folder. A configured location has its forward
				// slashes converted to the platform separator.
				if (path == null) {
					path = "webapps"
							+ CommonUtil.getProductParamValue("PRODUCT_DEFAULT_DOCBASE_VALUE", File.separator + "ads"); // NO I18N
				} else {
					path = path.replace("/", File.separator);
				}

				String dir = System.getProperty("server.home") + File.separator + path + File.separator + "images/saml_logos/"; // NO I18N

				// With no uploaded file name, the config is saved without IDP_PROVIDER_LOGO_PATH.
				if (!(idpLogoName == null || idpLogoName.equals(""))) // NO I18N
				{
					// Rejects names that resolve outside the logo folder before anything is
					// written.
					if (!isInsideDirectory(dir, idpLogoName)) {
						throw new IllegalArgumentException("Invalid logo file name: " + idpLogoName); // NO I18N
					}
					try {
						idpLogoPath = FileUtil.storeFile((File) fileJson.opt("FILE"), idpLogoName, dir);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					/*
					 * Storing the relative path for the IDP logo image
					 */
					samlConfigDetails.put("IDP_PROVIDER_LOGO_PATH", "images/saml_logos/" + idpLogoName);
				}
			}
			// A false result becomes an exception below, so the product parameters, SAML status
			// and tracking entry are only updated after a successful save.
			isSAMLConfigured = SAMLIDPAuthHandler.saveSAMLIDPSettings(samlConfigDetails);
			if (isSAMLConfigured) {
				if (message.equals("")) {
					message = "ads.common.text.saml_saved_success"; // NO I18N
					messageType = "success"; // NO I18N
					// The raw FORCE_SAML_LOGIN text from the request is stored, with false as the
					// default.
					CommonUtil.setProductParamValue(String.valueOf(CommonUtil.getProductId()), "FORCE_SAML_LOGIN", forceSAMLLogin); // NO I18N
					// An empty customServerUrl leaves any earlier SAML_CUSTOM_URL in place.
					if (!customServerUrl.equals("")) {
						CommonUtil.setProductParamValue(String.valueOf(CommonUtil.getProductId()), "SAML_CUSTOM_URL", customServerUrl); // NO I18N
					}
				}
			} else {
				// The message is an i18n key, which the catch below returns as samlMessage.
				throw new Exception("ads.error.error_occurred"); // NO I18N
			}
			SAMLIDPAuthHandler.setSAMLStatus(true);
			SAMLIDPAuthHandler.addMETrackEntry(providerName);
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
			messageType = "failed"; // NO I18N
		}
		result.put("samlMessage", message); // NO I18N
		result.put("samlMessageType", messageType); // NO I18N
		CommonUtil.setResponseText(response, result.toString());
		return null;
	}

	/**
	 * Resolves both paths canonically, so .. segments and symbolic links are followed, and accepts
	 * only a strict descendant of the base. Example: base /srv/images/saml_logos with ../x.png
	 * resolves to /srv/images/x.png and is rejected. An empty name resolves to the base itself and
	 * is also rejected.
	 */
	private static boolean isInsideDirectory(String dir, String fileName) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		return !target.equals(base) && target.toPath().startsWith(base.toPath());
	}

	/**
	 * Turns SAML off and records a null tracking entry, then replies with an i18n key on success
	 * or the exception message on failure.
	 */
	public String disableSSO(HttpServletRequest request, HttpServletResponse response) throws JSONException {
		String status = "failed";
		String messageType = "success";
		response.setContentType("text/html"); // NO I18N
		JSONObject result = new JSONObject();
		try {
			SAMLIDPAuthHandler.setSAMLStatus(false);
			SAMLIDPAuthHandler.addMETrackEntry(null);
			status = "ads.common.text.success_update";
			messageType = "success";
		} catch (Exception e) {
			e.printStackTrace();
			status = e.getMessage();
			messageType = "failed";
		}
		result.put("samlMessage", status);
		result.put("samlMessageType", messageType);
		CommonUtil.setResponseText(response, result.toString());
		return null;
	}

	/**
	 * Streams the metadata for the config id in the uniqueId parameter. Unlike getSAMLSettings, it
	 * calls the provider's getProductAccessUrl(true), and failures are only printed.
	 */
	public String downloadSPMetadata(HttpServletRequest request, HttpServletResponse response) {
		try {
			String uniqueId = request.getParameter("uniqueId");
			String accessURL = "";
			if (CommonUtil.getProductParamValue("SAML_IMPL_CLASS") != null) {
				SAMLInterface samlAuthClass = (SAMLInterface) AuthUtil
						.createInstance(CommonUtil.getProductParamValue("SAML_IMPL_CLASS"));
				accessURL = samlAuthClass.getProductAccessUrl();
			} else {
				accessURL = ADSObjectBuilder.getInstance().getProductDataProviderImpl()
						.getProductAccessUrl(true);
			}
			SAMLIDPAuthHandler.downloadSPMetadata(uniqueId, accessURL, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String downloadSPX509Cert(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Uses SHA256 when no shaMethod parameter is given.
			String shaMethod = request.getParameter("shaMethod") != null
					? request.getParameter("shaMethod") : "SHA256"; // NO I18N
			SAMLIDPAuthHandler.downloadSPX509Cert(shaMethod, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
