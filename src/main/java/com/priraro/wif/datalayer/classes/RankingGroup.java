/*
 * Maps rows of the ranking group table to cached RankingGroup objects and stores the two dates as
 * text. Dates come in through the setters as millisecond timestamps. store writes them as strings
 * in the default full date-time format, and they are parsed back with that same format when a row
 * is read. get reuses cached objects by id, and create writes a new row before caching it.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RankingGroup {

	// In-memory cache of instances already read or created
	private static ArrayList<RankingGroup> m_rankingGroupInstanceList = new ArrayList<RankingGroup>();

	private int m_id;
	/**
	 * Null until set or successfully parsed; store leaves the column out while it is null.
	 */
	private Date m_createdDate;
	private int m_filename;
	private String m_name;
	private int m_position;
	private Date m_updatedDate;

	
    public static void  emptyCache() {
        m_rankingGroupInstanceList = new ArrayList<RankingGroup>();
     }

	
	// Returns the cached instance with this id, or null if it is not in memory
	private static RankingGroup getCachedInstance(int thisID) {
		// Returns the first cached group with this id, in insertion order.
		for (int cnt = 0; cnt < m_rankingGroupInstanceList.size(); cnt++) {
			if (m_rankingGroupInstanceList.get(cnt).m_id == thisID) {
				return m_rankingGroupInstanceList.get(cnt);
			}
		}
		return null;
	}

	public int getId() { return m_id; }

	/**
	 * Takes milliseconds since the epoch, as Date(long) expects.
	 */
	public void setCreatedDate(long thisCreatedDate) { this.m_createdDate = new Date(thisCreatedDate); }

	public void setFilename(int thisFilename) { this.m_filename = thisFilename; }
	public int getFileName() { return m_filename; }

	public void setName(String thisName) { this.m_name = thisName; }
	public String getName() { return m_name; }

	public void setPosition(int thisPosition) { this.m_position = thisPosition; }
	public int getPosition() { return m_position; }

	public void setUpdatedDate(long thisUpdatedDate) { this.m_updatedDate = new Date(thisUpdatedDate); }

	private RankingGroup() { }

	/**
	 * Reads the cursor's current row; a missing or unparseable date leaves its field null.
	 */
	private RankingGroup(Cursor thisCursor) {
		m_id = thisCursor.getInt(thisCursor.getColumnIndex("id"));

		String thisDateString;
		thisDateString = thisCursor.getString(thisCursor.getColumnIndex("created_date"));
		if (thisDateString != null) {
			try {
				// A string the full format cannot parse leaves m_createdDate null instead of
				// failing the read, because the exception is discarded.
				m_createdDate = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).parse(thisDateString);
			}
			catch (Exception e) { }
		}

		m_filename = thisCursor.getInt(thisCursor.getColumnIndex("filename"));
		m_name = thisCursor.getString(thisCursor.getColumnIndex("name"));
		m_position = thisCursor.getInt(thisCursor.getColumnIndex("position"));

		// Reuses the same local for the second date column, parsed the same way.
		thisDateString = thisCursor.getString(thisCursor.getColumnIndex("updated_date"));
		if (thisDateString != null) {
			try {
				m_updatedDate = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).parse(thisDateString);
			}
			catch (Exception e) { }
		}
	}

	/**
	 * Stores the new row with only the id set before caching it; there is no cache check.
	 */
	public static RankingGroup create(int thisId, ModelHelper thisModelHelper) {
		RankingGroup thisRankingGroup = new RankingGroup();
		thisRankingGroup.m_id = thisId;
		thisRankingGroup.store(thisModelHelper);
		m_rankingGroupInstanceList.add(thisRankingGroup);
		return thisRankingGroup;
	}

	public static List<RankingGroup> get(String thisWhere, String[] thisArgs, String thisOrderBy, ModelHelper thisModelHelper) {
		List<RankingGroup> thisRet = new ArrayList<RankingGroup>();
		Cursor thisCursor;
		thisCursor = thisModelHelper.startQuery("table_ranking_group", thisWhere, thisArgs, thisOrderBy);
		RankingGroup thisRankingGroup;
		for (int cnt = 0; cnt < thisCursor.getCount(); cnt++) {
			thisRankingGroup = RankingGroup.getCachedInstance(thisCursor.getInt(thisCursor.getColumnIndex("id")));
			// A cached group is returned as it is, so values in the row do not overwrite it.
			if (thisRankingGroup == null) { thisRankingGroup = new RankingGroup(thisCursor); m_rankingGroupInstanceList.add(thisRankingGroup); }
			thisRet.add(thisRankingGroup);
			thisCursor.moveToNext();
		}
		thisModelHelper.finishQuery(thisCursor);
		return thisRet;
	}

	public void store(ModelHelper thisModelHelper) {
		ContentValues thisValues;
		thisValues = new ContentValues();
		thisValues.put("id", m_id);

		// The date is formatted with the same full style the constructor parses, so a stored date
		// can be read back by it.
		if (m_createdDate != null) {
			try {
				thisValues.put("created_date", DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(m_createdDate));
			}
			catch (Exception e) { }
		}

		thisValues.put("filename", m_filename);
		// name is put even when it is null, unlike the two dates, which are left out when null.
		thisValues.put("name", m_name);
		thisValues.put("position", m_position);

		if (m_updatedDate != null) {
			try {
				thisValues.put("updated_date", DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(m_updatedDate));
			}
			catch (Exception e) { }
		}
		// All values are handed to the helper keyed by the id=? filter with this group's id.
		thisModelHelper.store("table_ranking_group", thisValues, "id=?", new String[] { String.valueOf(m_id) });
	}
}
