/*
 * Called by a Request from its worker thread; status 0 with null response marks failure.
 */
package com.priraro.wif.servicelayer.api;

public interface RequestResponseHandler
{
	public void responseHandler(Request request, int status, String response);
}
