/*
 * Records question ids with one row per id and no other column, and caches the matching objects in
 * a shared list so each id maps to one object. getOrCreate makes sure a row exists for an id
 * without returning it. get fetches a filtered list and reuses cached objects.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class QuestionCorrect {

	// In-memory cache of instances already read or created
	private static ArrayList<QuestionCorrect> m_questionCorrectInstanceList = new ArrayList<QuestionCorrect>();

	private int m_id;

	
    /**
     * A new list forgets every cached id, so the next getOrCreate for an id queries the table
     * again.
     */
    public static void emptyCache() {
        m_questionCorrectInstanceList = new ArrayList<QuestionCorrect>();
     }

	
	// Returns the cached instance with this id, or null if it is not in memory
	private static QuestionCorrect getCachedInstance(int thisID) {
		// Scans in insertion order and returns the first object whose id matches.
		for (int cnt = 0; cnt < m_questionCorrectInstanceList.size(); cnt++) {
			if (m_questionCorrectInstanceList.get(cnt).m_id == thisID) {
				return m_questionCorrectInstanceList.get(cnt);
			}
		}
		return null;
	}

	public int getId() { return m_id; }

	private QuestionCorrect() { }

	/**
	 * Reads only the id column of the cursor's current row.
	 */
	private QuestionCorrect(Cursor thisCursor) {
		m_id = thisCursor.getInt(thisCursor.getColumnIndex("id"));
	}

	/**
	 * Stores the id row first, then caches the object. No cache check happens here; getOrCreate
	 * does that before calling it.
	 */
	public static QuestionCorrect create(int thisId, ModelHelper thisModelHelper) {
		QuestionCorrect thisQuestionCorrect = new QuestionCorrect();
		thisQuestionCorrect.m_id = thisId;
		thisQuestionCorrect.store(thisModelHelper);
		m_questionCorrectInstanceList.add(thisQuestionCorrect);
		return thisQuestionCorrect;
	}

	/**
	 * Returns nothing. After the call the id has a cached object, and if neither memory nor the
	 * table held it, a freshly stored row. For an id already cached it returns at once without
	 * touching the database.
	 */
	public static void getOrCreate(int thisId, ModelHelper thisModelHelper) {
		QuestionCorrect thisQuestionCorrect;
		thisQuestionCorrect = QuestionCorrect.getCachedInstance(thisId);
		if (thisQuestionCorrect != null) return;

		Cursor thisCursor;
		thisCursor = thisModelHelper.startQuery("table_question_correct", "id=?", new String[] { String.valueOf(thisId) } );
		// A row found in the table is cached as it is and is not written again.
		if (thisCursor.getCount() > 0) { thisQuestionCorrect = new QuestionCorrect(thisCursor); m_questionCorrectInstanceList.add(thisQuestionCorrect); }
		thisModelHelper.finishQuery(thisCursor);
		if (thisQuestionCorrect == null) QuestionCorrect.create(thisId, thisModelHelper);
	}

	public static List<QuestionCorrect> get(String thisWhere, String[] thisArgs, String thisOrderBy, ModelHelper thisModelHelper) {
		List<QuestionCorrect> thisRet = new ArrayList<QuestionCorrect>();
		Cursor thisCursor;
		thisCursor = thisModelHelper.startQuery("table_question_correct", thisWhere, thisArgs, thisOrderBy);
		QuestionCorrect thisQuestionCorrect;
		// Each row's id is looked up in memory first, so repeated reads give the same object.
		for (int cnt = 0; cnt < thisCursor.getCount(); cnt++) {
			thisQuestionCorrect = QuestionCorrect.getCachedInstance(thisCursor.getInt(thisCursor.getColumnIndex("id")));
			if (thisQuestionCorrect == null) { thisQuestionCorrect = new QuestionCorrect(thisCursor); m_questionCorrectInstanceList.add(thisQuestionCorrect); }
			thisRet.add(thisQuestionCorrect);
			thisCursor.moveToNext();
		}
		thisModelHelper.finishQuery(thisCursor);
		return thisRet;
	}

	/**
	 * Only the id is sent, both as the value and as the id=? argument.
	 */
	public void store(ModelHelper thisModelHelper) {
		ContentValues thisValues;
		thisValues = new ContentValues();
		thisValues.put("id", m_id);
		thisModelHelper.store("table_question_correct", thisValues, "id=?", new String[] { String.valueOf(m_id) });
	}
}
