/*
 * Follows the same cached row-object pattern as the other data classes, but for
 * table_country_profile_sections_series, where a row is identified by its title string instead of
 * a numeric id. Each series records the id of the sections group it belongs to. create sets only
 * the title, and store writes the title and that id, either updating the row whose title matches
 * or adding a new one.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryProfileSectionsSeries
{
	
	private static ArrayList<CountryProfileSectionsSeries> m_countryProfileSectionsSeriesInstanceList = new ArrayList<CountryProfileSectionsSeries>();
	private String m_title;
	private int m_sectionsId;
	
	public static void emptyCache()
	{
		m_countryProfileSectionsSeriesInstanceList = new ArrayList<CountryProfileSectionsSeries>();
	}
	
	private static CountryProfileSectionsSeries getCachedInstance(String title)
	{
		for (int i=0; i<m_countryProfileSectionsSeriesInstanceList.size(); i++)
		{
			// Matching uses an exact, case-sensitive string comparison, so titles that differ only
			// in case or whitespace are cached as separate instances.
			if (title.compareTo(m_countryProfileSectionsSeriesInstanceList.get(i).m_title) == 0)
				return m_countryProfileSectionsSeriesInstanceList.get(i);
		}
		
		return null;
	}
	
	public void setCountryProfileSectionsId(int id)
	{
		m_sectionsId = id;
	}
	
	//constructors
	private CountryProfileSectionsSeries(){}
	
	private CountryProfileSectionsSeries(Cursor c)
	{
		m_title = c.getString(c.getColumnIndex("title"));
		m_sectionsId = c.getInt(c.getColumnIndex("country_profile_sections_id"));
	}
	
	public static CountryProfileSectionsSeries create(String title, ModelHelper helper)
	{
		return create(title, helper, true);
	}
	
	public static CountryProfileSectionsSeries create(String title, ModelHelper helper, boolean init)
	{
		CountryProfileSectionsSeries newInstance = new CountryProfileSectionsSeries();
		newInstance.m_title = title;
		// With init true, the row is written before setCountryProfileSectionsId can run, so
		// country_profile_sections_id is stored as 0 at first.
		if (init)
			newInstance.store(helper);
		m_countryProfileSectionsSeriesInstanceList.add(newInstance);
		return newInstance;
	}
	
	public static List<CountryProfileSectionsSeries> get(String where, String[] whereArgs, String order, ModelHelper helper)
	{
		List<CountryProfileSectionsSeries> out = new ArrayList<CountryProfileSectionsSeries>();
		Cursor cur = helper.startQuery("table_country_profile_sections_series", where, whereArgs, order);
		if (cur.getCount() > 0)
		{
			for (int i=0; i<cur.getCount(); i++)
			{
				// The title read from the row is the cache key, so a cached series keeps its
				// in-memory sections id even if the row now names another one.
				CountryProfileSectionsSeries cachedInstance = getCachedInstance(cur.getString(cur.getColumnIndex("title")));
				if (cachedInstance == null)
				{
					cachedInstance = new CountryProfileSectionsSeries(cur);
					m_countryProfileSectionsSeriesInstanceList.add(cachedInstance);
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
		values.put("title", m_title);
		values.put("country_profile_sections_id", m_sectionsId);
		if (addToTable)
			helper.addEntryToTable("table_country_profile_sections_series", values);
		else
			helper.store("table_country_profile_sections_series", values, "title=?", new String[] { m_title });
	}

}
