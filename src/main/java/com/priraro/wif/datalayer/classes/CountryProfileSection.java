package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

/**@class CountryProfileSection
 * @brief una sezione del profilo di una nazione. */
public class CountryProfileSection
{
	
	/**
	 * Identity cache keyed by id; emptyCache also clears the section data cache.
	 */
	private static ArrayList<CountryProfileSection> m_countryProfileSectionInstanceList = new ArrayList<CountryProfileSection>();
	private int m_id;
	private String m_name;
	private String m_code;
	private int m_displayOrder;
	private int m_data;
	private int m_profileId;
	private boolean m_sectionDataLoaded = false;
	/**
	 * Lazily filled by getSectionData, unless addCountryProfileSectionData runs first.
	 */
	private List<CountryProfileSectionData> m_sectionData = new ArrayList<CountryProfileSectionData>();
	
	public static void emptyCache()
	{
		m_countryProfileSectionInstanceList = new ArrayList<CountryProfileSection>();
		CountryProfileSectionData.emptyCache();
	}
	
	private static CountryProfileSection getCachedInstance(int id)
	{
		for (int i=0; i<m_countryProfileSectionInstanceList.size(); i++)
		{
			if (id == m_countryProfileSectionInstanceList.get(i).m_id)
				return m_countryProfileSectionInstanceList.get(i);
		}
		
		return null;
	}
	
	/**@fn public void setName(String name)
	 * @brief imposta il nome della sezione
	 * @param name il nome impostato */
	public void setName(String name)
	{
		m_name = name;
	}
	
	/**@fn public String getName()
	 * @return il nome della sezione*/
	public String getName()
	{
		return m_name;
	}
	
	public void setCode(String code)
	{
		m_code = code;
	}
	
	public void setDisplayOrder(int order)
	{
		m_displayOrder = order;
	}
	
	public int getDisplayOrder()
	{
		return m_displayOrder;
	}
	
	public void setData(int data)
	{
		m_data = data;
	}
	
	/**@fn public void setCountryProfileId(int id)
	 * @brief imposta l'id del profilo a cui appartiene la sezione
	 * @param id l'id impostato */
	public void setCountryProfileId(int id)
	{
		m_profileId = id;
	}
	
	//constructors
	private CountryProfileSection(){}
	
	/**
	 * Reads the cursor's current row; the cursor must already be positioned on a valid row.
	 */
	private CountryProfileSection(Cursor c)
	{
		m_id = c.getInt(c.getColumnIndex("id"));
		m_name = c.getString(c.getColumnIndex("name"));
		m_code = c.getString(c.getColumnIndex("code"));
		m_displayOrder = c.getInt(c.getColumnIndex("display_order"));
		m_data = c.getInt(c.getColumnIndex("data"));
		m_profileId = c.getInt(c.getColumnIndex("profile"));
	}
	
	/**@fn public void addCountryProfileSectionData(CountryProfileSectionData data)
	 * @brief aggiunge dei dati a questa sezione
	 * @param data i dati da aggiungere */
	public void addCountryProfileSectionData(CountryProfileSectionData data)
	{
		// Marks the data as loaded, so a later getSectionData no longer queries the database and
		// returns only the items added here.
		m_sectionData.add(data);
		m_sectionDataLoaded = true;
	}
	
	/**@fn public List<CountryProfileSectionData> getSectionData(ModelHelper helper)
	 * @brief recupera i dati della sezione corrente, caricandoli dal database se non ancora caricati
	 * @param helper l'oggetto con cui si accede al database
	 * @return la lista dei dati della sezione corrente*/
	public List<CountryProfileSectionData> getSectionData(ModelHelper helper)
	{
		if (!m_sectionDataLoaded)
		{
			// The section data rows are matched by this section's id through their
			// country_profile_section_name column.
			m_sectionData = CountryProfileSectionData.get("country_profile_section_name=?", new String[] { String.valueOf(m_id) }, null, helper);
			m_sectionDataLoaded = true;
		}
		return m_sectionData;
	}
	
	/**@fn public static CountryProfileSection create(int id, ModelHelper helper)
	 * @brief crea una sezione e la salva nel database
	 * @param id l'id della sezione 
	 * @param helper l'helper da usare per accedere al database */
	public static CountryProfileSection create(int id, ModelHelper helper)
	{
		return create(id, helper, true);
	}
	
	/**@fn public static CountryProfileSection create(int id, ModelHelper helper, boolean init)
	 * @param init se si vuole fare uno store dell'oggetto
	 * @return un'instanza alla classe CountryProfileSection*/
	public static CountryProfileSection create(int id, ModelHelper helper, boolean init)
	{
		// The instance is added to the cache even when init is false; calling create twice with
		// the same id leaves two entries.
		CountryProfileSection newInstance = new CountryProfileSection();
		newInstance.m_id = id;
		if (init)
			newInstance.store(helper);
		m_countryProfileSectionInstanceList.add(newInstance);
		return newInstance;
	}
	
	/**@fn public static List<CountryProfileSection> get(String where, String[] whereArgs, String order, ModelHelper helper)
	 * @brief ottiene una lista di sezioni, in ordine ed in base ad una clausola di selezione
	 * @param where la clausola di selezione
	 * @param whereArgs la lista di condizioni
	 * @param order la stringa usata per il sort delle sezioni
	 * @param helper l'oggetto con cui si accede al database
	 * @return la lista delle sezioni */
	public static List<CountryProfileSection> get(String where, String[] whereArgs, String order, ModelHelper helper)
	{
		List<CountryProfileSection> out = new ArrayList<CountryProfileSection>();
		Cursor cur = helper.startQuery("table_country_profile_section", where, whereArgs, order);
		if (cur.getCount() > 0)
		{
			// Assumes startQuery returns the cursor on its first row; the loop only advances after
			// each read.
			for (int i=0; i<cur.getCount(); i++)
			{
				CountryProfileSection cachedInstance = getCachedInstance(cur.getInt(cur.getColumnIndex("id")));
				if (cachedInstance == null)
				{
					cachedInstance = new CountryProfileSection(cur);
					m_countryProfileSectionInstanceList.add(cachedInstance);
				}
				out.add(cachedInstance);
				cur.moveToNext();
			}
			
		}
		
		helper.finishQuery(cur);
			
		return out;
	}
	
	/**@fn public void store(ModelHelper helper)
	 * @brief aggiorna nel database la sezione e i suoi dati
	 * @param helper l'helper da usare per accedere al database */
	public void store(ModelHelper helper)
	{
		store(helper, false);
	}
	
	/**@fn public void store(ModelHelper helper, boolean addToTable)
	 * @brief memorizza la sezione e i suoi dati
	 * @param helper l'helper da usare per accedere al database
	 * @param addToTable se aggiungere nuove righe invece di aggiornare quelle esistenti */
	public void store(ModelHelper helper, boolean addToTable)
	{
		// Null name or code is omitted, so an update keeps the existing column value.
		ContentValues values = new ContentValues();
		values.put("id", m_id);
		if (m_name != null)
			values.put("name", m_name);
		if (m_code != null)
			values.put("code", m_code);
		values.put("display_order", m_displayOrder);
		values.put("data", m_data);
		values.put("profile", m_profileId);
		if (addToTable)
			helper.addEntryToTable("table_country_profile_section", values);
		else
			helper.store("table_country_profile_section", values, "id=?", new String[] { String.valueOf(m_id) });
		
		// Only data already in memory is stored, so unloaded section data is never written here;
		// the same addToTable mode is passed down.
		for (CountryProfileSectionData data : m_sectionData)
			data.store(helper, addToTable);
	}
	
}
