/*
 * Maps rows of table_ranking_index_notes_index_level, each holding an index level and an index
 * note under a parent notes id, to objects cached by id in a static list. get returns cached
 * objects where it can and builds the rest from the cursor, create gives a bare instance with only
 * an id, and store writes the row and has no children.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class RankingIndexNotesIndexLevel {

	private int m_id;
	private String m_indexLevel;
	private String m_indexNote;
	private int m_rankingIndexNotesId;
	
	/**
	 * Reset only by emptyCache, which RankingIndexNotes.emptyCache also calls.
	 */
	private static ArrayList<RankingIndexNotesIndexLevel> m_rankingIndexNotesIndexLevelInstanceList = new ArrayList<RankingIndexNotesIndexLevel>();
	public static void emptyCache() {
		m_rankingIndexNotesIndexLevelInstanceList = new ArrayList<RankingIndexNotesIndexLevel>();
	}
	
	/**
	 * Returns the first match by id, or null.
	 */
	private static RankingIndexNotesIndexLevel getCachedInstance(int id){
		for (int i = 0; i < m_rankingIndexNotesIndexLevelInstanceList.size(); i++) {
			if (m_rankingIndexNotesIndexLevelInstanceList.get(i).m_id == id) {
				return m_rankingIndexNotesIndexLevelInstanceList.get(i);
			}
		}
		
		return null;
	}
	
	public int getId() {
		return m_id;
	}
	
	public void setIndexLevel(String indexLevel) {
		m_indexLevel = indexLevel;
	}
	
	public String getIndexLevel() {
		return m_indexLevel;
	}
	
	public void setIndexNote(String note) {
		m_indexNote = note;
	}
	
	public void setRankingIndexNotesId(int id) {
		m_rankingIndexNotesId = id;
	}
	
	private RankingIndexNotesIndexLevel() {
		
	}
	
	/**
	 * Private, so only get builds objects from rows and then caches them; the two strings may be
	 * null when their columns are.
	 */
	private RankingIndexNotesIndexLevel(Cursor cursor) {
		m_id = cursor.getInt(cursor.getColumnIndex("id"));
		m_indexLevel = cursor.getString(cursor.getColumnIndex("index_level"));
		m_indexNote = cursor.getString(cursor.getColumnIndex("index_note"));
		m_rankingIndexNotesId = cursor.getInt(cursor.getColumnIndex("ranking_index_notes_id"));
	}
	
	public static RankingIndexNotesIndexLevel create(int id, ModelHelper model) {
		return create(id, model, true);
	}
	
	/**
	 * True triggers store(model), keyed on id, before the fields are set, so it writes
	 * defaults and null-omitted strings. The object is cached regardless of the flag.
	 */
	public static RankingIndexNotesIndexLevel create(int id, ModelHelper model, boolean addEntryToDatabase) {
		RankingIndexNotesIndexLevel indexNotesIndexLevel = new RankingIndexNotesIndexLevel();
		indexNotesIndexLevel.m_id = id;
		if (addEntryToDatabase) {
			indexNotesIndexLevel.store(model);
		}
		m_rankingIndexNotesIndexLevelInstanceList.add(indexNotesIndexLevel);
		
		return indexNotesIndexLevel;
	}
	
	/**
	 * Selection and args go straight to startQuery; getIndexLevel passes ranking_index_notes_id=?
	 * with the parent's id and no sort order.
	 */
	public static List<RankingIndexNotesIndexLevel> get(String selection, String[] selectArgs, String sortOrder, ModelHelper model) {
		List<RankingIndexNotesIndexLevel> rankingIndexNotesIndexLevel = new ArrayList<RankingIndexNotesIndexLevel>();
		Cursor cursor = model.startQuery("table_ranking_index_notes_index_level", selection, selectArgs, sortOrder);
		if (0 < cursor.getCount()) {
			for (int i = 0; i < cursor.getCount(); ++i) { 
				// A cached object is returned without rereading, so two queries matching the same
				// id return the same object.
				RankingIndexNotesIndexLevel indexNotesIndexLevel = getCachedInstance(cursor.getInt(cursor.getColumnIndex("id")));
				if (null == indexNotesIndexLevel) {											
					indexNotesIndexLevel = new RankingIndexNotesIndexLevel(cursor);
					m_rankingIndexNotesIndexLevelInstanceList.add(indexNotesIndexLevel);
				}									
				rankingIndexNotesIndexLevel.add(indexNotesIndexLevel);
				
				cursor.moveToNext();
			}
		}
		
		model.finishQuery(cursor);
		return rankingIndexNotesIndexLevel;
		
	}
	
	public void store(ModelHelper model) {
		store(model, false);
	}
	
	/**
	 * A null index level or note is omitted, so the values handed to the model carry no such
	 * column; id and parent id are always present.
	 */
	public void store(ModelHelper model, boolean addEntryToDatabase) {		
		ContentValues values = new ContentValues();
		values.put("id", m_id);
		if (null != m_indexLevel) {
			values.put("index_level", m_indexLevel);
		}
		if (null != m_indexNote) {
			values.put("index_note", m_indexNote);
		}
		values.put("ranking_index_notes_id", m_rankingIndexNotesId);
		
		// The flag chooses addEntryToTable for true, or model.store on the row matching this id.
		if (true == addEntryToDatabase) {
			model.addEntryToTable("table_ranking_index_notes_index_level", values);
		} else {
			model.store("table_ranking_index_notes_index_level", values, "id=?",
					new String[] { String.valueOf(m_id) });
		}
	}
}
