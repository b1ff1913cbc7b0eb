/*
 * Maps rows of table_country_profile_filter_country to objects and keeps each instance it hands
 * out in a static list, so that reading the same id twice through get yields the same object.
 * Instances come from create, which starts from an id alone, or from get, which queries through
 * ModelHelper and reuses cached objects by id. Setters change fields in memory only, and nothing
 * reaches the table until store runs.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryProfileFilterCountry
{
	
	/**
	 * Searched linearly by id. create appends without checking it, so a second create for the same
	 * id adds a second entry, and lookups return whichever was added first.
	 */
	private static ArrayList<CountryProfileFilterCountry> m_countryProfileFilterCountryInstanceList = new ArrayList<CountryProfileFilterCountry>();
	private int m_id;
	private String m_code;
	private int m_displayOrder;
	private String m_name;
	private int m_countryProfileFilterId;
	private int m_countryId;
	
	public static void emptyCache()
	{
		m_countryProfileFilterCountryInstanceList = new ArrayList<CountryProfileFilterCountry>();
	}
	
	private static CountryProfileFilterCountry getCachedInstance(int id)
	{
		for (int i=0; i<m_countryProfileFilterCountryInstanceList.size(); i++)
		{
			if (m_countryProfileFilterCountryInstanceList.get(i).m_id == id)
				return m_countryProfileFilterCountryInstanceList.get(i);
		}
		
		return null;
	}
	
	public int getId()
	{
		return m_id;
	}
	
	public void setCode(String code)
	{
		m_code = code;
	}
	
	public String getCode()
	{
		return m_code;
	}
	
	public void setDisplayOrder(int displayOrder)
	{
		m_displayOrder = displayOrder;
	}
	
	public int getDisplayOrder()
	{
		return m_displayOrder;
	}
	
	public void setName(String name)
	{
		m_name = name;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public void setCountryProfileFilterId(int id)
	{
		m_countryProfileFilterId = id;
	}
	
	public int getCountryProfileFilterId()
	{
		return m_countryProfileFilterId;
	}
	
	public void setCountryId(int id)
	{
		m_countryId = id;
	}
	
	public int getCountryId()
	{
		return m_countryId;
	}
	
	//constructors
	private CountryProfileFilterCountry(){}
	
	/**
	 * Reads the cursor's current row by column name, so the caller must have positioned the cursor
	 * first.
	 */
	private CountryProfileFilterCountry(Cursor c)
	{
		m_id = c.getInt(c.getColumnIndex("id"));
		m_code = c.getString(c.getColumnIndex("code"));
		m_displayOrder = c.getInt(c.getColumnIndex("display_order"));
		m_name = c.getString(c.getColumnIndex("name"));
		m_countryProfileFilterId = c.getInt(c.getColumnIndex("country_profile_filter_id"));
		m_countryId = c.getInt(c.getColumnIndex("country_id"));
	}
	
	public static CountryProfileFilterCountry create(int id, ModelHelper helper)
	{
		return create(id, helper, true);
	}
	
	/**
	 * When init is true, store updates the row with this id, or inserts it when there is none.
	 * The instance is cached even when init is false.
	 */
	public static CountryProfileFilterCountry create(int id, ModelHelper helper, boolean init)
	{
		// With init true, the row is written at once with only the id set: null code and name are
		// left out, while display order, filter id and country id go in as 0 until the setters run
		// and store is called again.
		CountryProfileFilterCountry newInstance = new CountryProfileFilterCountry();
		newInstance.m_id = id;
		if (init)
			newInstance.store(helper);
		m_countryProfileFilterCountryInstanceList.add(newInstance);
		return newInstance;
	}
	
	public static List<CountryProfileFilterCountry> get(String where, String[] whereArgs, String order, ModelHelper helper)
	{
		List<CountryProfileFilterCountry> out = new ArrayList<CountryProfileFilterCountry>();
		Cursor cur = helper.startQuery("table_country_profile_filter_country", where, whereArgs, order);
		if (cur.getCount() > 0)
		{
			for (int i=0; i<cur.getCount(); i++)
			{
				// A cached object is returned as it is, and its fields are not refreshed from the
				// row, so unsaved in-memory values win over what the table now holds.
				CountryProfileFilterCountry cachedInstance = getCachedInstance(cur.getInt(cur.getColumnIndex("id")));
				if (cachedInstance == null)
				{
					cachedInstance = new CountryProfileFilterCountry(cur);
					m_countryProfileFilterCountryInstanceList.add(cachedInstance);
				}
				out.add(cachedInstance);
				cur.moveToNext();
			}
			
		}
		
		helper.finishQuery(cur);
			
		return out;
	}
	
	public void store(ModelHelper helper)
	{
		store(helper, false);
	}
	
	public void store(ModelHelper helper, boolean addToTable)
	{
		ContentValues values = new ContentValues();
		values.put("id", m_id);
		// Null strings are left out of the values instead of being written, while the int fields
		// are always written, including 0.
		if (m_code != null)
			values.put("code", m_code);
		values.put("display_order", m_displayOrder);
		if (m_name != null)
			values.put("name", m_name);
		values.put("country_profile_filter_id", m_countryProfileFilterId);
		values.put("country_id", m_countryId);
		// True appends a new row. False targets the row matching m_id, so the id itself is never
		// changed by an update.
		if (addToTable)
			helper.addEntryToTable("table_country_profile_filter_country", values);
		else
			helper.store("table_country_profile_filter_country", values, "id=?", new String[] { String.valueOf(m_id) });
	}
	
	public String toString()
	{
		return "CountryProfileFilterCountry: " + m_id + ", filter id: " + m_countryProfileFilterId + ", country id: " + m_countryId;
	}

}
