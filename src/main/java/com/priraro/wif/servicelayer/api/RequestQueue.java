/*
 * Runs HTTP requests one at a time in the order they are added. Each add wraps the call in a
 * Request whose response handler is this queue, appends it and calls kickQueue, which sends the
 * head only when nothing is in flight. When a response arrives, the caller's completion handler
 * runs first, then the slot is cleared and the next request starts, so the queue advances from the
 * worker threads. cancelRequest removes the first request matching a URL, whether in flight or
 * waiting.
 */
package com.priraro.wif.servicelayer.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RequestQueue implements RequestResponseHandler
{
	/*#########################################################################################
	 PRIVATE MEMBERS
	 #########################################################################################*/

	private final List<Request>				queue = new ArrayList<Request>();
	/**
	 * At most one request is sent at a time, and null means the queue is idle.
	 */
	private Request							requestInFlight = null;
	
	/*#########################################################################################
	 PUBLIC MEMBERS
	 #########################################################################################*/
	
	public final Boolean logging = false;
	
	/*#########################################################################################
	 PUBLIC METHODS
	 #########################################################################################*/
	
	public synchronized void addRequest(String urlString, HashMap<String, String> header, RequestCompletionHandler requestCompletionHandler)
	{
		queue.add(new Request(urlString, "GET", null, header, this, requestCompletionHandler));
		kickQueue();
	}
	
	public synchronized void addRequest(String urlString, String method, JSONObject data, HashMap<String, String> header, RequestCompletionHandler requestCompletionHandler)
	{
		queue.add(new Request(urlString, method, data, header, this, requestCompletionHandler));
		kickQueue();
	}
	
	private synchronized void kickQueue()
	{
		if (requestInFlight==null && queue.size()>0)
		{
			requestInFlight = queue.remove(0);
			Boolean status = requestInFlight.send();
			if (status == false)
			{
				requestInFlight.requestCompletionHandler.completionHandler(0, null);
				requestInFlight = null;
				kickQueue();
			}
		}
	}
	
	@Override
	public void responseHandler(Request request, int status, String response)
	{
		if (logging)
		{
			Log.d("WIF", "Response: " + response);
			Log.d("WIF", "Error: " + status);
		}
		
		// Runs on the request's worker thread outside the lock, so callers can keep adding
		// requests while it runs, but the next request waits until it returns.
		request.requestCompletionHandler.completionHandler(status, response);
		
		synchronized (this)
		{
			requestInFlight = null;
			kickQueue();
		}
	}
	
	public synchronized void cancelRequest(String urlString)
	{
		Boolean processed = false;

		if (requestInFlight != null)
		{
			// Only one match is cancelled: a matching in-flight request ends the search, and the
			// waiting-list loop stops at the first equal URL, so duplicates stay queued.
			if (urlString.compareTo(requestInFlight.urlString) == 0)
			{
				requestInFlight.cancel();
				// Clearing the slot lets the next request start at once, and the cancelled
				// thread's later callback is skipped because cancel set its stopped flag.
				requestInFlight = null;
				kickQueue();
				
				processed = true;
			}
		}
		
		if (processed == false)
		{
			int indexToRemove = -1;
			
			int index = 0;
			for (Request request : queue)
			{
				if (request.urlString.compareTo(urlString) == 0)
				{
					indexToRemove = index;
					break;
				}
				index++;
			}
			
			if (indexToRemove > -1)
			{
				queue.remove(indexToRemove);
			}
		}
	}
}
