/*
 * Maps rows of table_country_profile_currency to CountryProfileCurrency objects, each tied to a
 * profile through country_profile_id, and keeps one shared instance per id in a static list. get
 * queries the table and reuses a cached object for any id already seen, building and caching one
 * from the cursor otherwise. CountryProfile.getCurrencies calls get with a country_profile_id
 * filter, and CountryProfile.emptyCache also clears this cache.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryProfileCurrency {

	private int m_id;
	private String m_name;
	private String m_code;
	private String m_symbol;
	/**
	 * Holds the owning CountryProfile's id; store writes it on every call, so a currency created
	 * without setCountryProfileId is stored with 0.
	 */
	private int m_countryProfileId;
	
	private static ArrayList<CountryProfileCurrency> m_countryProfileCurrencyInstanceList = new ArrayList<CountryProfileCurrency>();
	public static void emptyCache()
	{
		m_countryProfileCurrencyInstanceList = new ArrayList<CountryProfileCurrency>();
	}
	
	/**
	 * Linear scan returning the first object whose id matches.
	 */
	private static CountryProfileCurrency getCachedInstance(int id)
	{
		for (int i=0;i<m_countryProfileCurrencyInstanceList.size();++i)
		{
			if (id == m_countryProfileCurrencyInstanceList.get(i).m_id)
				return m_countryProfileCurrencyInstanceList.get(i);
		}
		return null;
	}
	
	public void setName(String name)
	{
		m_name = name;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public void setCode(String code)
	{
		m_code = code;
	}
	
	public String getCode()
	{
		return m_code;
	}
	
	public void setSymbol(String symbol)
	{
		m_symbol = symbol;
	}
	
	public String getSymbol()
	{
		return m_symbol;
	}
	
	public void setCountryProfileId(int countryProfileId)
	{
		m_countryProfileId = countryProfileId;
	}
	
	private CountryProfileCurrency()
	{
		
	}
	
	/**
	 * Private, so cursor rows become objects only through get.
	 */
	private CountryProfileCurrency(Cursor c)
	{
		m_id = c.getInt(c.getColumnIndex("id"));
		
		m_name = c.getString(c.getColumnIndex("name"));
		
		m_code = c.getString(c.getColumnIndex("code"));
		
		m_symbol = c.getString(c.getColumnIndex("symbol"));
		
		m_countryProfileId = c.getInt(c.getColumnIndex("country_profile_id"));
	}
	
	public static CountryProfileCurrency create(int id, ModelHelper modelHelper)
	{
		return create(id, modelHelper, true);
	}
	
	/**
	 * Caches without checking for duplicates. store=true updates the row with this id, or
	 * inserts it when there is none.
	 */
	public static CountryProfileCurrency create(int id, ModelHelper modelHelper, boolean store)
	{
		CountryProfileCurrency newObject = new CountryProfileCurrency();
		newObject.m_id = id;
		if (store)
		{
			newObject.store(modelHelper);
		}
		
		// With id 7 created twice, the list holds two objects and get hands out the older one.
		m_countryProfileCurrencyInstanceList.add(newObject);
		
		return newObject;
	}
	
	public static List<CountryProfileCurrency> get(String where, String[] whereArgs, String orderBy, ModelHelper modelHelper)
	{
		List<CountryProfileCurrency> values = new ArrayList<CountryProfileCurrency>();
		
		Cursor cursor = modelHelper.startQuery("table_country_profile_currency", where, whereArgs, orderBy);
		
		// With no rows nothing is read, but the query is still finished below.
		if (cursor.getCount() > 0)
		{
			for (int i=0;i<cursor.getCount();++i)
			{
				// A cached hit is returned as is, without refreshing its fields from the row.
				CountryProfileCurrency returnedObject = getCachedInstance(cursor.getInt(cursor.getColumnIndex("id")));
				if (returnedObject == null)
				{			
					returnedObject = new CountryProfileCurrency(cursor);
					m_countryProfileCurrencyInstanceList.add(returnedObject);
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
		
		values.put("id", m_id);
		
		values.put("country_profile_id", m_countryProfileId);
		
		// Null strings are omitted from values instead of being put as null.
		if (m_name != null)
			values.put("name", m_name);
		
		if (m_code != null)
			values.put("code", m_code);
		
		if (m_symbol != null)
			values.put("symbol", m_symbol);
		
		// With add=true the values go to addEntryToTable; otherwise ModelHelper.store gets them
		// with a match on this object's id.
		if (add)
		{
			modelHelper.addEntryToTable("table_country_profile_currency", values);
		}
		else
		{
			modelHelper.store("table_country_profile_currency", values, "id=?", new String[] {String.valueOf(m_id)});
		}
	}
}
