package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

/**@class CountryProfileSections
 * @brief le sezioni del profilo della nazione*/
public class CountryProfileSections
{
	
	/**@var private static ArrayList<CountryProfileSections> m_countryProfileSectionsInstanceList
	 * @brief la cache delle istanze delle sezioni del profilo della nazione*/
	private static ArrayList<CountryProfileSections> m_countryProfileSectionsInstanceList = new ArrayList<CountryProfileSections>();
	
	/**@var private int m_id
	 * @brief identifica la sezione del profilo della nazione*/
	private int m_id;
	
	/**@var private String m_code
	 * @brief codice della sezione*/
	private String m_code;
	/**
	 * Null until it is set or read from the title column.
	 */
	private String m_title;
	private boolean m_seriesLoaded = false;
	/**
	 * Lazily filled by getSeries, unless addCountryProfileSectionsSeries runs first.
	 */
	private List<CountryProfileSectionsSeries> m_series = new ArrayList<CountryProfileSectionsSeries>();
	
	/**@fn public static void emptyCache()
	 * @brief svuota la cache delle istanze e quella delle serie*/
	public static void emptyCache()
	{
		m_countryProfileSectionsInstanceList = new ArrayList<CountryProfileSections>();
		CountryProfileSectionsSeries.emptyCache();
	}
	
	/**@fn private static CountryProfileSections getCachedInstance(int id)
	 * @brief ottiene dalla cache l'istanza a cui corrisponde un id*/
	private static CountryProfileSections getCachedInstance(int id)
	{
		for (int i=0; i<m_countryProfileSectionsInstanceList.size(); i++)
		{
			if (m_countryProfileSectionsInstanceList.get(i).m_id == id)
				return m_countryProfileSectionsInstanceList.get(i);
		}
		
		return null;
	}
	
	public void setCode(String code)
	{
		m_code = code;
	}
	
	public void setTitle(String title)
	{
		m_title = title;
	}
	
	//constructors
	private CountryProfileSections(){}
	
	/**
	 * Reads the cursor's current row; the cursor must already be positioned on a valid row.
	 */
	private CountryProfileSections(Cursor c)
	{
		m_id = c.getInt(c.getColumnIndex("id"));
		m_code = c.getString(c.getColumnIndex("code"));
		m_title = c.getString(c.getColumnIndex("title"));
	}
	
	/**
	 * Sets the loaded flag, so getSeries will skip the database and return only the series added
	 * in memory.
	 */
	public void addCountryProfileSectionsSeries(CountryProfileSectionsSeries series)
	{
		m_series.add(series);
		m_seriesLoaded = true;
	}
	
	public List<CountryProfileSectionsSeries> getSeries(ModelHelper helper)
	{
		if (!m_seriesLoaded)
		{
			// Series are linked to this section through country_profile_sections_id.
			m_series = CountryProfileSectionsSeries.get("country_profile_sections_id=?", new String[] { String.valueOf(m_id) }, null, helper);
			m_seriesLoaded = true;
		}
		return m_series;
	}
	
	/**@fn public static CountryProfileSections create(int id, ModelHelper helper)
	 * @brief crea la sezione del profilo della nazione e la salva nel database*/
	public static CountryProfileSections create(int id, ModelHelper helper)
	{
		return create(id, helper, true);
	}
	
	/**@fn public static CountryProfileSections create(int id, ModelHelper helper, boolean init)
	 * @brief crea la sezione del profilo della nazione
	 * @param init se si vuole fare uno store dell'oggetto*/
	public static CountryProfileSections create(int id, ModelHelper helper, boolean init)
	{
		CountryProfileSections newInstance = new CountryProfileSections();
		newInstance.m_id = id;
		if (init)
			newInstance.store(helper);
		m_countryProfileSectionsInstanceList.add(newInstance);
		return newInstance;
	}
	
	/**@fn public void store(ModelHelper helper)
	 * @brief aggiorna nel database la sezione e le sue serie*/
	public void store(ModelHelper helper)
	{
		store(helper, false);
	}
	
	/**@fn public void store(ModelHelper helper, boolean addToTable)
	 * @brief salva la sezione e le sue serie, aggiungendo nuove righe se addToTable, altrimenti aggiornando quelle esistenti*/
	public void store(ModelHelper helper, boolean addToTable)
	{
		// Null code or title is omitted, so an update leaves that column unchanged.
		ContentValues values = new ContentValues();
		values.put("id", m_id);
		if (m_code != null)
			values.put("code", m_code);
		if (m_title != null)
			values.put("title", m_title);
		if (addToTable)
			helper.addEntryToTable("table_country_profile_sections", values);
		else
			helper.store("table_country_profile_sections", values, "id=?", new String[] { String.valueOf(m_id) });
		
		// Only series held in memory are stored, each with the same addToTable mode.
		for (CountryProfileSectionsSeries sectionSeries : m_series)
			sectionSeries.store(helper, addToTable);
	}
	
}
