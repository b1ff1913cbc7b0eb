/*
 * Performs one HTTP request on a fresh background thread and reports its status and UTF-8 response
 * body to a RequestResponseHandler. The constructor only stores the URL, method, JSON body, extra
 * headers and handlers, and nothing is sent until send starts the thread. cancel does not stop the
 * network work: it sets a flag that makes the thread skip its callback, so a cancelled request
 * finishes silently. The completion handler is only held here for the response handler to call.
 */
package com.priraro.wif.servicelayer.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class Request
{
	/*#########################################################################################
	 PRIVATE MEMBERS
	 #########################################################################################*/
	
	private Thread							task = null;
	/**
	 * Volatile because cancel writes it on the caller's thread while the worker thread reads it
	 * just before reporting.
	 */
	private volatile Boolean				stopped = false;
	private final int						kResponseBufferSize = 10*1024;
	/**
	 * Chunk buffer of 10*1024 = 10240 bytes; each request owns one, and only its worker thread
	 * uses it.
	 */
	private final byte[]					readBuffer = new byte[kResponseBufferSize];
	
	/*#########################################################################################
	 PUBLIC MEMBERS
	 #########################################################################################*/

	public final String						urlString;
	private final String					method;
	private final JSONObject				data;
	private final HashMap<String, String>	header;
	public final RequestResponseHandler		responseHandler;
	public final RequestCompletionHandler	requestCompletionHandler;
	
	/*#########################################################################################
	 PUBLIC METHODS
	 #########################################################################################*/
	
	public Request(String url, String requestMethod, JSONObject dataObject, HashMap<String, String> headerFields, RequestResponseHandler handler, RequestCompletionHandler completionHandler)
	{
		urlString = url;
		method = requestMethod;
		data = dataObject;
		header = headerFields;
		responseHandler = handler;
		requestCompletionHandler = completionHandler;
	}
	
	public Boolean send()
	{
		task = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					URL url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod(method);
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("Accept", "application/vnd.wif-v1+json");
					conn.setRequestProperty("charset", "utf-8");
					
					if (header != null)														// Set header fields
					{
						for (String key : header.keySet())
						{
							conn.setRequestProperty(key, header.get(key));
						}
					}
					
					// The body is the UTF-8 bytes of the JSON text, and setDoOutput has to be set
					// before getOutputStream is requested.
					if ("GET" != method && null != data)
					{
						conn.setDoOutput(true);
						final BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
						
						bos.write(data.toString().getBytes("UTF-8"));
						bos.flush();
						
						bos.close();
					}
					
					ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
					try
					{
						final InputStream bis = new BufferedInputStream(conn.getInputStream());
						
						int len = 0;
						// Loop ends when read returns -1; the bytes are decoded as UTF-8 once all
						// are read, so a character split between chunks stays whole.
						while(-1 != len)
						{
							len = bis.read(readBuffer, 0, kResponseBufferSize);
							if (-1 != len)
							{
								responseBytes.write(readBuffer, 0, len);
							}
						}
						
						bis.close();
					}
					catch (Exception ex) {}												// Ignore read exceptions - response string keeps what was read so far
					
					// Read after the body so that a failed input-stream read, as with an error
					// status, still yields the server's status, along with whatever bytes were
					// collected, possibly none.
					int status = conn.getResponseCode();
					
					// A cancelled request drops its result, and the handler is not told.
					if (stopped == false)
					{
						responseHandler.responseHandler(Request.this, status, responseBytes.toString("UTF-8"));
					}
				}
				catch (Exception ex)
				{
					if (stopped == false)
					{
						// Status 0 with a null response stands for a connection or setup failure.
						responseHandler.responseHandler(Request.this, 0, null);
					}
				}
			}
		});
		task.start();
		
		return true;
	}
	
	/**
	 * Does nothing before send, since task is still null; after send it only suppresses the
	 * callback, and the connection keeps running.
	 */
	public void cancel()
	{
		if (task != null)
		{
			stopped = true;
		}
	}
}
