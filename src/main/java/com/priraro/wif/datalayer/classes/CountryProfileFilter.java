/*
 * Maps rows of table_country_profile_filter to CountryProfileFilter objects, each with a name,
 * display order and a lazily loaded list of CountryProfileFilterCountry children linked by
 * country_profile_filter_id. A static list keeps one shared instance per id. get reuses cached
 * objects and builds new ones from cursor rows, and create adds an object directly. store writes
 * the filter and then each child in its list with the same add flag, and emptyCache clears the
 * child cache along with this one.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryProfileFilter {

	private int m_id;
	private int m_displayOrder;
		
	/**
	 * Set by a load and by addCountryProfileFilterCountry; once true, getFilterCountries no longer
	 * queries, so children added before the first read are the only ones returned.
	 */
	private boolean m_filterCountriesLoaded = false;
	private List<CountryProfileFilterCountry> m_filterCountries = new ArrayList<CountryProfileFilterCountry>();
	
	private String m_name;

	private static ArrayList<CountryProfileFilter> m_countryProfileFilterInstanceList = new ArrayList<CountryProfileFilter>();
	public static void emptyCache()
	{
		m_countryProfileFilterInstanceList = new ArrayList<CountryProfileFilter>();
		
		CountryProfileFilterCountry.emptyCache();
	}
	
	/**
	 * Linear scan; the first object with a matching id wins.
	 */
	private static CountryProfileFilter getCachedInstance(int id)
	{
		for (int i=0;i<m_countryProfileFilterInstanceList.size();++i)
		{
			if (m_countryProfileFilterInstanceList.get(i).m_id == id)
				return m_countryProfileFilterInstanceList.get(i);
		}
		return null;
	}
	
	public int getId()
	{
		return m_id;
	}
	
	public void setDisplayOrder(int displayOrder)
	{
		m_displayOrder = displayOrder;
	}
	
	public void setName(String name)
	{
		m_name = name;
	}
	
	public String getName()
	{
		return m_name;
	}

	private CountryProfileFilter()
	{
		
	}
	
	/**
	 * Private and reads the current cursor row, so it is only reached from get.
	 */
	private CountryProfileFilter(Cursor c)
	{
		m_id = c.getInt(c.getColumnIndex("id"));

		m_displayOrder = c.getInt(c.getColumnIndex("display_order"));

		m_name = c.getString(c.getColumnIndex("name"));
	}
	
	public void addCountryProfileFilterCountry(CountryProfileFilterCountry filterCountry)
	{
		m_filterCountries.add(filterCountry);
		m_filterCountriesLoaded = true;
	}
	
	public List<CountryProfileFilterCountry> getFilterCountries(ModelHelper modelHelper)
	{
		if (!m_filterCountriesLoaded)
		{
			// The returned list holds shared cached child instances and replaces the initial empty
			// list.
			m_filterCountries = CountryProfileFilterCountry.get("country_profile_filter_id=?", new String[] {String.valueOf(m_id)}, null, modelHelper);
			m_filterCountriesLoaded = true;
		}
		
		return m_filterCountries;
	}
	
	public static CountryProfileFilter create(int id, ModelHelper modelHelper)
	{
		return create(id, modelHelper, true);
	}
	
	/**
	 * No cache check is made before adding. store=true updates the row with this id, or inserts
	 * it when there is none.
	 */
	public static CountryProfileFilter create(int id, ModelHelper modelHelper, boolean store)
	{
		CountryProfileFilter newObject = new CountryProfileFilter();
		newObject.m_id = id;
		if (store)
		{
			newObject.store(modelHelper);
		}
		m_countryProfileFilterInstanceList.add(newObject);
		
		return newObject;
	}
	
	public static List<CountryProfileFilter> get(String where, String[] whereArgs, String orderBy, ModelHelper modelHelper)
	{
		List<CountryProfileFilter> values = new ArrayList<CountryProfileFilter>();
		
		Cursor cursor = modelHelper.startQuery("table_country_profile_filter", where, whereArgs, orderBy);
		
		if (cursor.getCount() > 0)
		{
			for (int i=0;i<cursor.getCount();++i)
			{
				// A cached hit is returned without refreshing display_order or name from the row.
				CountryProfileFilter returnedObject = getCachedInstance(cursor.getInt(cursor.getColumnIndex("id")));
				if (returnedObject == null)
				{			
					returnedObject = new CountryProfileFilter(cursor);
					m_countryProfileFilterInstanceList.add(returnedObject);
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
		
		values.put("display_order", m_displayOrder);
		
		// A null name is omitted from values instead of being written as null.
		if (m_name != null)
			values.put("name", m_name);
		
		if (add)
		{
			modelHelper.addEntryToTable("table_country_profile_filter", values);
		}
		else
		{
			modelHelper.store("table_country_profile_filter", values, "id=?", new String[] {String.valueOf(m_id)});
		}
		
		// Children are written only if they were loaded or added; a filter whose children were
		// never read stores none.
		for (CountryProfileFilterCountry filterCountry : m_filterCountries)
		{
			filterCountry.store(modelHelper, add);
		}
	}
}
