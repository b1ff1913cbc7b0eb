package com.priraro.wif.servicelayer.api;

import org.json.JSONObject;

/**
 * Callback taking an error code and the parsed JSON response.
 */
public interface APICompletionHandler
{
	public void completionHandler(int error, JSONObject response);
}
