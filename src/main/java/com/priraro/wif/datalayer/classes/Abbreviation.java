/*
 * Maps rows of table_abbreviation to objects keyed by abbr, and keeps a static list so each abbr
 * has a single instance until emptyCache replaces the list. get queries the table and reuses a
 * cached instance wherever one exists. create inserts a row holding only the abbr and a display
 * order of 0. store writes the fields back through helper.store, selecting the row by abbr.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of "table_abbreviation". Its display order lives in the column that the schema names
 * "country_name".
 */
public class Abbreviation
{
	private String m_abbr;
	private int m_displayOrder;
	private String m_definition;

	private static ArrayList<Abbreviation> m_abbreviationInstanceList = new ArrayList<Abbreviation>();

	public static void emptyCache()
	{
		m_abbreviationInstanceList = new ArrayList<Abbreviation>();
	}

	private static Abbreviation getCachedInstance(String abbr)
	{
		for (int i=0; i<m_abbreviationInstanceList.size(); i++)
		{
			// Linear search with an exact, case-sensitive string compare.
			if (abbr.compareTo(m_abbreviationInstanceList.get(i).m_abbr) == 0)
				return m_abbreviationInstanceList.get(i);
		}

		return null;
	}

	public String getAbbr()
	{
		return m_abbr;
	}

	public void setDisplayOrder(int order)
	{
		m_displayOrder = order;
	}

	public void setDefinition(String definition)
	{
		m_definition = definition;
	}

	public String getDefinition()
	{
		return m_definition;
	}

	private Abbreviation(){}

	public Abbreviation(Cursor c)
	{
		m_abbr = c.getString(c.getColumnIndex("abbr"));
		// The display order is read from the column named country_name.
		m_displayOrder = c.getInt(c.getColumnIndex("country_name"));
		m_definition = c.getString(c.getColumnIndex("definition"));
	}

	public static Abbreviation create(String abbr, ModelHelper helper)
	{
		Abbreviation newInstance = new Abbreviation();
		newInstance.m_abbr = abbr;
		// The row is stored before the instance is cached, with display order 0 and no definition.
		newInstance.store(helper);
		m_abbreviationInstanceList.add(newInstance);
		return newInstance;
	}

	public static List<Abbreviation> get(String where, String[] whereArgs, String order, ModelHelper helper)
	{
		List<Abbreviation> out = new ArrayList<Abbreviation>();
		Cursor cur = helper.startQuery("table_abbreviation", where, whereArgs, order);
		for (int i=0; i<cur.getCount(); i++)
		{
			// A cached instance wins over the cursor's values, so a row changed in the database is
			// not reflected until emptyCache is called.
			Abbreviation cachedInstance = getCachedInstance(cur.getString(cur.getColumnIndex("abbr")));
			if (cachedInstance == null)
			{
				cachedInstance = new Abbreviation(cur);
				m_abbreviationInstanceList.add(cachedInstance);
			}

			out.add(cachedInstance);
			cur.moveToNext();
		}

		helper.finishQuery(cur);

		return out;
	}

	public void store(ModelHelper helper)
	{
		ContentValues values = new ContentValues();

		values.put("abbr", m_abbr);
		values.put("country_name", m_displayOrder);
		// A null definition is left out of the values rather than written as null.
		if (m_definition != null)
			values.put("definition", m_definition);
		helper.store("table_abbreviation", values, "abbr=?", new String[] { m_abbr });
	}
}
