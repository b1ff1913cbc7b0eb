/*
 * Maps rows of table_country_profile to CountryProfile objects and writes them back through
 * ModelHelper, keeping one shared in-memory instance per id in a static list. get runs a query
 * and, for each row, returns the cached object for that id or builds and caches a new one from the
 * cursor. create builds and caches an object directly, optionally writing it first. Currencies and
 * profile sections are child lists loaded lazily on first request and written in turn by store,
 * using the same add flag. emptyCache resets this cache and the two child caches together, so
 * later reads build fresh objects.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryProfile {

	private int m_id;
	private int m_area;
	private int m_areaYear;
	
	/**
	 * Once true, getCurrencies returns m_currencies as is and never queries.
	 * addCountryProfileCurrency also sets it, so a profile that had one currency added before any
	 * read lists only that one.
	 */
	private boolean m_currenciesLoaded = false;
	private List<CountryProfileCurrency> m_currencies = new ArrayList<CountryProfileCurrency>();
	
	private String m_capital;
	private String m_code;
	private int m_displayOrder;
	private float m_medianAge;
	private int m_medianAgeYear;
	
	private String m_name;
	
	private boolean m_profileSectionsLoaded = false;
	private List<CountryProfileSection> m_profileSections = new ArrayList<CountryProfileSection>();
	
	/**
	 * Static, so every caller shares these instances; lookups are a linear scan by id.
	 */
	private static ArrayList<CountryProfile> m_countryProfileInstanceList = new ArrayList<CountryProfile>();
	public static void emptyCache()
	{
		m_countryProfileInstanceList = new ArrayList<CountryProfile>();
		
		CountryProfileCurrency.emptyCache();
		CountryProfileSection.emptyCache();
	}
	
	private static CountryProfile getCachedInstance(int id)
	{
		// Returns the first match, so if create put two objects with the same id in the list, the
		// later one is never found.
		for (int i=0;i<m_countryProfileInstanceList.size();++i)
		{
			if (m_countryProfileInstanceList.get(i).m_id == id)
				return m_countryProfileInstanceList.get(i);
		}
		return null;
	}
	
	public int getId()
	{
		return m_id;
	}
	
	public void setArea(int area)
	{
		m_area = area;
	}
	
	public int getArea()
	{
		return m_area;
	}
	
	public void setAreaYear(int areaYear)
	{
		m_areaYear = areaYear;
	}
	
	public void setCapital(String capital)
	{
		m_capital = capital;
	}
	
	public String getCapital()
	{
		return m_capital;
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
	
	public void setMedianAge(float medianAge)
	{
		m_medianAge =  medianAge;
	}
	
	public float getMedianAge()
	{
		return m_medianAge;
	}
	
	public void setMedianAgeYear(int medianAgeYear)
	{
		m_medianAgeYear = medianAgeYear;
	}
	
	public int getMedianAgeYear()
	{
		return m_medianAgeYear;
	}
	
	public void setName(String name)
	{
		m_name = name;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	private CountryProfile()
	{
		
	}
	
	/**
	 * Column names must match table_country_profile; each field is read from the cursor's current
	 * row, so the caller positions the cursor first.
	 */
	public CountryProfile(Cursor c)
	{
		m_id = c.getInt(c.getColumnIndex("id"));

		m_area = c.getInt(c.getColumnIndex("area"));
		
		m_areaYear = c.getInt(c.getColumnIndex("area_year"));
		
		m_capital = c.getString(c.getColumnIndex("capital"));
		
		m_code = c.getString(c.getColumnIndex("code"));
		
		m_displayOrder = c.getInt(c.getColumnIndex("display_order"));
		
		m_medianAge = c.getFloat(c.getColumnIndex("median_age"));
		
		m_medianAgeYear = c.getInt(c.getColumnIndex("median_age_year"));
		
		m_name = c.getString(c.getColumnIndex("name"));
	}
	
	public void addCountryProfileCurrency(CountryProfileCurrency countryProfileCurrency)
	{
		m_currencies.add(countryProfileCurrency);
		m_currenciesLoaded = true;
	}
	
	public List<CountryProfileCurrency> getCurrencies(ModelHelper modelHelper)
	{
		// The query runs at most once per object; later calls return the same list, including any
		// currencies added afterwards.
		if (!m_currenciesLoaded)
		{
			m_currencies = CountryProfileCurrency.get("country_profile_id=?", new String[] {String.valueOf(m_id)}, null, modelHelper);
			m_currenciesLoaded = true;
		}
		
		return m_currencies;
	}
	
	public void addCountryProfileSection(CountryProfileSection profileSection)
	{
		m_profileSections.add(profileSection);
		m_profileSectionsLoaded = true;
	}
	
	public List<CountryProfileSection> getCountryProfileSections(ModelHelper modelHelper)
	{
		if (!m_profileSectionsLoaded)
		{
			// Sections link to the profile through the "profile" column, while currencies use
			// country_profile_id.
			m_profileSections = CountryProfileSection.get("profile=?", new String[] {String.valueOf(m_id)}, null, modelHelper);
			m_profileSectionsLoaded = true;
		}
		
		return m_profileSections;
	}
	
	public static CountryProfile create(int id, ModelHelper modelHelper)
	{
		return create(id, modelHelper, true);
	}
	
	/**
	 * The object is cached whether or not it is stored. With store=true it is written through
	 * store (add=false), which updates the row with this id or inserts it when there is none.
	 */
	public static CountryProfile create(int id, ModelHelper modelHelper, boolean store)
	{
		CountryProfile newObject = new CountryProfile();
		newObject.m_id = id;
		if (store)
		{
			newObject.store(modelHelper);
		}
		// Calling create twice with id 5 leaves two entries in the list, and getCachedInstance,
		// and so get, hands out the first.
		m_countryProfileInstanceList.add(newObject);
		
		return newObject;
	}
	
	public static List<CountryProfile> get(String where, String[] whereArgs, String orderBy, ModelHelper modelHelper)
	{
		List<CountryProfile> values = new ArrayList<CountryProfile>();
		
		Cursor cursor = modelHelper.startQuery("table_country_profile", where, whereArgs, orderBy);
		
		// Reads from the cursor's current position and advances after each row, so it expects
		// startQuery to leave the cursor on the first row.
		for (int i=0;i<cursor.getCount();++i)
		{
			CountryProfile returnedObject = getCachedInstance(cursor.getInt(cursor.getColumnIndex("id")));
			// An already cached object is returned unchanged, so row values that differ from its
			// fields are not applied to it.
			if (returnedObject == null)
			{			
				returnedObject = new CountryProfile(cursor);
				m_countryProfileInstanceList.add(returnedObject);
			}
			values.add(returnedObject);

			cursor.moveToNext();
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
		
		values.put("area", m_area);
		
		values.put("area_year", m_areaYear);
		
		// Null strings are left out of values rather than put as null.
		if (m_capital != null)
			values.put("capital", m_capital);
		
		if (m_code != null)
			values.put("code", m_code);

		values.put("display_order", m_displayOrder);
		
		values.put("median_age", m_medianAge);
		
		values.put("median_age_year", m_medianAgeYear);
		
		if (m_name != null)
			values.put("name", m_name);
		
		if (add)
		{
			modelHelper.addEntryToTable("table_country_profile", values);
		}
		else
		{
			modelHelper.store("table_country_profile", values, "id=?", new String[] {String.valueOf(m_id)});
		}
		
		// Children cascade with the same add flag; if the lists were never loaded or added to,
		// they are empty and nothing more is written.
		for (CountryProfileCurrency countryProfileCurrency : m_currencies)
		{
			countryProfileCurrency.store(modelHelper, add);
		}
		
		for (CountryProfileSection countryProfileSection : m_profileSections)
		{
			countryProfileSection.store(modelHelper, add);
		}
	}
	
	@Override
	public String toString()
	{
		return "CountryProfile: " + m_id + ", code: " + m_code + ", name:" + m_name;
	}
}
