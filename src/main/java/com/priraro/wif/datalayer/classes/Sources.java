/*
 * Maps rows of table_sources to Sources objects keyed by their source string. Every instance that
 * create or get builds is cached in a static list, so a source string already seen maps to the
 * same object until emptyCache runs. create stores a new source with display order 0, and store
 * writes back to the row whose source matches.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class Sources
{
	private String 					m_source;
	private int						m_displayOrder;
	
	private static ArrayList<Sources> m_sourcesInstanceList		= new ArrayList<Sources> ();
	
	// Class level convenience methods
	
	public static void emptyCache ()
	{
		m_sourcesInstanceList									= new ArrayList<Sources> ();
	}
	
	private static Sources getCachedInstance (String source)
	{
		for (int i = 0; i < m_sourcesInstanceList.size (); i++)
		{
			// A match means compareTo returns 0, that is, the two strings are equal character for
			// character.
			if (source.compareTo (m_sourcesInstanceList.get (i).m_source) == 0)
			{
				return m_sourcesInstanceList.get (i);
			}
		}
		
		return null;
	}
	
	// Getters and setters

	// source - no setter
	
	public String getSource ()
	{
		return m_source;
	}
	
	public void setDisplayOrder (int displayOrder)
	{
		m_displayOrder											= displayOrder;
	}
	
	// Constructors

	private Sources ()
	{
	}

	// From cursor
	
	private Sources (Cursor cursor)
	{
		m_source													= cursor.getString (cursor.getColumnIndex ("source"));
		m_displayOrder												= cursor.getInt (cursor.getColumnIndex ("display_order"));
	}
	
	// Create/get methods
	
	public static Sources create (String source, ModelHelper modelHelper)
	{
		// From constructor
		
		Sources sources												= new Sources ();
		
		sources.m_source											= source;
		
		// The row is written before the instance is cached, and display order is still its default
		// of 0 at that point.
		sources.store (modelHelper);
		
		m_sourcesInstanceList.add (sources);
		
		return sources;
	}

	public static List<Sources> get (String selection, String [] selectionArgs, String sortOrder, ModelHelper modelHelper)
	{
		List<Sources> list											= new ArrayList<Sources> ();
		
		Cursor cursor												= modelHelper.startQuery ("table_sources", selection, selectionArgs, sortOrder);
		
		// With zero rows the loop body never runs, and an empty list is returned after the cursor
		// is finished; otherwise each pass reads the current row and then advances.
		for (int j = 0; j < cursor.getCount (); j++)
		{
			Sources sources											= getCachedInstance (cursor.getString (cursor.getColumnIndex ("source")));
			
			if (sources == null)
			{
				sources												= new Sources (cursor);
				
				m_sourcesInstanceList.add (sources);
			}
			
			list.add (sources);
			
			cursor.moveToNext ();
		}
		
		modelHelper.finishQuery (cursor);
		
		return list;
	}
	
	public void store (ModelHelper modelHelper)
	{
		// Note there are no linked elements to save
		
		ContentValues contentValues									= new ContentValues ();
		
		if (m_source != null)
		{
			contentValues.put ("source", m_source);
		}
		contentValues.put ("display_order", m_displayOrder);

		// The update targets the row whose source equals m_source, and display order is always
		// included in the values.
		modelHelper.store ("table_sources", contentValues, "source=?", new String [] { m_source });
	}
}
