package com.priraro.wif.servicelayer.reachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class ReachabilityService
{
	/**
	 * Must be set before isOnline(), as WIFAnalytics.m_context is.
	 */
	public static Context m_context = null;

	public static boolean isOnline()
	{
		ConnectivityManager manager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and no active network both count as offline. Only a connected network
		// counts as online, not one that is still connecting.
		NetworkInfo network = (manager != null) ? manager.getActiveNetworkInfo() : null;
		return network != null && network.isConnected();
	}
}
