/*
 * Tracks question ids in their own table, one row per id, and mirrors them in a shared in-memory
 * list. getOrCreate guarantees that an id is cached and has a row, storing one only when both
 * memory and table lack it. get runs any filter and returns cached objects where they exist.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class QuestionSeen {

	// In-memory cache of instances already read or created
	private static ArrayList<QuestionSeen> m_questionSeenInstanceList = new ArrayList<QuestionSeen>();

	private int m_id;

	
    /**
     * Replacing the list drops all cached ids; later lookups go back to the table.
     */
    public static void emptyCache() {
        m_questionSeenInstanceList = new ArrayList<QuestionSeen>();
     }

	
	// Returns the cached instance with this id, or null if it is not in memory
	private static QuestionSeen getCachedInstance(int thisID) {
		// Linear search; the first cached object with this id is returned.
		for (int cnt = 0; cnt < m_questionSeenInstanceList.size(); cnt++) {
			if (m_questionSeenInstanceList.get(cnt).m_id == thisID) {
				return m_questionSeenInstanceList.get(cnt);
			}
		}
		return null;
	}

	public int getId() { return m_id; }


	private QuestionSeen() { }

	/**
	 * Takes the id from the cursor's current row; the caller moves and releases the cursor.
	 */
	private QuestionSeen(Cursor thisCursor) {
		m_id = thisCursor.getInt(thisCursor.getColumnIndex("id"));
	}

	/**
	 * Writes the row before caching, so the object is in the table by the time it can be found in
	 * memory.
	 */
	public static QuestionSeen create(int thisId, ModelHelper thisModelHelper) {
		QuestionSeen thisQuestionSeen = new QuestionSeen();
		thisQuestionSeen.m_id = thisId;
		thisQuestionSeen.store(thisModelHelper);
		m_questionSeenInstanceList.add(thisQuestionSeen);
		return thisQuestionSeen;
	}

	/**
	 * For id 3 with no cached object and no row, the query count is 0, the local stays null, and
	 * create(3) stores and caches it. Nothing is returned to the caller.
	 */
	public static void getOrCreate(int thisId, ModelHelper thisModelHelper) {
		QuestionSeen thisQuestionSeen;
		thisQuestionSeen = QuestionSeen.getCachedInstance(thisId);
		if (thisQuestionSeen != null) return;

		Cursor thisCursor;
		thisCursor = thisModelHelper.startQuery("table_question_seen", "id=?", new String[] { String.valueOf(thisId) } );
		if (thisCursor.getCount() > 0) { thisQuestionSeen = new QuestionSeen(thisCursor); m_questionSeenInstanceList.add(thisQuestionSeen); }
		thisModelHelper.finishQuery(thisCursor);
		if (thisQuestionSeen == null) QuestionSeen.create(thisId, thisModelHelper);
	}

	public static List<QuestionSeen> get(String thisWhere, String[] thisArgs, String thisOrderBy, ModelHelper thisModelHelper) {
		List<QuestionSeen> thisRet = new ArrayList<QuestionSeen>();
		Cursor thisCursor;
		thisCursor = thisModelHelper.startQuery("table_question_seen", thisWhere, thisArgs, thisOrderBy);
		QuestionSeen thisQuestionSeen;
		for (int cnt = 0; cnt < thisCursor.getCount(); cnt++) {
			// Reusing the cached object keeps one instance per id across get and getOrCreate.
			thisQuestionSeen = QuestionSeen.getCachedInstance(thisCursor.getInt(thisCursor.getColumnIndex("id")));
			if (thisQuestionSeen == null) { thisQuestionSeen = new QuestionSeen(thisCursor); m_questionSeenInstanceList.add(thisQuestionSeen); }
			thisRet.add(thisQuestionSeen);
			thisCursor.moveToNext();
		}
		thisModelHelper.finishQuery(thisCursor);
		return thisRet;
	}

	/**
	 * The id is sent as the only column and also used as the filter argument.
	 */
	public void store(ModelHelper thisModelHelper) {
		ContentValues thisValues;
		thisValues = new ContentValues();
		thisValues.put("id", m_id);
		thisModelHelper.store("table_question_seen", thisValues, "id=?", new String[] { String.valueOf(m_id) });
	}
}
