/*
 * Maps rows of the ranking data table to cached RankingData objects, each holding a list of
 * RankingDataNotes linked by ranking_data_id. Notes are loaded from the table the first time they
 * are requested, or attached in memory with addRankingDataNotes. store writes the parent row and
 * then every note in the list, using the same choice between insert and store. Objects can be
 * created in memory only and written later with an explicit insert. The caches of this class and
 * of the notes are emptied together.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class RankingData {

	// In-memory cache of instances already read or created
	private static ArrayList<RankingData> m_rankingDataInstanceList = new ArrayList<RankingData>();

	private int m_id;
	private String m_countryCode;
	private int m_displayOrder;
	private String m_title;
	private float m_value;
	private int m_index;
	private int m_rankingIndexId;

	/**
	 * True once the notes list reflects either a database load or an in-memory addition; while it
	 * is false, getRankingDataNotes queries the notes table.
	 */
	private boolean m_rankingDataNotesLoaded;
	private List<RankingDataNotes> m_rankingDataNotes;
	
    /**
     * Also empties the notes cache, so both levels are read from the database again later. Notes
     * already attached to live RankingData objects stay in their lists.
     */
    public static void emptyCache() {
        m_rankingDataInstanceList = new ArrayList<RankingData>();
        RankingDataNotes.emptyCache();
     }

	
	// Returns the cached instance with this id, or null if it is not in memory
	private static RankingData getCachedInstance(int thisID) {
		// Scans in insertion order and returns the first object with a matching id.
		for (int cnt = 0; cnt < m_rankingDataInstanceList.size(); cnt++) {
			if (m_rankingDataInstanceList.get(cnt).m_id == thisID) {
				return m_rankingDataInstanceList.get(cnt);
			}
		}
		return null;
	}

	public void setCountryCode(String thisCountryCode) { this.m_countryCode = thisCountryCode; }
	public String getCountryCode() { return m_countryCode; }

	public void setDisplayOrder(int thisDisplayOrder) { this.m_displayOrder = thisDisplayOrder; }
	public int getDisplayOrder() { return m_displayOrder; }

	public void setTitle(String thisTitle) { this.m_title = thisTitle; }
	public String getTitle() { return m_title; }

	public void setValue(float thisValue) { this.m_value = thisValue; }
	public float getValue() { return m_value; }

	public void setIndex(int thisIndex) { this.m_index = thisIndex; }
	public void setRankingIndexId(int thisRankingIndexId) { this.m_rankingIndexId = thisRankingIndexId; }

	/**
	 * Each instance starts with an empty, unloaded notes list, so store's loop and
	 * addRankingDataNotes never meet null.
	 */
	private RankingData() { m_rankingDataNotesLoaded = false; m_rankingDataNotes = new ArrayList<RankingDataNotes>(); }

	private RankingData(Cursor thisCursor) {
		m_rankingDataNotesLoaded = false; m_rankingDataNotes = new ArrayList<RankingDataNotes>();
		m_id = thisCursor.getInt(thisCursor.getColumnIndex("id"));
		m_countryCode = thisCursor.getString(thisCursor.getColumnIndex("country_code"));
		m_displayOrder = thisCursor.getInt(thisCursor.getColumnIndex("display_order"));
		m_title = thisCursor.getString(thisCursor.getColumnIndex("title"));
		m_value = thisCursor.getFloat(thisCursor.getColumnIndex("value"));
		// This column name has a trailing underscore, and store writes it under the same name.
		m_index = thisCursor.getInt(thisCursor.getColumnIndex("index_"));
		m_rankingIndexId = thisCursor.getInt(thisCursor.getColumnIndex("ranking_index_id"));
	}

	/**
	 * Marks the notes as loaded, so a later getRankingDataNotes will not query the table. Adding
	 * one note to an object whose notes were never loaded leaves the list holding just that note.
	 */
	public void addRankingDataNotes(RankingDataNotes thisRankingDataNote) { m_rankingDataNotes.add(thisRankingDataNote); m_rankingDataNotesLoaded = true; }

	public List<RankingDataNotes> getRankingDataNotes(ModelHelper thisModelHelper) {
		// The first call queries notes whose ranking_data_id equals this id, for example {"5"} for
		// id 5, and replaces the list with the result. Later calls return that same list.
		if (!m_rankingDataNotesLoaded) { m_rankingDataNotes = RankingDataNotes.get("ranking_data_id=?", new String[] { String.valueOf(m_id) }, null, thisModelHelper); m_rankingDataNotesLoaded = true; }
		return m_rankingDataNotes;
	}

	public static RankingData create(int thisId, ModelHelper thisModelHelper) { return RankingData.create(thisId, thisModelHelper, true); }
	/**
	 * With thisFlagInDatabase false the object is only cached, not written, and store(helper,
	 * true) can add its row later.
	 */
	public static RankingData create(int thisId, ModelHelper thisModelHelper, boolean thisFlagInDatabase) {
		RankingData thisRankingData = new RankingData();
		thisRankingData.m_id = thisId;
		if (thisFlagInDatabase) thisRankingData.store(thisModelHelper);
		m_rankingDataInstanceList.add(thisRankingData);
		return thisRankingData;
	}

	public static List<RankingData> get(String thisWhere, String[] thisArgs, String thisOrderBy, ModelHelper thisModelHelper) {
		List<RankingData> thisRet = new ArrayList<RankingData>();
		Cursor thisCursor;
		thisCursor = thisModelHelper.startQuery("table_ranking_data", thisWhere, thisArgs, thisOrderBy);
		if (thisCursor.getCount() > 0) {
			RankingData thisRankingData;
			for (int cnt = 0; cnt < thisCursor.getCount(); cnt++) {
				// A cached object is returned as it is, so in-memory changes that were not stored
				// win over the row's values.
				thisRankingData = RankingData.getCachedInstance(thisCursor.getInt(thisCursor.getColumnIndex("id")));
				if (thisRankingData == null) { thisRankingData = new RankingData(thisCursor); m_rankingDataInstanceList.add(thisRankingData); }
				thisRet.add(thisRankingData);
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
	 * thisInsert chooses between adding a new row through addEntryToTable and storing by id. The
	 * same choice is passed to each note, so parent and children are written the same way.
	 */
	public void store(ModelHelper thisModelHelper, boolean thisInsert) {
		ContentValues thisValues;
		thisValues = new ContentValues();
		thisValues.put("id", m_id);
		if (m_countryCode != null) thisValues.put("country_code", m_countryCode);
		thisValues.put("display_order", m_displayOrder);
		if (m_title != null) thisValues.put("title", m_title);
		thisValues.put("value", m_value);
		thisValues.put("index_", m_index);
		thisValues.put("ranking_index_id", m_rankingIndexId);

		if (thisInsert)
			thisModelHelper.addEntryToTable("table_ranking_data", thisValues);
		else
			thisModelHelper.store("table_ranking_data", thisValues, "id=?", new String[] { String.valueOf(m_id) });

		// Notes are written after the parent row, and only those in the list. If the notes were
		// never loaded or added, the list is empty and no note rows are touched.
		for (RankingDataNotes thisRankingDataNote : m_rankingDataNotes) thisRankingDataNote.store(thisModelHelper, thisInsert);
	}
}
