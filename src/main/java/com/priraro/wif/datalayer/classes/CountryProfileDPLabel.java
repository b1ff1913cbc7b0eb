/*
 * Reads and writes key/value label rows of table_country_profile_dp_label, storing each value in
 * the "val" column under a string key. A static list caches one object per key. get turns each
 * query row into the cached object for its key or a new cached one, and create adds an object
 * directly, optionally writing it first. CountryProfile.emptyCache does not reset this cache; its
 * own emptyCache is needed for that.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryProfileDPLabel {
	
	private String m_key;
	private String m_value;
	
	private static ArrayList<CountryProfileDPLabel> m_countryProfileDPLabelInstanceList = new ArrayList<CountryProfileDPLabel>();
	public static void emptyCache()
	{
		m_countryProfileDPLabelInstanceList = new ArrayList<CountryProfileDPLabel>();
	}
	
	/**
	 * Matches by compareTo equality, which throws if the key passed in or a cached key is null.
	 */
	private static CountryProfileDPLabel getCachedInstance(String key)
	{
		for (int i=0;i<m_countryProfileDPLabelInstanceList.size();++i)
		{
			if (key.compareTo(m_countryProfileDPLabelInstanceList.get(i).m_key) == 0)
				return m_countryProfileDPLabelInstanceList.get(i);
		}
		return null;
	}
	
	public String getKey()
	{
		return m_key;
	}
	
	public void setValue(String value)
	{
		m_value = value;
	}
	
	public String getValue()
	{
		return m_value;
	}

	private CountryProfileDPLabel()
	{
		
	}
	
	private CountryProfileDPLabel(Cursor c)
	{
		m_key = c.getString(c.getColumnIndex("key"));
		
		m_value = c.getString(c.getColumnIndex("val"));
	}
	
	public static CountryProfileDPLabel create(String key, ModelHelper modelHelper)
	{
		return create(key, modelHelper, true);
	}
	
	/**
	 * The stored write updates the row with this key, or inserts it for a new key. The object is
	 * cached regardless.
	 */
	public static CountryProfileDPLabel create(String key, ModelHelper modelHelper, boolean store)
	{
		CountryProfileDPLabel newObject = new CountryProfileDPLabel();
		newObject.m_key = key;
		if (store)
		{
			// At this point m_value is still null, so the write carries only the key; setValue and
			// a later store are needed to save a label text.
			newObject.store(modelHelper);
		}
		
		m_countryProfileDPLabelInstanceList.add(newObject);
		
		return newObject;
	}
	
	public static List<CountryProfileDPLabel> get(String where, String[] whereArgs, String orderBy, ModelHelper modelHelper)
	{
		List<CountryProfileDPLabel> values = new ArrayList<CountryProfileDPLabel>();
		
		Cursor cursor = modelHelper.startQuery("table_country_profile_dp_label", where, whereArgs, orderBy);
		
		if (cursor.getCount() > 0)
		{
			for (int i=0;i<cursor.getCount();++i)
			{
				// Rows whose key is already cached yield the cached object, whose value is not
				// updated from the row.
				CountryProfileDPLabel returnedObject = getCachedInstance(cursor.getString(cursor.getColumnIndex("key")));
				if (returnedObject == null)
				{			
					returnedObject = new CountryProfileDPLabel(cursor);
					m_countryProfileDPLabelInstanceList.add(returnedObject);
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
		
		// A null value is left out of values rather than put as null.
		if (m_value != null)
			values.put("val", m_value);
		
		if (add)
		{
			modelHelper.addEntryToTable("table_country_profile_dp_label", values);
		}
		else
		{
			// Matched on m_key; an object keeps the key it was created or read with, since no
			// setter changes it.
			modelHelper.store("table_country_profile_dp_label", values, "key=?", new String[] {m_key});
		}
	}
}
