/*
 * Exception whose message is either a caller-supplied text or the local message of an ErrorCode
 * constant. Each ErrorCode pairs a descriptive text with a local message from
 * ADSErrorHandler.getFormattedError. getErrorMessage turns a code name received as a string into
 * that local message, falling back to a default formatted error.
 */
package com.calvodex.ads.fw.iamapps.cloud.zoho;

import com.calvodex.ads.fw.util.ADSErrorHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class ZohoException extends Exception {

	private static final long serialVersionUID = -3029843632991306639L;

	private static final Logger LOGGER = Logger.getLogger(ZohoException.class.getName());

	/**
	 * Returned by getMessage. Neither constructor passes a message to the superclass, so this
	 * field is the only message source.
	 */
	private String message;

	public ZohoException(String message) {
		this.message = message;
	}

	public ZohoException(ErrorCode errorCode) {
		this(errorCode.getADSMessage());
	}

	@Override
	public String getMessage() {
		return message;
	}

	//@formatter:off
	public enum ErrorCode {
		//API ERROR
		API100("Operation not allowed. Authorization failed", 								ADSErrorHandler.getFormattedError("00025")),
		API101("API not enabled", 															ADSErrorHandler.getFormattedError("00003")),
		API102("Error occured", 															ADSErrorHandler.getFormattedError("00009")),
		API104("Invalid authorization header", 												ADSErrorHandler.getFormattedError("00024")),
		API105("IP not allowed for API Invocation", 										ADSErrorHandler.getFormattedError("00023")),
		API106("APIKEY is invalid. APIKEY should be renewed", 								ADSErrorHandler.getFormattedError("00022")),
		API107("Unsupported API", 															ADSErrorHandler.getFormattedError("00021")),

		U101("User not found", 																ADSErrorHandler.getFormattedError("00013")),
		U102("Email address not found", 													ADSErrorHandler.getFormattedError("00014")),
		U103("User not enabled ", 															ADSErrorHandler.getFormattedError("00016")),

		O102("No such domain", 																ADSErrorHandler.getFormattedError("00000010")),
		O103("Org Domain is not yet verified", 												ADSErrorHandler.getFormattedError("00020")),

		AUTH001("Invalid User Name or Password", 											ADSErrorHandler.getFormattedError("00002"));
		//@formatter:on

		private final String adsMessage;
		private final String zohoMessage;

		/**
		 * Constants pass the descriptive text first and the local message second. Both are fixed
		 * when the enum class initializes, so getFormattedError runs once per constant.
		 */
		ErrorCode(String zohoMessage, String adsMessage) {
			this.zohoMessage = zohoMessage;
			this.adsMessage = adsMessage;
		}

		public String getZohoMessage() {
			return zohoMessage;
		}
		
		public String getADSMessage() {
			return adsMessage;
		}
	}

	/**
	 * Looks the code up by exact constant name. "U101" yields U101's local message, while "u101",
	 * "X1" or null end in the catch and return the default.
	 */
	public static String getErrorMessage(String errorCode) throws JSONException {
		String msg = ADSErrorHandler.getFormattedError("00009"); // Default Error

		try {
			msg = ErrorCode.valueOf(errorCode).getADSMessage();
		}
		catch (Exception e) {
			// Covers both an unknown name and a null name. The full trace is logged only at FINE.
			LOGGER.log(Level.WARNING, "Unhandled ErrorCode : {0}, Exception : {1}", new Object[] { errorCode, e.getMessage() });
			LOGGER.log(Level.FINE, null, e);
		}
		return msg;
	}
}
