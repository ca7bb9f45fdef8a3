/*
 * Request handlers that register this server with another product, remove that registration, show
 * or hide products and report their status. Each handler writes a JSON text to the response and
 * returns null. save and remove share one path: preIntegrationSettings builds the static
 * productSettings and checks connectivity and credentials, a configured listener may veto, and
 * updateProductDetails sends this server's details to the product before local jump-to settings
 * change. Because productSettings is shared, preIntegrationSettings must run first, and save and
 * remove are synchronized on the single instance.
 */
package com.calvodex.ads.fw.integration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.api.RestAPIErrorHandlerImpl;
import com.calvodex.ads.fw.api.RestAPIKey;
import com.calvodex.ads.fw.api.RestAPIUtil;
import com.calvodex.ads.fw.authorization.authtoken.ADSAuthTokenHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.dbsync.DBSyncLogHandler;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.ha.HAHandler;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;
import com.calvodex.ads.fw.ssl.HostVerifier;
import com.calvodex.ads.fw.ssl.TrustStoreUtil;
import com.calvodex.ads.fw.util.ADSErrorHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.IntegrationUtil;
import com.calvodex.ads.fw.util.JSONUtil;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;
import com.calvodex.ads.fw.version.VersionManager;
import com.calvodex.ads.startup.util.ServerHandler;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationSettingsAPI implements IntegrationConstants {

	public static Logger logger = Logger.getLogger("ADSLogger");
	/**
	 * Built afresh by preIntegrationSettings on each save or remove, then read and modified by
	 * updateProductDetails and the calling method. It holds the settings of the most recent such
	 * request.
	 */
	private static JSONObject productSettings;

	/**
	 * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile IntegrationSettingsAPI instance = null;

	private IntegrationSettingsAPI() {
	}

	public static IntegrationSettingsAPI getInstance() {
		if (instance == null) {
			synchronized (IntegrationSettingsAPI.class) {
				if (instance == null) {
					instance = new IntegrationSettingsAPI();
				}
			}
		}
		return instance;
	}

	public synchronized String save(HttpServletRequest request, HttpServletResponse response) {
		JSONObject statusObj = new JSONObject();
		try {
			// The listener class is loaded by name from a product parameter on every call. If
			// loading or instantiation fails, the outer catch only prints the trace and the client
			// receives an empty JSON object.
			String className = CommonUtil.getProductParamValue("INTEGRATION_SETTINGS_CHANGE_LISTENER_IMPL");
			@SuppressWarnings("unchecked")
			Class<IntegrationSettingsChangeListener> listenerClass = (Class<IntegrationSettingsChangeListener>) Class.forName(className);
			IntegrationSettingsChangeListener integ = listenerClass.newInstance();

			try {
				Long productId = Long.parseLong(request.getParameter("PRODUCT_ID"));
				// Runs before any validation, so the product is already marked enabled when a
				// later check throws.
				IntegrationHandler.updateProductStatus(productId, true);

				// preUpdate is consulted only when preIntegrationSettings returned true. If either
				// returns false, nothing is put in statusObj and the response is {}.
				if (preIntegrationSettings(request) && integ.preUpdate(productSettings)) {
					String protocol = productSettings.getString("PROTOCOL");

					updateProductDetails(request);

					// Comes after updateProductDetails, which may replace HOST with the verified
					// name, so the trusted URL uses that name.
					if (protocol.equalsIgnoreCase("HTTPS")) {
						TrustStoreUtil.trustProductURL(CommonUtil.constructURL(productSettings).toString());
					}

					// Drop user credentials from the settings
					if (productSettings.has("USERNAME")) {
						// The credentials were needed only by the call inside
						// updateProductDetails. Removing them keeps them out of the version
						// lookup, updateSettings and the listener's postUpdate.
						productSettings.remove("USERNAME");
					}
					if (productSettings.has("PASSWORD")) {
						productSettings.remove("PASSWORD");
					}

					String url = CommonUtil.constructURL(productSettings).toString();
					JSONObject versionDetails = VersionManager.getProductVersion(productId, new StringBuilder(url));

					// SEQUENCE_ID is copied only when the version lookup returned PRODUCT_SEQ_NO;
					// otherwise the settings are saved without it.
					if (versionDetails != null && versionDetails.has("PRODUCT_SEQ_NO")) {
						productSettings.put("SEQUENCE_ID", versionDetails.getString("PRODUCT_SEQ_NO"));
					}
					else {
						logger.log(Level.INFO, "Product seqNumber Not found  : "+ versionDetails);
					}

					JumpToHandler.updateSettings(productSettings);

					// sSTATUS is set before postUpdate, so an exception from postUpdate leaves
					// both sSTATUS and eSTATUS in the response.
					statusObj.put("sSTATUS", "ads.admin.integration_settings.message.success");
					integ.postUpdate(productSettings);
				}
			}
			catch (Exception e) {
				// Messages from preIntegrationSettings and updateProductDetails are JSON texts
				// such as
				// {"STATUS_MESSAGE":"ads.admin.integration_settings.message.authentication_required"},
				// and that key becomes eSTATUS. Any other message is mapped through the error
				// properties, or passed through unchanged when none are found.
				String errorStatus = null;
				try {
					errorStatus = new JSONObject(e.getMessage()).getString("STATUS_MESSAGE");
				}
				catch (Exception ex) {
					Properties errorProperties = new RestAPIErrorHandlerImpl().getErrorProperties(e.getMessage());
					errorStatus = errorProperties != null ? errorProperties.getProperty("STATUS_MESSAGE") : e.getMessage();
				}
				statusObj.put("eSTATUS", errorStatus);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtil.setResponseText(response, statusObj.toString());
		return null;
	}

	public synchronized String remove(HttpServletRequest request, HttpServletResponse response) {
		JSONObject statusObj = new JSONObject();
		try {
			// Same listener loading as save; a failure here also yields {}.
			String className = CommonUtil.getProductParamValue("INTEGRATION_SETTINGS_CHANGE_LISTENER_IMPL");
			@SuppressWarnings("unchecked")
			Class<IntegrationSettingsChangeListener> listenerClass = (Class<IntegrationSettingsChangeListener>) Class.forName(className);
			IntegrationSettingsChangeListener integ = listenerClass.newInstance();

			try {
				Long productId = Long.parseLong(request.getParameter("PRODUCT_ID"));
				// As in save, the product is marked enabled before the checks run.
				IntegrationHandler.updateProductStatus(productId, true);

				boolean showAlertMessageWhileRemoveApp = true;
				
				// When mTCall is "remove", preIntegrationSettings tolerates an unreachable
				// component and requires credentials only if the component responds.
				if (preIntegrationSettings(request) && integ.preRemove(productSettings)) {
					
					try {					
						updateProductDetails(request);
					}catch(Exception e){
						// A component that is down is still removed locally
						showAlertMessageWhileRemoveApp = e.getMessage().contains("Connection refused") || e.getMessage().contains("connect timed out") ?false : true;
						if(showAlertMessageWhileRemoveApp){
							throw e;
						}else{
							logger.log(Level.INFO, "Product ID - "+productSettings.getLong("PRODUCT_ID")+" is down , So details of AD360 will not be completely removed from this component.  Exception :"+e.getMessage());
						}										
					}					

					// Reached after a successful remote update or an unreachable component, so
					// local settings are dropped in both cases.
					JumpToHandler.removeSettings(productId);

					statusObj.put("sSTATUS", "ads.admin.integration_settings.message.remove_success");

					integ.postRemove(productSettings);
				}
			}
			catch (Exception e) {
				String errorStatus = null;
				try {
					errorStatus = new JSONObject(e.getMessage()).getString("STATUS_MESSAGE");
				}
				catch (Exception ex) {
					Properties errorProperties = new RestAPIErrorHandlerImpl().getErrorProperties(e.getMessage());
					errorStatus = errorProperties != null ? errorProperties.getProperty("STATUS_MESSAGE") : e.getMessage();
				}
				statusObj.put("eSTATUS", errorStatus);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtil.setResponseText(response, statusObj.toString());
		return null;
	}

	public String enableDisable(HttpServletRequest request, HttpServletResponse response) throws JSONException {
		JSONObject statusObj = new JSONObject();

		try {
			Long productId = Long.parseLong(request.getParameter("PRODUCT_ID"));
			// Only a case-insensitive "true" enables; a missing or different value is treated as a
			// request to disable.
			boolean isEnabled = "true".equalsIgnoreCase(request.getParameter("IS_ENABLED"));

			if (!isEnabled) {
				if (CommonUtil.isProductIntegrated(productId)) {
					throw new Exception("ads.admin.integration_settings.message.cannot_disable_integrated_product");
				}
				// Other enabled products besides this one
				Criteria criteria = new Criteria(Column.getColumn("ADSProducts", "PRODUCT_ID"), CommonUtil.getProductId(), QueryConstants.NOT_EQUAL);
				// Lists enabled products other than CommonUtil.getProductId(). With only A listed,
				// disabling A gives length 1 and fails; with A and B listed it is allowed, so at
				// least one other enabled product remains.
				criteria = criteria.and(new Criteria(Column.getColumn("ADSProducts", "IS_ENABLED"), "true", QueryConstants.EQUAL));
				JSONArray enabledProducts = JSONUtil.getTableDataAsJSON("ADSProducts", criteria);
				if (enabledProducts.length() <= 1) {
					throw new Exception("ads.admin.integration_settings.message.disable_fail");
				}
			}

			IntegrationHandler.updateProductStatus(productId, isEnabled);

			statusObj.put("sSTATUS",  "ads.admin.integration_settings.message.dashboard_" + (isEnabled ? "visible_success" : "hidden_success"));
		}
		catch (Exception e) {
			// Messages thrown here are plain resource keys, not JSON, and are sent as they are.
			statusObj.put("eSTATUS", e.getMessage());
		}
		CommonUtil.setResponseText(response, statusObj.toString());
		return null;
	}

	public String synchronizeNow(HttpServletRequest request, HttpServletResponse response) {
		JSONArray synchronizedProducts; // Sent as JSON to client
		try {
			synchronizedProducts = IntegrationHandler.synchronizeNow(request);
			CommonUtil.setResponseText(response, synchronizedProducts.toString());
		}
		catch (Exception e) {
			// On failure nothing is written to the response; the trace is only printed.
			e.printStackTrace();
		}
		return null;
	}

	public String getIntegrationSettings(HttpServletRequest request, HttpServletResponse response) {
		JSONObject integrationSettings = JumpToHandler.getProductSettingsWOPC();
		CommonUtil.setResponseText(response, JSONUtil.sortJSONArray(integrationSettings).toString());
		return null;
	}

	/**
	 * This returns the list of products that support AD360 application integration.
	 * 
	 * @param request.
	 * @param response.
	 * @return the list of products that support AD360 application integration.
	 */
	public String getIntegratedProducts(HttpServletRequest request, HttpServletResponse response) {
		JSONArray integratedProductsArray = null;
		try {
			ADSResourceBundle rb = I18N.getInstance().getBundle(request);
			integratedProductsArray = JSONUtil.sortJSONArray(JumpToHandler.getProductSettingsWOP(request));

			for (int i = 0; i < integratedProductsArray.length(); i++) {
				JSONObject json = integratedProductsArray.getJSONObject(i);
				// Entries not yet integrated get promotional details localized with the request's
				// bundle. put(i, json) writes the same object back to its slot.
				if (!json.has("IS_INTEGRATED")) {
					json.put("PROMOTIONAL_DETAILS", IntegrationHandler.getProductsPromotionalDetails(rb, json.getLong("PRODUCT_ID")));
					integratedProductsArray.put(i, json);
				}
			}
			CommonUtil.setResponseText(response, integratedProductsArray.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 
	 * This method returns the integrated products status ( UP / Down ) with change in arrow.
	 * 
	 * @param request.
	 * @param response.
	 * @return the integrated products status ( UP / Down ) with change in arrow.
	 */
	public String getIntegratedProductsStatus(HttpServletRequest request, HttpServletResponse response) {
		JSONArray integratedProductsArray = null;
		try {
			ADSResourceBundle rb = I18N.getInstance().getBundle(request);
			integratedProductsArray = JSONUtil.sortJSONArray(JumpToHandler.getProductSettingsWOP(request));
			String arrowClass = null;
			for (int i = 0; i < integratedProductsArray.length(); i++) {
				JSONObject json = integratedProductsArray.getJSONObject(i);
				if (json.has("IS_INTEGRATED")) {

					try {
						// Only whether testConnection throws matters. Its return value is ignored,
						// so any normal return marks the entry "up".
						JumpToHandler.testConnection(json, false);
						arrowClass = "up";
					}
					catch (Exception e) {
						arrowClass = "down";
					}
					json.put("SERVER_STATUS", arrowClass);
					// getString throws if TARGET is absent, which ends the loop in the outer catch
					// and leaves the response unwritten.
					json.put("TARGET", json.getString("TARGET"));
				}
				else {
					json.put("PROMOTIONAL_DETAILS", IntegrationHandler.getProductsPromotionalDetails(rb, json.getLong("PRODUCT_ID")));
				}
				integratedProductsArray.put(i, json);
			}
			CommonUtil.setResponseText(response, integratedProductsArray.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requires productSettings to have been filled by preIntegrationSettings. Posts this server's
	 * address, sequence numbers, event index and the supplied credentials to the product's
	 * /servlet/UpdateProductDetails. It then resets sync subscription state and auth tokens for
	 * that product.
	 */
	private void updateProductDetails(HttpServletRequest request) throws Exception {
		try {
			Long productId = productSettings.getLong("PRODUCT_ID");
			String protocol = productSettings.getString("PROTOCOL");
			String host = productSettings.getString("HOST");
			int port = productSettings.getInt("PORT");
			String context = productSettings.getString("CONTEXT");
			String updateType = request.getParameter("UPDATE_TYPE");
			String localHostName = InetAddress.getLocalHost().getHostName();
			String localHostCN = InetAddress.getLocalHost().getCanonicalHostName();
			// Compares canonical names. A host that resolves to the same canonical name as this
			// machine is stored as not remotely hosted.
			boolean isRemotelyHosted = !InetAddress.getByName(host).getCanonicalHostName().equalsIgnoreCase(localHostCN);
			productSettings.put("IS_REMOTELY_HOSTED", isRemotelyHosted);

			// Over HTTPS the host is replaced by HostVerifier's valid name and written back to
			// productSettings, which save later uses to build the trusted URL.
			if (protocol.equalsIgnoreCase("HTTPS")) {
				host = HostVerifier.getValidHostName(protocol, host, port, context);
				productSettings.put("HOST", host);
			}

			StringBuilder apiUrl = CommonUtil.constructURL(protocol, host, port, context, "/servlet/UpdateProductDetails");
			String integrationUrl = CommonUtil.getProductParamValue("PARENT_JUMPTO_URL");
			Properties params = new Properties();
			params.put("INTEGRATED_PRODUCT_NAME", CommonUtil.getProductName());
			// These values come from the incoming request and describe this server as the client
			// addressed it.
			params.put("PROTOCOL", request.getScheme());
			params.put("HOST", localHostName);
			params.put("SERVER_NAME", request.getServerName());
			params.put("PORT", request.getServerPort());
			params.put("CONTEXT", request.getContextPath());
			params.put("UPDATE_TYPE", updateType);
			params.put("EVENT_INDEX", DBSyncLogHandler.getLatestIndex());
			params.put("PARENT_APP_SEQNO", ProductUniqueSeqGenerator.getCurrentSeqNumber());
			params.put("SEQUENCE_ID", ProductUniqueSeqGenerator.getCurrentSeqNumber());
			if (productSettings.has("USERNAME")) {
				params.put("USERNAME", productSettings.getString("USERNAME"));
			}
			if (productSettings.has("PASSWORD")) {
				// Only the password is URL-encoded; the user name is sent as given.
				params.put("PASSWORD", URLEncoder.encode(productSettings.getString("PASSWORD"), "UTF-8"));
			}

			params.put("PARENT_APP", CommonUtil.getProductName());
			if (integrationUrl != null) {
				params.put("PARENT_JUMPTO_URL", URLEncoder.encode(integrationUrl, "UTF-8"));
			}

			// Without a configured bind address, HOST is verified, and each address it resolves to
			// adds three entries to HOST_NAMES: host name, canonical name and literal address. A
			// host with two addresses gives six entries. The IPv4 preference is set as a JVM-wide
			// system property.
			String bindAddress = ServerHandler.getWebServerAddress(null);
			if (bindAddress == null || bindAddress.isEmpty()) {
				params.put("HOST", HostVerifier.getValidHostName((String)params.get("PROTOCOL"), (String)params.get("HOST"), (Integer)params.get("PORT"), (String)params.get("CONTEXT")));
				System.setProperty("java.net.preferIPv4Stack" , "true");
				JSONArray hostNames = new JSONArray();
				for(InetAddress hostAddress: InetAddress.getAllByName((String)params.get("HOST"))) { 
					hostNames.put(hostAddress.getHostName());
					hostNames.put(hostAddress.getCanonicalHostName());
					hostNames.put(hostAddress.getHostAddress());
				}
				params.put("HOST_NAMES", hostNames);
			}
			else {
				params.put("HOST", bindAddress);
			}
			// Checked last, so under HA the virtual host name overrides either earlier HOST value.
			if (HAHandler.isHAEnabled(CommonUtil.getProductName())) {
				params.put("HOST", HAHandler.getVirtualHostName(CommonUtil.getProductName()));
			}
			params.put("HANDSHAKE_KEY", RestAPIKey.getInstance().getKey());
			Long apiId = RestAPIUtil.getAPIId(productId, "UPDATE_PRODUCT_DETAILS");
			RestAPI api = new RestAPI();
			api.execute(apiId, apiUrl, params);

			String responseText = api.getResponseText();
			// A case-insensitive "success" continues, and "failed" becomes the generic
			// failed_integrate status. Any other text is turned into an error object and thrown as
			// JSON text.
			if (!responseText.equalsIgnoreCase("success")) {
				if (!responseText.equalsIgnoreCase("failed")) {
					throw new Exception(ADSErrorHandler.getErrorObject(responseText).toString());
				}
				else {
					throw new Exception(new JSONObject().put("STATUS_MESSAGE", "ads.admin.integration_settings.message.failed_integrate").toString());
				}
			}
			DBSyncModulesContainer.storeSubscriptionDetails(productId.toString(), "0");
			// Existing data is published unless UPDATE_TYPE is "remove"; a missing UPDATE_TYPE
			// counts as not remove.
			if (updateType == null || !updateType.equalsIgnoreCase("remove")) {
				DBSyncModulesContainer.publishExistingData(productId);
			}
			ADSAuthTokenHandler.removeAllTokens(productId, null);
		}
		catch (Exception e) {
			// Rewrapping keeps only the message, which is all the callers' catch blocks read.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * This does certain pre-requisites before initiating any JumpTo request.
	 * 
	 * @param request.
	 * @return <code>true</code> if pre-requisites are satisfied, <code>false</code> otherwise.
	 * @throws Exception if authentication is required or the product details are invalid.
	 */
	private static boolean preIntegrationSettings(HttpServletRequest request) throws Exception {
		String host = request.getParameter("HOST");
		String protocol = request.getParameter("PROTOCOL");
		// Parsed before the try, so a missing or non-numeric PORT or PRODUCT_ID throws
		// NumberFormatException straight to the caller.
		int port = Integer.parseInt(request.getParameter("PORT"));
		String context = request.getParameter("CONTEXT");
		Long productId = Long.parseLong(request.getParameter("PRODUCT_ID"));
		String userName = request.getParameter("USERNAME");
		String password = request.getParameter("PASSWORD");
		
		// On this machine, "localhost" or the loopback address literal is replaced by the local
		// host name before it is stored in productSettings.
		if(CommonUtil.isSameHost(host) && ("localhost".equalsIgnoreCase(host) || host.equals(InetAddress.getLoopbackAddress().getHostAddress()))){		// Loopback host is replaced by the local host name
		host = InetAddress.getLocalHost().getHostName();
		}
		
		// Rebuilt on every call, replacing whatever an earlier request left. The credentials
		// stored here are the ones updateProductDetails forwards.
		productSettings = new JSONObject();
		productSettings.put("HOST", host);
		productSettings.put("PORT", port);
		productSettings.put("PROTOCOL", protocol);
		productSettings.put("CONTEXT", context);
		productSettings.put("PRODUCT_ID", productId);
		productSettings.put("IS_ENABLED", request.getParameter("IS_ENABLED"));
		productSettings.put("USERNAME", userName);
		productSettings.put("PASSWORD", password);
		productSettings.put("INTEGRATED_PRODUCT_NAME", CommonUtil.getProductName());

		String operation = request.getParameter("mTCall");

		try {
			// For anything but remove, a false connection test skips to the final return false. An
			// exception from the test is rethrown with only its message.
			if (!"remove".equalsIgnoreCase(operation) && JumpToHandler.testConnection(productSettings, true)) {
				Boolean isSameHost = CommonUtil.isSameHost(host);
				// Credentials may be blank only when the product is on this host and
				// HAHandler.isMasterServer() is true; empty strings count as missing.
				// IS_AUTH_REQUIRED is set on the request before the auth-required status is
				// thrown.
				if(isSameHost && !HAHandler.isMasterServer() && (userName == null || userName.equalsIgnoreCase("") || password == null || password.equalsIgnoreCase(""))){
					request.setAttribute("IS_AUTH_REQUIRED", true);
					String failureMsg = new JSONObject().put("STATUS_MESSAGE", "ads.admin.integration_settings.message.authentication_required").toString();
					throw new Exception(failureMsg);
				}else if(!isSameHost && (userName == null || userName.equalsIgnoreCase("") || password == null || password.equalsIgnoreCase(""))){
					request.setAttribute("IS_AUTH_REQUIRED", true);
					String failureMsg = new JSONObject().put("STATUS_MESSAGE", "ads.admin.integration_settings.message.authentication_required").toString();
					throw new Exception(failureMsg);
				}
				if (!IntegrationUtil.isIntegratedProduct(productSettings)) {
					String failureMsg = new JSONObject().put("STATUS_MESSAGE", "ads.admin.integration_settings.message.invalid_product_details").toString();
					throw new Exception(failureMsg);
				}
				else {
					return true;
				}
			}
			else if ("remove".equalsIgnoreCase(operation)) {
				boolean isComponentRunning = false;
				try {
					// During remove, a failed connection test is logged and treated as not
					// running. An unreachable component then needs no credentials and only has to
					// pass validateProductSettings.
					isComponentRunning = JumpToHandler.testConnection(productSettings, true);
				}
				catch (Exception ex) {
					logger.log(Level.INFO, "", ex);
				}
				if (isComponentRunning) {
					Boolean isSameHost = CommonUtil.isSameHost(host);
					if(isSameHost && !HAHandler.isMasterServer() && (userName == null || userName.equalsIgnoreCase("") || password == null || password.equalsIgnoreCase(""))){
						request.setAttribute("IS_AUTH_REQUIRED", true);
						String failureMsg = new JSONObject().put("STATUS_MESSAGE", "ads.admin.integration_settings.message.authentication_required").toString();
						throw new Exception(failureMsg);
					}else if(!isSameHost && (userName == null || userName.equalsIgnoreCase("") || password == null || password.equalsIgnoreCase(""))){
						request.setAttribute("IS_AUTH_REQUIRED", true);
						String failureMsg = new JSONObject().put("STATUS_MESSAGE", "ads.admin.integration_settings.message.authentication_required").toString();
						throw new Exception(failureMsg);
					}
				}
				if (!IntegrationUtil.validateProductSettings(productSettings)) {
					String failureMsg = new JSONObject().put("STATUS_MESSAGE", "ads.admin.integration_settings.message.wrong_component").toString();
					throw new Exception(failureMsg);
				}
				return true;
			}

		}
		catch (Exception e) {
			throw new Exception(e.getMessage());
		}

		// Reached only when the operation is not remove and testConnection returned false.
		return false;
	}
}
