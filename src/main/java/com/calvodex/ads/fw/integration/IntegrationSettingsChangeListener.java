package com.calvodex.ads.fw.integration;

import org.json.JSONObject;

/**
 * Told of every change of a product's integration settings; the implementation is named by the
 * product param INTEGRATION_SETTINGS_CHANGE_LISTENER_IMPL. The pre methods may refuse the change.
 */
public interface IntegrationSettingsChangeListener {

	/**
	 * Returning false refuses the update.
	 */
	boolean preUpdate(JSONObject settings) throws Exception;

	void postUpdate(JSONObject settings) throws Exception;

	/**
	 * Returning false refuses the removal.
	 */
	boolean preRemove(JSONObject settings) throws Exception;

	void postRemove(JSONObject settings) throws Exception;
}
