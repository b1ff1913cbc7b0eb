/*
 * Reads the "leaderboard" array under "data" into snippet records keyed by rank, setting the name,
 * score and optional highlight and storing each one. It also remembers the rank of the highlighted
 * entry for getRank. A missing "data" or "leaderboard" key leaves the store untouched and the rank
 * at -1.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

import com.priraro.wif.datalayer.classes.LeaderboardSnippet;
import com.priraro.wif.datalayer.model.ModelHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardSnippetParser implements ParserInterface {
    /**
     * -1 until a highlighted entry is parsed; if more than one is highlighted, the last one read
     * wins.
     */
    private int rank = -1;

    public int getRank() {
        return rank;
    }

    @Override
    public void parse(JSONObject json, ModelHelper helper) {
        Log.d("WIF", "Parsing Leaderboard Snippet");

        if (json.has("data")) {
            try {
                JSONObject data = json.getJSONObject("data");

                if (data.has("leaderboard")) {
                    JSONArray items = data.getJSONArray("leaderboard");

                    for (int i = 0; i < items.length(); ++i) {
                        JSONObject item = items.getJSONObject(i);

                        int itemRank = item.getInt("rank");
                        // An existing rank's record is reused and overwritten rather than
                        // duplicated.
                        LeaderboardSnippet ls = LeaderboardSnippet.getOrCreate(itemRank, helper);
                        ls.setName(item.getString("name"));
                        ls.setScore(item.getInt("score"));

                        // Highlight is optional; without it, no highlight setter is called for the
                        // record.
                        if (item.has("highlight")) {
                            boolean highlight = item.getBoolean("highlight");
                            ls.setHighlight(highlight);

                            if (highlight) {
                                rank = itemRank;
                            }
                        }

                        ls.store(helper);
                    }
                }
            } catch (Exception e) {
                // An error stops the remaining entries; snippets stored earlier in the loop are
                // kept.
                Log.e("WIF", "Error parsing LeaderboardSnippet in parse - " + e.toString());
            }
        }

        Log.d("WIF", "Parsing Leaderboard Snippet Complete");
    }
}
