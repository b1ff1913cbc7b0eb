/*
 * Maps rows of the question table to Question objects and keeps a shared in-memory list of the
 * instances read or created, so that lookups by id return the same object. Reads go through
 * getOrCreate for one id or through get for any filter. Both check the list first and build a new
 * object from the cursor only on a miss. create and store write the fields back through the model
 * helper, keyed on the id. Changes made with the setters stay in memory until store is called.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class Question {

	// In-memory cache of instances already read or created
	private static ArrayList<Question> m_questionInstanceList = new ArrayList<Question>();

	private int m_id;
	private String m_answer1;
	private String m_answer2;
	private String m_answer3;
	private String m_answer4;
	private int m_correctAnswer;
	private int m_difficulty;
	private int m_maxPoints;
	private int m_minPoints;
	private int m_numAnswers;
	private String m_question;

    /**
     * Swaps in a new list rather than clearing the old one. Objects already handed out stay usable
     * but are no longer found by id, so the next read of that row builds a new object.
     */
    public static void emptyCache() {
        m_questionInstanceList = new ArrayList<Question>();
    }

	// Returns the cached instance with this id, or null if it is not in memory
	private static Question getCachedInstance(int thisID) {
		// Linear scan in insertion order, so the first entry with a matching id wins and the cost
		// grows with the number of cached questions.
		for (int cnt = 0; cnt < m_questionInstanceList.size(); cnt++) {
			if (m_questionInstanceList.get(cnt).m_id == thisID) {
				return m_questionInstanceList.get(cnt);
			}
		}
		return null;
	}

	public int getId() { return m_id; }

	public void setAnswer1(String thisAnswer1) { this.m_answer1 = thisAnswer1; }
	public String getAnswer1() { return m_answer1; }

	public void setAnswer2(String thisAnswer2) { this.m_answer2 = thisAnswer2; }
	public String getAnswer2() { return m_answer2; }

	public void setAnswer3(String thisAnswer3) { this.m_answer3 = thisAnswer3; }
	public String getAnswer3() { return m_answer3; }

	public void setAnswer4(String thisAnswer4) { this.m_answer4 = thisAnswer4; }
	public String getAnswer4() { return m_answer4; }

	public void setCorrectAnswer(int thisCorrectAnswer) { this.m_correctAnswer = thisCorrectAnswer; }
	public int getCorrectAnswer() { return m_correctAnswer; }

	public void setDifficulty(int thisDifficulty) { this.m_difficulty = thisDifficulty; }
	public int getDifficulty() { return m_difficulty; }

	public void setMaxPoints(int thisMaxPoints) { this.m_maxPoints = thisMaxPoints; }
	public int getMaxPoints() { return m_maxPoints; }

	public void setMinPoints(int thisMinPoints) { this.m_minPoints = thisMinPoints; }
	public int getMinPoints() { return m_minPoints; }

	public void setNumAnswers(int thisNumAnswers) { this.m_numAnswers = thisNumAnswers; }
	public int getNumAnswers() { return m_numAnswers; }

	public void setQuestion(String thisQuestion) { this.m_question = thisQuestion; }
	public String getQuestion() { return m_question; }

	/**
	 * Used only by create, which sets the id itself; every other field keeps its Java default.
	 */
	private Question() { }

	/**
	 * Copies the cursor's current row; the caller positions the cursor and releases it afterwards
	 * through the model helper.
	 */
	private Question(Cursor thisCursor) {
		m_id = thisCursor.getInt(thisCursor.getColumnIndex("id"));
		m_answer1 = thisCursor.getString(thisCursor.getColumnIndex("answer1"));
		m_answer2 = thisCursor.getString(thisCursor.getColumnIndex("answer2"));
		m_answer3 = thisCursor.getString(thisCursor.getColumnIndex("answer3"));
		m_answer4 = thisCursor.getString(thisCursor.getColumnIndex("answer4"));
		m_correctAnswer = thisCursor.getInt(thisCursor.getColumnIndex("correct_answer"));
		m_difficulty = thisCursor.getInt(thisCursor.getColumnIndex("difficulty"));
		m_maxPoints = thisCursor.getInt(thisCursor.getColumnIndex("max_points"));
		m_minPoints = thisCursor.getInt(thisCursor.getColumnIndex("min_points"));
		m_numAnswers = thisCursor.getInt(thisCursor.getColumnIndex("num_answers"));
		m_question = thisCursor.getString(thisCursor.getColumnIndex("question"));
	}


	/**
	 * Builds a question with only the id set, so the numeric fields are 0 and the text fields
	 * null. It writes the question through store before adding it to the cache, and it does not
	 * check the cache first.
	 */
	public static Question create(int thisId, ModelHelper thisModelHelper) {
		Question thisQuestion = new Question();
		thisQuestion.m_id = thisId;
		thisQuestion.store(thisModelHelper);
		m_questionInstanceList.add(thisQuestion);
		return thisQuestion;
	}

	/**
	 * Looks in three places in turn: memory, then the database row, then a fresh stored row. For
	 * id 7 with nothing cached and no row, the query with args {"7"} returns 0 rows, thisQuestion
	 * stays null, and create(7) writes and caches a blank question.
	 */
	public static Question getOrCreate(int thisId, ModelHelper thisModelHelper) {
		Question thisQuestion;
		thisQuestion = Question.getCachedInstance(thisId);
		if (thisQuestion != null) return thisQuestion;

		Cursor thisCursor;
		thisCursor = thisModelHelper.startQuery("table_question", "id=?", new String[] { String.valueOf(thisId) } );
		// The built object joins the cache, so later calls for this id stop at the memory check.
		if (thisCursor.getCount() > 0) { thisQuestion = new Question(thisCursor); m_questionInstanceList.add(thisQuestion); }
		// The cursor is released before create runs its own store call.
		thisModelHelper.finishQuery(thisCursor);
		if (thisQuestion == null) thisQuestion = Question.create(thisId, thisModelHelper);
		return thisQuestion;
	}

	/**
	 * Cached objects take precedence over the fetched rows. If question 4 was changed through a
	 * setter but not stored, the list holds the changed object and the row's values are ignored.
	 * The filter, args and order go to the helper unchanged.
	 */
	public static List<Question> get(String thisWhere, String[] thisArgs, String thisOrderBy, ModelHelper thisModelHelper) {
		List<Question> thisRet = new ArrayList<Question>();
		Cursor thisCursor;
		thisCursor = thisModelHelper.startQuery("table_question", thisWhere, thisArgs, thisOrderBy);
		Question thisQuestion;
		for (int cnt = 0; cnt < thisCursor.getCount(); cnt++) {
			thisQuestion = Question.getCachedInstance(thisCursor.getInt(thisCursor.getColumnIndex("id")));
			if (thisQuestion == null) { thisQuestion = new Question(thisCursor); m_questionInstanceList.add(thisQuestion); }
			thisRet.add(thisQuestion);
			// Advances only after the current row has been read, and the loop runs getCount times,
			// so each row is visited once.
			thisCursor.moveToNext();
		}
		thisModelHelper.finishQuery(thisCursor);
		return thisRet;
	}

	/**
	 * Writes all fields under the row's id. A text field that is null is left out of the values,
	 * while the int fields are always sent, including 0.
	 */
	public void store(ModelHelper thisModelHelper) {
		ContentValues thisValues;
		thisValues = new ContentValues();
		thisValues.put("id", m_id);
		if (m_answer1 != null) thisValues.put("answer1", m_answer1);
		if (m_answer2 != null) thisValues.put("answer2", m_answer2);
		if (m_answer3 != null) thisValues.put("answer3", m_answer3);
		if (m_answer4 != null) thisValues.put("answer4", m_answer4);
		thisValues.put("correct_answer", m_correctAnswer);
		thisValues.put("difficulty", m_difficulty);
		thisValues.put("max_points", m_maxPoints);
		thisValues.put("min_points", m_minPoints);
		thisValues.put("num_answers", m_numAnswers);
		if (m_question != null) thisValues.put("question", m_question);
		// The id is used both as a column value and as the single argument of the id=? filter.
		thisModelHelper.store("table_question", thisValues, "id=?", new String[] { String.valueOf(m_id) });
	}
}
