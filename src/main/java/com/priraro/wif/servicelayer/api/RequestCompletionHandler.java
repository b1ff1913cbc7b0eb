/*
 * Receives a request's HTTP status and body text; 0 and null mean failure.
 */
package com.priraro.wif.servicelayer.api;

public interface RequestCompletionHandler
{
	public void completionHandler(int status, String response);
}
