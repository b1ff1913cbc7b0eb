package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryProfileSectionData
{
	
	/**
	 * Identity cache keyed by id; it is cleared by CountryProfileSection.emptyCache as well as
	 * directly.
	 */
	private static ArrayList<CountryProfileSectionData> m_countryProfileSectionDataInstanceList = new ArrayList<CountryProfileSectionData>();
	private int m_id;
	private int m_countryProfileSectionId;
	private int m_countryId;
	private String m_code;
	private int m_displayOrder;
	/**
	 * Kept as an int, 0 or 1, to match the estimated column; any nonzero value from the database
	 * reads as true.
	 */
	private int m_estimated;
	private float m_value;
	private float m_valueLocal;
	private String m_year;
	
	public static void emptyCache()
	{
		m_countryProfileSectionDataInstanceList = new ArrayList<CountryProfileSectionData>();
	}
	
	private static CountryProfileSectionData getCachedInstance(int id)
	{
		for (int i=0; i<m_countryProfileSectionDataInstanceList.size(); i++)
		{
			if (id == m_countryProfileSectionDataInstanceList.get(i).m_id)
				return m_countryProfileSectionDataInstanceList.get(i);
		}
		
		return null;
	}
	
	/**@fn public void setCode(String code)
	 * @brief imposta il codice di questa sezione
	 * @param code il codice impostato */
	public void setCode(String code)
	{
		m_code = code;
	}
	
	/**@fn public String getCode()
	 * @return il codice di questa sezione*/
	public String getCode()
	{
		return m_code;
	}
	
	/**@fn public void setDisplayOrder(int order)
	 * @brief imposta l'ordine di come dovrebbe essere visualizzata questa sezione 
	 * @param order l'ordine di visualizzazione*/
	public void setDisplayOrder(int order)
	{
		m_displayOrder = order;
	}
	
	/**@fn public int getDisplayOrder()
	 * @return l'ordine di come dovrebbe essere visualizzata*/
	public int getDisplayOrder()
	{
		return m_displayOrder;
	}
	
	/**@fn public void setEstimated(boolean b)
	 * @brief imposta un parametro se la sezione è stimata
	 * @param b il parametro che indica se la sezione è stimata*/
	public void setEstimated(boolean b)
	{
		m_estimated = b ? 1 : 0;
	}
	
	/**@fn public boolean isEstimated()
	 * @brief indica se la sezione è stimata
	 * @return un boolean */
	public boolean isEstimated()
	{
		return m_estimated != 0;
	}
	
	/**@fn public void setValue(float value)
	 * @brief imposta il valore di questa sezione
	 * @param value il valore impostato da assegnare alla sezione */
	public void setValue(float value)
	{
		m_value = value;
	}
	
	/**@fn public float getValue()
	 * @return il valore di questa sezione*/
	public float getValue()
	{
		return m_value;
	}
	
	/**@fn public void setValueLocal(float value)
	 * @brief imposta il valore locale di questa sezione
	 * @param value il valore locale impostato per la sezione */
	public void setValueLocal(float value)
	{
		m_valueLocal = value;
	}
	
	/**@fn public float getValueLocal()
	 * @return il valore locale della sezione*/
	public float getValueLocal()
	{
		return m_valueLocal;
	}
	
	/**@fn public void setYear(String year)
	 * @brief imposta l'anno di questa sezione
	 * @param year l'anno da impostare*/
	public void setYear(String year)
	{
		m_year = year;
	}
	
	/**@fn public String getYear()
	 * @return l'anno di questa sezione*/
	public String getYear()
	{
		return m_year;
	}
	
	public void setCountryProfileSectionId(int id)
	{
		m_countryProfileSectionId = id;
	}
	
	public int getCountryProfileSectionId()
	{
		return m_countryProfileSectionId;
	}
	
	public void setCountryId(int id)
	{
		m_countryId = id;
	}
	
	//constructors
	private CountryProfileSectionData(){}
	
	/**
	 * Reads the cursor's current row; val and val_local are read as floats.
	 */
	private CountryProfileSectionData(Cursor c)
	{
		m_id = c.getInt(c.getColumnIndex("id"));
		m_code = c.getString(c.getColumnIndex("code"));
		m_displayOrder = c.getInt(c.getColumnIndex("display_order"));
		m_estimated = c.getInt(c.getColumnIndex("estimated"));
		m_value = c.getFloat(c.getColumnIndex("val"));
		m_valueLocal = c.getFloat(c.getColumnIndex("val_local"));
		m_year = c.getString(c.getColumnIndex("year"));
		m_countryProfileSectionId = c.getInt(c.getColumnIndex("country_profile_section_name"));
		m_countryId = c.getInt(c.getColumnIndex("country_id"));
	}
	
	/**@fn public static CountryProfileSectionData create(int id, ModelHelper helper)
	 * @brief crea una sezione e la salva nel database
	 * @param id l'id della sezione 
	 * @param helper l'helper da usare per accedere al database */
	public static CountryProfileSectionData create(int id, ModelHelper helper)
	{
		return create(id, helper, true);
	}
	
	/**@fn public static CountryProfileSectionData create(int id, ModelHelper helper, boolean init)
	 * @param init se si vuole fare uno store dell'oggetto */
	public static CountryProfileSectionData create(int id, ModelHelper helper, boolean init)
	{
		// If init is true, this stores the row by id, inserting it when there is none.
		CountryProfileSectionData newInstance = new CountryProfileSectionData();
		newInstance.m_id = id;
		if (init)
			newInstance.store(helper);
		m_countryProfileSectionDataInstanceList.add(newInstance);
		return newInstance;
	}
	
	/**@fn public static List<CountryProfileSectionData> get(String where, String[] whereArgs, String order, ModelHelper helper)
	 * @brief ottiene una lista di sezioni, in ordine ed in base ad una clausola di selezione
	 * @param where la clausola di selezione
	 * @param whereArgs la lista di condizioni
	 * @param order la stringa usata per il sort delle sezioni
	 * @param helper l'oggetto con cui si accede al database
	 * @return la lista delle sezioni */
	public static List<CountryProfileSectionData> get(String where, String[] whereArgs, String order, ModelHelper helper)
	{
		List<CountryProfileSectionData> out = new ArrayList<CountryProfileSectionData>();
		Cursor cur = helper.startQuery("table_country_profile_section_data", where, whereArgs, order);
		if (cur.getCount() > 0)
		{
			// Assumes startQuery returns the cursor on its first row; the loop only advances after
			// each read.
			for (int i=0; i<cur.getCount(); i++)
			{
				// A cached instance is reused without refreshing it from the current row.
				CountryProfileSectionData cachedInstance = getCachedInstance(cur.getInt(cur.getColumnIndex("id")));
				if (cachedInstance == null)
				{
					cachedInstance = new CountryProfileSectionData(cur);
					m_countryProfileSectionDataInstanceList.add(cachedInstance);
				}
				out.add(cachedInstance);
				cur.moveToNext();
			}
			
		}
		
		helper.finishQuery(cur);
			
		return out;
	}
	
	/**@fn public void store(ModelHelper helper)
	 * @brief aggiorna nel database i dati di questa sezione
	 * @param helper l'helper da usare per accedere al database */
	public void store(ModelHelper helper)
	{
		store(helper, false);
	}
	
	/**@fn public void store(ModelHelper helper, boolean addToTable)
	 * @brief memorizza i dati di questa sezione
	 * @param helper l'helper da usare per accedere al database
	 * @param addToTable se aggiungere una nuova riga invece di aggiornare quella esistente */
	public void store(ModelHelper helper, boolean addToTable)
	{
		// Unlike the other fields, code is put even when null, so an update writes it as null;
		// only year is skipped when null.
		ContentValues values = new ContentValues();
		values.put("id", m_id);
		values.put("code", m_code);
		values.put("display_order", m_displayOrder);
		values.put("estimated", m_estimated);
		values.put("val", m_value);
		values.put("val_local", m_valueLocal);
		if (m_year != null)
			values.put("year", m_year);
		values.put("country_profile_section_name", m_countryProfileSectionId);
		values.put("country_id", m_countryId);
		
		if (addToTable)
			helper.addEntryToTable("table_country_profile_section_data", values);
		else
			helper.store("table_country_profile_section_data", values, "id=?", new String[] { String.valueOf(m_id) });
	}
	
	public String toString()
	{
		return "CountryProfileSectionData: " + m_id + ", code: " + getCode() + ", section name: " + m_countryProfileSectionId + ", country id: " +
				m_countryId;
	}

}
