/*
 * Holds a snapshot of one Question's values, read once in the constructor; later changes to that
 * Question are not seen here. Only the point bounds can be changed afterwards, and every other
 * field is final.
 */
package com.priraro.wif.datalayer.model.other;

import com.priraro.wif.datalayer.classes.Question;

public class QuestionUnmanaged {

    private final String m_answer1;
    private final String m_answer2;
    private final String m_answer3;
    private final String m_answer4;

    private final int m_correctAnswer;
    private final int m_difficulty;
    /**
     * The -1 initialiser is always replaced by the constructor.
     */
    private int m_id = -1;
    /**
     * The point bounds are the only values that can be adjusted after construction.
     */
    private int m_maxPoints;
    private int m_minPoints;
    private final int m_numAnswers;
    private final String m_question;

    public String getAnswer1() {
        return m_answer1;
    }

    public String getAnswer2() {
        return m_answer2;
    }

    public String getAnswer3() {
        return m_answer3;
    }

    public String getAnswer4() {
        return m_answer4;
    }

    public int getCorrectAnswer() {
        return m_correctAnswer;
    }

    public int getDifficulty() {
        return m_difficulty;
    }

    /**
     * Every field is read once from the given item, which must not be null.
     */
    public QuestionUnmanaged(Question item) {
        m_answer1 = item.getAnswer1();
        m_answer2 = item.getAnswer2();
        m_answer3 = item.getAnswer3();
        m_answer4 = item.getAnswer4();

        m_correctAnswer = item.getCorrectAnswer();
        m_difficulty = item.getDifficulty();
        m_id = item.getId();
        m_maxPoints = item.getMaxPoints();
        m_minPoints = item.getMinPoints();
        m_numAnswers = item.getNumAnswers();

        m_question = item.getQuestion();
    }

    public int getId() {
        return m_id;
    }

    public int getMaxPoints() {
        return m_maxPoints;
    }

    public void setMaxPoints(int maxPoints) {
        m_maxPoints = maxPoints;
    }

    public int getMinPoints() {
        return m_minPoints;
    }

    public void setMinPoints(int minPoints) {
        m_minPoints = minPoints;
    }

    public int getNumAnswers() {
        return m_numAnswers;
    }

    public String getQuestion() {
        return m_question;
    }
}
