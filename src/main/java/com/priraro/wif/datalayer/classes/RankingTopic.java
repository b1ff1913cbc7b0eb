/*
 * Maps rows of table_ranking_topic to RankingTopic objects and back through ModelHelper. Every
 * instance that create or get builds is kept in a static list, and get checks each row's id there
 * first, so a cached id keeps returning the same object until emptyCache runs. Building an
 * instance from a cursor also queries its linked RankingIndex rows. store writes the topic row and
 * then each linked index, passing the same addEntry flag on.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class RankingTopic
{
	private int 						m_id;											
	private int 						m_displayOrder;									
	private int 						m_groupId;										
	private String 						m_title;										

	private List<RankingIndex> 			m_rankingIndex							= new ArrayList<RankingIndex> ();
	
	private static ArrayList<RankingTopic> m_rankingTopicInstanceList			= new ArrayList<RankingTopic> ();

	
	// Class level convenience methods
	
	public static void emptyCache ()
	{
		// Replaces the list rather than clearing it, so topics already handed out stay usable but
		// are no longer found by id; the RankingIndex cache is emptied along with it.
		m_rankingTopicInstanceList								= new ArrayList<RankingTopic> ();
		RankingIndex.emptyCache ();
	}
	
	private static RankingTopic getCachedInstance (int id)
	{
		for (int i = 0; i < m_rankingTopicInstanceList.size (); i++)
		{
			if (m_rankingTopicInstanceList.get (i).m_id == id)
			{
				return m_rankingTopicInstanceList.get (i);
			}
		}
		
		return null;
	}
	
	// Getters and setters
	
	public int getId ()
	{
		return m_id;
	}
																										
	// no setId
															
	public void setDisplayOrder (int displayOrder)
	{
		m_displayOrder							= displayOrder;
	}
																		
	public void setGroupId (int groupId)
	{
		m_groupId								= groupId;
	}
															
	public void setTitle (String title)
	{
		m_title									= title;
	}
	
	public String getTitle ()
	{
		return m_title;
	}
															
	// Constructors
	
	private RankingTopic ()
	{
	}
	
	// From cursor	
	
	public RankingTopic (Cursor cursor, ModelHelper modelHelper)
	{
		m_id									= cursor.getInt (cursor.getColumnIndex ("id"));
		m_displayOrder							= cursor.getInt (cursor.getColumnIndex ("display_order"));
		m_groupId								= cursor.getInt (cursor.getColumnIndex ("group_id"));
		m_title									= cursor.getString (cursor.getColumnIndex ("title"));

		// Runs a second query for indexes whose ranking_topic_id equals this id (id 4 selects
		// ranking_topic_id=4) while the caller's topic cursor is still open.
		m_rankingIndex							= RankingIndex.get ("ranking_topic_id=?", new String [] { String.valueOf (m_id) }, null, modelHelper);
	}
	
	// Linked elements
	
	public void addRankingIndex (RankingIndex rankingIndex)
	{
		m_rankingIndex.add (rankingIndex);
	}
	
	public List<RankingIndex> getRankingIndexes ()
	{
		return m_rankingIndex;
	}
	
	// Create/get
	
	public static RankingTopic create (int id, ModelHelper modelHelper)
	{
		return create (id, modelHelper, true);
	}
	
	// From constructor
	
	public static RankingTopic create (int id, ModelHelper modelHelper, boolean addEntry)
	{
		RankingTopic rankingTopic											= new RankingTopic ();
		
		rankingTopic.m_id													= id;
		
		// addEntry only decides whether to write at all; the write goes through the one-argument
		// store, which updates by id rather than calling addEntryToTable.
		if (addEntry)
		{
			rankingTopic.store (modelHelper);																
		}
		
		// The cache is not checked first, so creating an id that is already cached appends a
		// second instance, and lookups keep returning the earlier one.
		m_rankingTopicInstanceList.add (rankingTopic);
		
		return rankingTopic;
	}
	
	public static List<RankingTopic> get (String selection, String [] selectionArgs, String sortOrder, ModelHelper modelHelper)
	{
		List<RankingTopic> list												= new ArrayList<RankingTopic> ();
		
		Cursor cursor														= modelHelper.startQuery ("table_ranking_topic", selection, selectionArgs, sortOrder);

		if (cursor.getCount () > 0)
		{
			// Each pass reads the current row and then advances, so the cursor must already be on
			// its first row; a cached id is reused without rereading its columns, so in-memory
			// values win over the table.
			for (int j = 0; j < cursor.getCount (); j++)
			{
				RankingTopic rankingTopic									= getCachedInstance (cursor.getInt (cursor.getColumnIndex ("id")));
				
				if (rankingTopic == null)
				{
					rankingTopic											= new RankingTopic (cursor, modelHelper);
					
					m_rankingTopicInstanceList.add (rankingTopic);
				}
				
				list.add (rankingTopic);
				
				cursor.moveToNext ();
			}
		}
		
		modelHelper.finishQuery (cursor);
		
		return list;
	}
	
	public void store (ModelHelper modelHelper)
	{
		store (modelHelper, false);
	}
	
	public void store (ModelHelper modelHelper, boolean addEntry)
	{
		ContentValues contentValues											= new ContentValues ();
		
		contentValues.put ("id", m_id);
		contentValues.put ("display_order", m_displayOrder);
		contentValues.put ("group_id", m_groupId);
		// A null title is left out of the values, so an update keeps the title already in the
		// table.
		if (m_title != null)
		{
			contentValues.put ("title", m_title);
		}

		// True inserts a new row through addEntryToTable; false updates the row matching id.
		if (addEntry)
		{
			modelHelper.addEntryToTable ("table_ranking_topic", contentValues);
		}
		else
		{
			modelHelper.store ("table_ranking_topic", contentValues, "id=?", new String [] { String.valueOf (m_id) });
		}
		
		// Now save linked elements
		
		for (RankingIndex rankingIndex: m_rankingIndex)
		{
			rankingIndex.store (modelHelper, addEntry);
		}
	}
}
