/*
 * Keeps booleans and longs in one private shared-preferences file through a lazily made singleton
 * that holds no state of its own. Every get and set opens the file again from the static
 * m_context, so that context must be assigned before the first call. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.priraro.wif.servicelayer.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton keeping small values in the app's shared preferences.
 */
public class LocalStorage
{
	private static final String		kPreferencesName = "wif";

	private static LocalStorage		m_instance = null;
	/**
	 * Must be set before the first use, as WIFAnalytics.m_context is.
	 */
	public static Context			m_context = null;

	private LocalStorage()
	{
	}

	private SharedPreferences preferences()
	{
		return m_context.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
	}

	public static LocalStorage getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new LocalStorage();
		}
		return m_instance;
	}

	public void setValue(String key, boolean value)
	{
		preferences().edit().putBoolean(key, value).apply();
	}

	public void setValue(String key, long value)
	{
		preferences().edit().putLong(key, value).apply();
	}

	public boolean getBoolean(String key)
	{
		return preferences().getBoolean(key, false);
	}

	/**
	 * A key never written reads as 0 here and as false in getBoolean.
	 */
	public long getLong(String key)
	{
		return preferences().getLong(key, 0);
	}
}
