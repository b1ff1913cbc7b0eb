/*
 * Maps rows of table_ranking_index_notes, each tied to a ranking index through ranking_index_id,
 * to objects cached by id in a static list. Its two child lists, data-level and index-level notes,
 * load lazily by ranking_index_notes_id or are filled through the add methods. store writes this
 * row and then every child with the same flag, and emptyCache clears this cache and both child
 * caches.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class RankingIndexNotes {
	private int m_id;
	private int m_dataLevel;
	private int m_index;
	private int m_rankingIndexId;
	
	private boolean m_rankingIndexNotesDataLevelLoaded = false;
	private List<RankingIndexNotesDataLevel> m_rankingIndexNotesDataLevel = new ArrayList<RankingIndexNotesDataLevel>();
	private boolean m_rankingIndexNotesIndexLevelLoaded = false;
	private List<RankingIndexNotesIndexLevel> m_rankingIndexNotesIndexLevel = new ArrayList<RankingIndexNotesIndexLevel>();
	
	
	/**
	 * Grows on each create and on each uncached row read by get; lookups scan it front to back.
	 */
	private static ArrayList<RankingIndexNotes> m_rankingIndexNotesInstanceList = new ArrayList<RankingIndexNotes>();
	public static void emptyCache() {
		m_rankingIndexNotesInstanceList = new ArrayList<RankingIndexNotes>();
		RankingIndexNotesDataLevel.emptyCache();
		RankingIndexNotesIndexLevel.emptyCache();
	}
	
	private static RankingIndexNotes getCachedInstance(int id) {
		for (int i = 0; i < m_rankingIndexNotesInstanceList.size(); i++) {
			if (m_rankingIndexNotesInstanceList.get(i).m_id == id) {
				return m_rankingIndexNotesInstanceList.get(i);
			}
		}
		
		return null;
	}
	
	public int getId() {
		return m_id;
	}
	
	public void setDataLevel(int dataLevel) {
		m_dataLevel = dataLevel;
	}	
	
	public void setIndex(int index) {
		m_index = index;
	}
	
	public void setRankingIndexId(int id) {
		m_rankingIndexId = id;
	}
	
	private RankingIndexNotes(){
		// Empty
	}
	
	/**
	 * Private, so rows become objects only through get, which also caches them; the note index is
	 * read from the column named index_.
	 */
	private RankingIndexNotes(Cursor cursor) {
		m_id = cursor.getInt(cursor.getColumnIndex("id"));
		m_dataLevel = cursor.getInt(cursor.getColumnIndex("data_level"));
		m_index = cursor.getInt(cursor.getColumnIndex("index_"));
		m_rankingIndexId = cursor.getInt(cursor.getColumnIndex("ranking_index_id"));
	}
	
	
	/**
	 * An add marks the list loaded, so getDataLevel afterwards returns only added entries instead
	 * of querying by this id.
	 */
	public void addRankingIndexNotesDataLevel(RankingIndexNotesDataLevel dataLevel) {
		m_rankingIndexNotesDataLevel.add(dataLevel);
		m_rankingIndexNotesDataLevelLoaded = true;
	}
	
	public List<RankingIndexNotesDataLevel> getDataLevel(ModelHelper model) {
		// Queries once per object for rows whose ranking_index_notes_id equals this id; an empty
		// result is also kept and not re-queried.
		if (false == m_rankingIndexNotesDataLevelLoaded) {
			m_rankingIndexNotesDataLevel = RankingIndexNotesDataLevel.get("ranking_index_notes_id=?",
					new String[] {String.valueOf(m_id)}, null, model);
			m_rankingIndexNotesDataLevelLoaded = true;
		}
		
		return m_rankingIndexNotesDataLevel;
	}
	
	public void addRankingIndexNotesIndexLevel(RankingIndexNotesIndexLevel indexLevel) {
		m_rankingIndexNotesIndexLevel.add(indexLevel);
		m_rankingIndexNotesIndexLevelLoaded = true;
	}
	
	public List<RankingIndexNotesIndexLevel> getIndexLevel(ModelHelper model){
		// Same one-time load as getDataLevel, against the index-level table.
		if(false == m_rankingIndexNotesIndexLevelLoaded){
			m_rankingIndexNotesIndexLevel = RankingIndexNotesIndexLevel.get("ranking_index_notes_id=?", 
					new String [] {String.valueOf(m_id)},null, model);
			m_rankingIndexNotesIndexLevelLoaded = true;
		}
		
		return m_rankingIndexNotesIndexLevel;
	}
	
	public static RankingIndexNotes create(int id, ModelHelper model) {
		return create(id, model, true);
	}

	/**
	 * Passing true stores the row by id, inserting it when there is none; the new object is cached without a
	 * duplicate check.
	 */
	public static RankingIndexNotes create(int id, ModelHelper model, boolean addEntryToDatabase) {
		// Only the id is set before the optional store, so that write carries zero for data level,
		// index and parent id.
		RankingIndexNotes indexNotes = new RankingIndexNotes();
		indexNotes.m_id = id;			
		if (addEntryToDatabase) {
			indexNotes.store(model);
		}
		m_rankingIndexNotesInstanceList.add(indexNotes);
		
		return indexNotes;
	}
	
	public static List<RankingIndexNotes> get(String selection, String[] selectArgs, String sortOrder, ModelHelper model) {
		List<RankingIndexNotes> rankingIndexNotes = new ArrayList<RankingIndexNotes>();
		Cursor cursor = model.startQuery("table_ranking_index_notes", selection, selectArgs, sortOrder);
		if (0 < cursor.getCount()) {
			for (int i = 0; i < cursor.getCount(); ++i) { 
				// A cached object is returned as is, without rereading its columns from this row.
				RankingIndexNotes indexNotes = getCachedInstance(cursor.getInt(cursor.getColumnIndex("id")));
				if (null == indexNotes) {											
					indexNotes = new RankingIndexNotes(cursor);
					m_rankingIndexNotesInstanceList.add(indexNotes);
				}									
				rankingIndexNotes.add(indexNotes);
				
				cursor.moveToNext();
			}
		}
		
		model.finishQuery(cursor);
		return rankingIndexNotes;
	}

	public void store(ModelHelper model) {
		store(model, false);
	}
	
	/**
	 * All four columns are always present since none is a string; the flag selects addEntryToTable
	 * or an id-matched model.store.
	 */
	public void store(ModelHelper model, boolean addEntryToDatabase) {		
		ContentValues values = new ContentValues();
		values.put("id", m_id);
		values.put("data_level", m_dataLevel);
		values.put("index_", m_index);
		values.put("ranking_index_id", m_rankingIndexId);
		
		if (true == addEntryToDatabase) {
			model.addEntryToTable("table_ranking_index_notes", values);
		} else {
			model.store("table_ranking_index_notes", values, "id=?",
					new String[] { String.valueOf(m_id) });
		}
		
		// Both child lists are stored after this row, data-level entries first, each with the same
		// flag.
		for (RankingIndexNotesDataLevel r: m_rankingIndexNotesDataLevel) {
			r.store(model, addEntryToDatabase);
		}
		
		for (RankingIndexNotesIndexLevel r : m_rankingIndexNotesIndexLevel) {
			r.store(model, addEntryToDatabase);
		}
	}
}
