/*
 * Sends three kinds of analytics records to Firebase Analytics through one FirebaseAnalytics
 * instance fetched at construction: generic events, user identification and screen views. Each
 * method builds a Bundle, adds optional fields only when they are non-null, stamps a fixed
 * platform value and logs the bundle under the name "Event" or "ScreenView".
 */
package com.priraro.wif.servicelayer.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class AnalyticsService
{
	/*#########################################################################################
	 PRIVATE MEMBERS
	 #########################################################################################*/
	
	private final FirebaseAnalytics					m_firebaseAnalytics;

	
	/*#########################################################################################
	 PUBLIC METHODS
	 #########################################################################################*/

	public AnalyticsService(Context context)
	{
		m_firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}
	
	/**
	 * Label and value are optional, and a null leaves that key out of the bundle altogether
	 * instead of storing an empty entry.
	 */
	public void addEvent(String category, String action, String label, Long  value)
	{
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("action", action);
		if (label != null)
		{
			bundle.putString("label", label);
		}
		if (value != null)
		{
			bundle.putLong("value", value);
		}
		bundle.putString("platform", "android");
		m_firebaseAnalytics.logEvent("Event", bundle);
	}
	
	/**
	 * Logged under the same "Event" name as addEvent, so user records share that event stream and
	 * are told apart only by the userId key; the custom map goes in as a Serializable under
	 * "extras".
	 */
	public void setUser(String userID, String category, String action, HashMap<Integer, String> custom)
	{
		Bundle bundle = new Bundle();
		bundle.putString("userId", userID);
		bundle.putString("category", category);
		bundle.putString("action", action);
		if (custom != null)
		{
			bundle.putSerializable("extras", custom);
		}
		bundle.putString("platform", "android");
		m_firebaseAnalytics.logEvent("Event", bundle);
	}
	
	public void addScreenView(String screen, HashMap<Integer, String> custom)
	{
		Bundle bundle = new Bundle();
		bundle.putString("screen", screen);
		if (custom != null)
		{
			bundle.putSerializable("extras", custom);
		}
		bundle.putString("platform", "android");
		m_firebaseAnalytics.logEvent("ScreenView", bundle);
	}
}
