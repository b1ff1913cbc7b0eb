/*
 * Reads the "questions" array under "data" and, for each entry, fetches or creates the question by
 * id, sets the correct answer, difficulty, up to four answers and the text, then stores it. Unlike
 * the leaderboard parsers, there is no check for the "questions" key, so its absence throws inside
 * the try and is only logged.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

import com.priraro.wif.datalayer.classes.Question;
import com.priraro.wif.datalayer.model.ModelHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionParser implements ParserInterface {
    @Override
    public void parse(JSONObject json, ModelHelper helper) {
        Log.d("WIF", "Parsing Question");

        if (json.has("data")) {
            try {
                JSONObject data = json.getJSONObject("data");
                // Throws when "questions" is absent; the catch below logs it and nothing is
                // stored.
                JSONArray items = data.getJSONArray("questions");

                for (int i = 0; i < items.length(); ++i) {
                    JSONObject item = items.getJSONObject(i);
                    Question q = Question.getOrCreate(item.getInt("id"), helper);
                    q.setCorrectAnswer(item.getInt("correctAnswer"));
                    q.setDifficulty(item.getInt("difficulty"));

                    // Without possibleAnswers, neither the answer count nor any answer is set
                    // here.
                    if (item.has("possibleAnswers")) {
                        JSONArray possibleAnswers = item.getJSONArray("possibleAnswers");

                        if (possibleAnswers.length() > 0) {
                            // Each step overwrites the count, so it ends as the list length capped
                            // at four; with 3 answers the count is 3 and answer 4 is not touched.
                            q.setNumAnswers(1);
                            q.setAnswer1(possibleAnswers.getString(0));
                        }

                        if (possibleAnswers.length() > 1) {
                            q.setNumAnswers(2);
                            q.setAnswer2(possibleAnswers.getString(1));
                        }

                        if (possibleAnswers.length() > 2) {
                            q.setNumAnswers(3);
                            q.setAnswer3(possibleAnswers.getString(2));
                        }

                        // Answers after the fourth are ignored.
                        if (possibleAnswers.length() > 3) {
                            q.setNumAnswers(4);
                            q.setAnswer4(possibleAnswers.getString(3));
                        }
                    }

                    // The text is read after the answers, so if it is missing the setters above
                    // have already run, but the store below is skipped and the loop stops.
                    q.setQuestion(item.getString("question"));

                    q.store(helper);
                }
            } catch (Exception e) {
                Log.e("WIF", "Error parsing Question in parse - " + e.toString());
            }
        }

        Log.d("WIF", "Parsing Question Complete");
    }
}
