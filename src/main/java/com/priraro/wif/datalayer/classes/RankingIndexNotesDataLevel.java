/*
 * Maps rows of table_ranking_index_notes_data_level, each holding a letter and a note under a
 * parent notes id, to objects cached by id in a static list. get reuses cached objects before
 * building new ones from the cursor, create makes a bare instance with only an id, and store
 * writes the row with no children to cascade to.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class RankingIndexNotesDataLevel {
	private int m_id;
	private String m_letter;
	private String m_note;
	private int m_rankingIndexNotesId;
	
	/**
	 * Only emptyCache resets this list; each create and each uncached row from get add one entry.
	 */
	private static ArrayList<RankingIndexNotesDataLevel> m_rankingIndexNotesDataLevelInstanceList = new ArrayList<RankingIndexNotesDataLevel>();
	public static void emptyCache() {
		m_rankingIndexNotesDataLevelInstanceList = new ArrayList<RankingIndexNotesDataLevel>();
	}
	
	/**
	 * First object with a matching id, or null; lookup cost grows with the cache size.
	 */
	private static RankingIndexNotesDataLevel getCachedInstance(int id) {
		for (int i = 0; i < m_rankingIndexNotesDataLevelInstanceList.size(); i++) {
			if (m_rankingIndexNotesDataLevelInstanceList.get(i).m_id == id) {
				return m_rankingIndexNotesDataLevelInstanceList.get(i);
			}
		}
		
		return null;
	}
	
	public int getId() {
		return m_id;
	}
	
	public void setLetter(String letter) {
		m_letter = letter;
	}
	
	public String getLetter() {
		return m_letter;
	}
	
	public void setNote(String note) {
		m_note = note;
	}
	
	public String getNote() {
		return m_note;
	}
	
	public void setRankingIndexNotesId(int id) {
		m_rankingIndexNotesId = id;
	}
	
	private RankingIndexNotesDataLevel() {
		
	}
	
	/**
	 * Letter and note are read with getString, which gives null for a null column.
	 */
	private RankingIndexNotesDataLevel(Cursor cursor) {
		m_id = cursor.getInt(cursor.getColumnIndex("id"));
		m_letter = cursor.getString(cursor.getColumnIndex("letter"));
		m_note = cursor.getString(cursor.getColumnIndex("note"));
		m_rankingIndexNotesId = cursor.getInt(cursor.getColumnIndex("ranking_index_notes_id"));
	}
	
	public static RankingIndexNotesDataLevel create(int id, ModelHelper model) {
		return create(id, model, true);
	}
	
	/**
	 * With true, store(model) updates the row with this id, or inserts it when there is none. The
	 * instance is cached before the caller sets letter, note or parent id.
	 */
	public static RankingIndexNotesDataLevel create(int id, ModelHelper model, boolean addEntryToDatabase) {
		RankingIndexNotesDataLevel indexNotesDataLevel = new RankingIndexNotesDataLevel();
		indexNotesDataLevel.m_id = id;
		if (addEntryToDatabase) {
			indexNotesDataLevel.store(model);
		}
		// Caching happens after the optional store, so a later get for this id returns this object
		// rather than reading the row.
		m_rankingIndexNotesDataLevelInstanceList.add(indexNotesDataLevel);
		
		return indexNotesDataLevel;
	}
	
	public static List<RankingIndexNotesDataLevel> get(String selection, String[] selectArgs, String sortOrder, ModelHelper model) {
		List<RankingIndexNotesDataLevel> rankingIndexNotesDataLevel = new ArrayList<RankingIndexNotesDataLevel>();
		Cursor cursor = model.startQuery("table_ranking_index_notes_data_level", selection, selectArgs, sortOrder);
		if (0 < cursor.getCount()) {
			for (int i = 0; i < cursor.getCount(); ++i) { 
				// Only the id column is read before the cache check; the other columns are read
				// only for uncached ids.
				RankingIndexNotesDataLevel indexNotesDataLevel = getCachedInstance(cursor.getInt(cursor.getColumnIndex("id")));
				if (null == indexNotesDataLevel) {											
					indexNotesDataLevel = new RankingIndexNotesDataLevel(cursor);
					m_rankingIndexNotesDataLevelInstanceList.add(indexNotesDataLevel);
				}									
				rankingIndexNotesDataLevel.add(indexNotesDataLevel);
				
				cursor.moveToNext();
			}
		}
		
		model.finishQuery(cursor);
		return rankingIndexNotesDataLevel;
	}
	
	public void store(ModelHelper model) {
		store(model, false);
	}
	
	/**
	 * A null letter or note is left out, so the values handed to the model carry no such column;
	 * the parent id is always present, as 0 if never set.
	 */
	public void store(ModelHelper model, boolean addEntryToDatabase) {		
		ContentValues values = new ContentValues();
		values.put("id", m_id);
		if (null != m_letter) {
			values.put("letter", m_letter);
		}
		if (null != m_note) {
			values.put("note", m_note);
		}
		values.put("ranking_index_notes_id", m_rankingIndexNotesId);
		
		// True inserts through addEntryToTable; false writes through model.store to the row with
		// this id.
		if (true == addEntryToDatabase) {
			model.addEntryToTable("table_ranking_index_notes_data_level", values);
		} else {
			model.store("table_ranking_index_notes_data_level", values, "id=?",
					new String[] { String.valueOf(m_id) });
		}
	}
	
}
