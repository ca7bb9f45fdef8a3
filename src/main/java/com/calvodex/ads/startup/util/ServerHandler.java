package com.calvodex.ads.startup.util;

import com.calvodex.ads.fw.util.CommonUtil;

/**
 * Settings of the web server this product runs in.
 */
public class ServerHandler {

	/**
	 * The address the web server is bound to (product details webserver.bind_address); null or
	 * empty when it listens on every address. The server name is unused: there is one server.
	 */
	public static String getWebServerAddress(String serverName) {
		// Read on every call. The serverName argument does not change the result.
		return CommonUtil.getProductDetails().getProperty("webserver.bind_address"); // NO I18N
	}
}
