/*
 * Reads the "leaderboard" array under "data" and, for each entry, fetches or creates the record
 * for its rank, sets the name, score and optional highlight, then stores it. While doing so it
 * remembers the rank of the highlighted entry for getRank. A missing "data" or "leaderboard" key
 * leaves everything untouched.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

import com.priraro.wif.datalayer.classes.Leaderboard;
import com.priraro.wif.datalayer.model.ModelHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardParser implements ParserInterface {
    /**
     * -1 until a highlighted entry is parsed; if several are highlighted, the last one read wins.
     */
    private int rank = -1;

    public int getRank() {
        return rank;
    }

    @Override
    public void parse(JSONObject json, ModelHelper helper) {
        Log.d("WIF", "Parsing Leaderboard");

        if (json.has("data")) {
            try {
                JSONObject data = json.getJSONObject("data");

                if (data.has("leaderboard")) {
                    JSONArray items = data.getJSONArray("leaderboard");

                    for (int i = 0; i < items.length(); ++i) {
                        JSONObject item = items.getJSONObject(i);

                        int itemRank = item.getInt("rank");
                        // Records are keyed by rank, so an entry with an existing rank overwrites
                        // that record.
                        Leaderboard lb = Leaderboard.getOrCreate(itemRank, helper);
                        lb.setName(item.getString("name"));
                        lb.setScore(item.getInt("score"));

                        // Highlight is optional; when it is absent, no highlight setter is called
                        // for that record.
                        if (item.has("highlight")) {
                            boolean highlight = item.getBoolean("highlight");
                            lb.setHighlight(highlight);

                            if (highlight) {
                                rank = itemRank;
                            }
                        }

                        lb.store(helper);
                    }
                }
            } catch (Exception e) {
                // One bad entry stops the loop, but entries stored before it stay stored.
                Log.e("WIF", "Error parsing Leaderboard in parse - " + e.toString());
            }
        }

        Log.d("WIF", "Parsing Leaderboard Complete");
    }
}
