/*
 * Maps rows of the ranking data notes table to RankingDataNotes objects and caches them in a
 * shared list keyed by id. Each note carries the id of its parent RankingData row, which the
 * parent uses as the filter when it loads its notes through get. create can skip the database so
 * that notes are built in memory and written later. store either adds a new row or stores by id,
 * as the parent's store asks.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class RankingDataNotes {

	// In-memory cache of instances already read or created
	private static ArrayList<RankingDataNotes> m_rankingDataNotesInstanceList = new ArrayList<RankingDataNotes>();

	private int m_id;
	private String m_note;
	private int m_data;
	private int m_rankingDataId;
	
    /**
     * Also called from RankingData's emptyCache. Notes still held in parent lists keep their
     * objects, but id lookups here start empty.
     */
    public static void emptyCache() {
        m_rankingDataNotesInstanceList = new ArrayList<RankingDataNotes>();
     }

	
	// Returns the cached instance with this id, or null if it is not in memory
	private static RankingDataNotes getCachedInstance(int thisID) {
		// Linear search in insertion order; the first note with a matching id is returned.
		for (int cnt = 0; cnt < m_rankingDataNotesInstanceList.size(); cnt++) {
			if (m_rankingDataNotesInstanceList.get(cnt).m_id == thisID) {
				return m_rankingDataNotesInstanceList.get(cnt);
			}
		}
		return null;
	}

	public void setNote(String thisNote) { this.m_note = thisNote; }
	public String getNote() { return m_note; }

	public void setData(int thisData) { this.m_data = thisData; }
	public void setRankingDataId(int thisRankingDataId) { this.m_rankingDataId = thisRankingDataId; }

	/**
	 * Used only by create; note stays null and the ints stay 0 until the setters run.
	 */
	private RankingDataNotes() { }

	/**
	 * Reads the cursor's current row, including the parent id that links the note to its ranking
	 * data row.
	 */
	private RankingDataNotes(Cursor thisCursor) {
		m_id = thisCursor.getInt(thisCursor.getColumnIndex("id"));
		m_note = thisCursor.getString(thisCursor.getColumnIndex("note"));
		m_data = thisCursor.getInt(thisCursor.getColumnIndex("data"));
		m_rankingDataId = thisCursor.getInt(thisCursor.getColumnIndex("ranking_data_id"));
	}

	/**
	 * The two-argument form always writes the row immediately.
	 */
	public static RankingDataNotes create(int thisId, ModelHelper thisModelHelper) { return RankingDataNotes.create(thisId, thisModelHelper, true); }
	/**
	 * When thisFlagInDatabase is false the note is cached but not stored, so it exists only in
	 * memory until a store call.
	 */
	public static RankingDataNotes create(int thisId, ModelHelper thisModelHelper, boolean thisFlagInDatabase) {
		RankingDataNotes thisRankingDataNotes = new RankingDataNotes();
		thisRankingDataNotes.m_id = thisId;
		if (thisFlagInDatabase) thisRankingDataNotes.store(thisModelHelper);
		m_rankingDataNotesInstanceList.add(thisRankingDataNotes);
		return thisRankingDataNotes;
	}

	public static List<RankingDataNotes> get(String thisWhere, String[] thisArgs, String thisOrderBy, ModelHelper thisModelHelper) {
		List<RankingDataNotes> thisRet = new ArrayList<RankingDataNotes>();
		Cursor thisCursor;
		thisCursor = thisModelHelper.startQuery("table_ranking_data_notes", thisWhere, thisArgs, thisOrderBy);
		if (thisCursor.getCount() > 0) {
			RankingDataNotes thisRankingDataNotes;
			for (int cnt = 0; cnt < thisCursor.getCount(); cnt++) {
				// Cached notes are reused, so a note already attached to a parent and later
				// fetched again is the same object.
				thisRankingDataNotes = RankingDataNotes.getCachedInstance(thisCursor.getInt(thisCursor.getColumnIndex("id")));
				if (thisRankingDataNotes == null) { thisRankingDataNotes = new RankingDataNotes(thisCursor); m_rankingDataNotesInstanceList.add(thisRankingDataNotes); }
				thisRet.add(thisRankingDataNotes);
				thisCursor.moveToNext();
			}
		}
		thisModelHelper.finishQuery(thisCursor);
		return thisRet;
	}

	/**
	 * Defaults to storing by id, updating or inserting, rather than always adding a row.
	 */
	public void store(ModelHelper thisModelHelper) { this.store(thisModelHelper, false); }

	/**
	 * With thisInsert true the values go to addEntryToTable as a new row; otherwise they are
	 * stored under id=? with this id. A null note is left out, while data and ranking_data_id are
	 * always sent.
	 */
	public void store(ModelHelper thisModelHelper, boolean thisInsert) {
		ContentValues thisValues;
		thisValues = new ContentValues();
		thisValues.put("id", m_id);
		if (m_note != null) thisValues.put("note", m_note);
		thisValues.put("data", m_data);
		thisValues.put("ranking_data_id", m_rankingDataId);

		if (thisInsert)
			thisModelHelper.addEntryToTable("table_ranking_data_notes", thisValues);
		else
			thisModelHelper.store("table_ranking_data_notes", thisValues, "id=?", new String[] { String.valueOf(m_id) });
	}
}
