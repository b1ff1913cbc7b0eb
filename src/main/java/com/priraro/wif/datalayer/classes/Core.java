/*
 * Maps key/value rows of table_core to objects, with a static list caching one instance per key
 * until emptyCache replaces it. get queries the table and reuses a cached instance for each key it
 * finds, otherwise building one from the cursor. create inserts a row with only the key. A value
 * given through setValue reaches the table only when store is called.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value row of "table_core": the texts and settings that the core data carries.
 */
public class Core
{
	private String m_key;
	private String m_value;

	private static ArrayList<Core> m_coreInstanceList = new ArrayList<Core>();

	public static void emptyCache()
	{
		m_coreInstanceList = new ArrayList<Core>();
	}

	private static Core getCachedInstance(String key)
	{
		for (int i=0; i<m_coreInstanceList.size(); i++)
		{
			// Exact, case-sensitive match on the key.
			if (key.compareTo(m_coreInstanceList.get(i).m_key) == 0)
				return m_coreInstanceList.get(i);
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

	private Core(){}

	private Core(Cursor c)
	{
		m_key = c.getString(c.getColumnIndex("key"));
		m_value = c.getString(c.getColumnIndex("val"));
	}

	public static Core create(String key, ModelHelper helper)
	{
		Core newInstance = new Core();
		newInstance.m_key = key;
		// The new row holds only the key; its val stays empty until setValue and store are called.
		newInstance.store(helper);
		m_coreInstanceList.add(newInstance);
		return newInstance;
	}

	public static List<Core> get(String where, String[] whereArgs, String order, ModelHelper helper)
	{
		List<Core> out = new ArrayList<Core>();
		Cursor cur = helper.startQuery("table_core", where, whereArgs, order);
		for (int i=0; i<cur.getCount(); i++)
		{
			Core cachedInstance = getCachedInstance(cur.getString(cur.getColumnIndex("key")));
			if (cachedInstance == null)
			{
				// Built from the cursor only when the key is not already cached; otherwise the
				// cached value is returned unchanged.
				cachedInstance = new Core(cur);
				m_coreInstanceList.add(cachedInstance);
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

		values.put("key", m_key);
		// A null value is left out of the values rather than written as null.
		if (m_value != null)
			values.put("val", m_value);
		// The row is selected by its key.
		helper.store("table_core", values, "key=?", new String[] { m_key });
	}
}
