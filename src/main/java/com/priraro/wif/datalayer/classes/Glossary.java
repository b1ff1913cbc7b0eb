package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

/**@class Glossary
 * @brief vocabolario dei dati statici*/
public class Glossary
{
	
	/**
	 * Identity cache keyed by term, searched linearly.
	 */
	private static ArrayList<Glossary> m_glossaryInstanceList = new ArrayList<Glossary>();
	
	private String m_term;
	private int m_displayOrder;
	private String m_definition;
	
	
	/**@fn public static void emptyCache()
	 * @brief svuota la cache delle istanze */
	public static void emptyCache()
	{
		m_glossaryInstanceList = new ArrayList<Glossary>();
	}
	
	/**
	 * The term must not be null, since compareTo throws on null.
	 */
	private static Glossary getCachedInstance(String term)
	{
		for (int i=0; i<m_glossaryInstanceList.size(); i++)
		{
			if (term.compareTo(m_glossaryInstanceList.get(i).m_term) == 0)
				return m_glossaryInstanceList.get(i);
		}
		
		return null;
	}
	
	/**@fn public String getTerm()
	 * @brief getter del termine*/
	public String getTerm()
	{
		return m_term;
	}
	
	/**@fn public void setDisplayOrder(int order)
	 * @brief setter del numero di ordine
	 * @param order del display*/
	public void setDisplayOrder(int order)
	{
		m_displayOrder = order;
	}
	
	/**@fn public void setDefinition(String definition)
	 * @brief setter della definizione*/
	public void setDefinition(String definition)
	{
		m_definition = definition;
	}
	
	/**@fn public String getDefinition()
	 * @brief getter della definizione*/
	public String getDefinition()
	{
		return m_definition;
	}
	
	//constructors
	private Glossary(){}
	
	/**@fn public Glossary(Cursor c)
	 * @brief costruttore che legge il termine dalla riga corrente del cursore*/
	public Glossary(Cursor c)
	{
		m_term = c.getString(c.getColumnIndex("term"));
		m_displayOrder = c.getInt(c.getColumnIndex("display_order"));
		m_definition = c.getString(c.getColumnIndex("definition"));
	}
	
	/**@fn public static Glossary create(String term, ModelHelper helper)
	 * @brief crea il termine e lo salva nel database*/
	public static Glossary create(String term, ModelHelper helper)
	{
		// Always stores at creation, keyed on the term; a term with no row yet gets a new one.
		Glossary newInstance = new Glossary();
		newInstance.m_term = term;
		newInstance.store(helper);
		m_glossaryInstanceList.add(newInstance);
		return newInstance;
	}

	public static List<Glossary> get(String where, String[] whereArgs, String order, ModelHelper helper)
	{
		List<Glossary> out = new ArrayList<Glossary>();
		Cursor cur = helper.startQuery("table_glossary", where, whereArgs, order);
		// With no outer count check here, an empty cursor just skips the loop; the cursor is
		// assumed to start on its first row.
		for (int i=0; i<cur.getCount(); i++)
		{
			Glossary cachedInstance = getCachedInstance(cur.getString(cur.getColumnIndex("term")));
			if (cachedInstance == null)
			{
				cachedInstance = new Glossary(cur);
				m_glossaryInstanceList.add(cachedInstance);
			}
			
			out.add(cachedInstance);
			cur.moveToNext();
		}
		
		helper.finishQuery(cur);
		
		return out;
	}
	
	/**@fn public void store(ModelHelper helper)
	 * @brief si occupa di salvare il termine*/
	public void store(ModelHelper helper)
	{
		ContentValues values = new ContentValues();
		
		if (m_term != null)
			values.put("term", m_term);
		values.put("display_order", m_displayOrder);
		if (m_definition != null)
			values.put("definition", m_definition);
		// The where clause uses m_term even when it is null, in which case the term column was
		// left out of the values.
		helper.store("table_glossary", values, "term=?", new String[] { m_term });
	}
}
