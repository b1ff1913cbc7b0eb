package com.priraro.wif.servicelayer.api;

import org.json.JSONObject;

/**
 * Callback taking a status code and the parsed JSON response.
 */
public interface APICompletionHandler
{
	public void completionHandler(int status, JSONObject response);
}
