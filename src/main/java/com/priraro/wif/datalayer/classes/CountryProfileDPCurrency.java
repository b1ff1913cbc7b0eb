/*
 * Maps key/value rows of table_country_profile_dp_currency to objects, keyed by a string held in
 * the "key" column with the value in "val". A static list caches one instance per key. get reuses
 * cached objects by key and builds others from the cursor, while create builds one directly,
 * optionally storing it first. CountryProfile.emptyCache does not clear this cache; its own
 * emptyCache does.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryProfileDPCurrency {
	
	private String m_key;
	private String m_value;
	
	private static ArrayList<CountryProfileDPCurrency> m_countryProfileDPCurrencyInstanceList = new ArrayList<CountryProfileDPCurrency>();
	public static void emptyCache()
	{
		m_countryProfileDPCurrencyInstanceList = new ArrayList<CountryProfileDPCurrency>();
	}
	
	/**
	 * Uses compareTo, so key must be non-null, as must every cached key.
	 */
	private static CountryProfileDPCurrency getCachedInstance(String key)
	{
		for (int i=0;i<m_countryProfileDPCurrencyInstanceList.size();++i)
		{
			if (key.compareTo(m_countryProfileDPCurrencyInstanceList.get(i).m_key) == 0)
				return m_countryProfileDPCurrencyInstanceList.get(i);
		}
		return null;
	}
	
	public void setValue(String value)
	{
		m_value = value;
	}
	
	public String getValue()
	{
		return m_value;
	}

	private CountryProfileDPCurrency()
	{
		
	}
	
	/**
	 * The value is read from the val column, the same column store writes.
	 */
	private CountryProfileDPCurrency(Cursor c)
	{
		m_key = c.getString(c.getColumnIndex("key"));
		
		m_value = c.getString(c.getColumnIndex("val"));
	}
	
	/**
	 * Defaults to storing immediately, which updates the row with this key or inserts it.
	 */
	public static CountryProfileDPCurrency create(String key, ModelHelper modelHelper)
	{
		return create(key, modelHelper, true);
	}
	
	public static CountryProfileDPCurrency create(String key, ModelHelper modelHelper, boolean store)
	{
		CountryProfileDPCurrency newObject = new CountryProfileDPCurrency();
		newObject.m_key = key;
		if (store)
		{
			newObject.store(modelHelper);
		}
		
		// The object is cached after the optional store with its value still null, so that first
		// store writes only the key.
		m_countryProfileDPCurrencyInstanceList.add(newObject);
		
		return newObject;
	}
	
	public static List<CountryProfileDPCurrency> get(String where, String[] whereArgs, String orderBy, ModelHelper modelHelper)
	{
		List<CountryProfileDPCurrency> values = new ArrayList<CountryProfileDPCurrency>();
		
		Cursor cursor = modelHelper.startQuery("table_country_profile_dp_currency", where, whereArgs, orderBy);
		
		if (cursor.getCount() > 0)
		{
			for (int i=0;i<cursor.getCount();++i)
			{
				// A key already cached returns the existing object without taking this row's val.
				CountryProfileDPCurrency returnedObject = getCachedInstance(cursor.getString(cursor.getColumnIndex("key")));
				if (returnedObject == null)
				{			
					returnedObject = new CountryProfileDPCurrency(cursor);
					m_countryProfileDPCurrencyInstanceList.add(returnedObject);
				}
				values.add(returnedObject);

				cursor.moveToNext();
			}
		}
		
		modelHelper.finishQuery(cursor);
		
		return values;
	}

	public void store(ModelHelper modelHelper)
	{
		store(modelHelper, false);
	}
	
	public void store(ModelHelper modelHelper, boolean add)
	{
		ContentValues values = new ContentValues();
		
		values.put("key", m_key);
		
		if (m_value != null)
			values.put("val", m_value);
		
		if (add)
		{
			modelHelper.addEntryToTable("table_country_profile_dp_currency", values);
		}
		else
		{
			// Rows are matched on the string key itself rather than a numeric id.
			modelHelper.store("table_country_profile_dp_currency", values, "key=?", new String[] {m_key});
		}
	}
}
