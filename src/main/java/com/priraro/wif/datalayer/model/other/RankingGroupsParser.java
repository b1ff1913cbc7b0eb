/*
 * Replaces the stored ranking groups with the "data" array and records the "version" number in the
 * Versions row with id 0, all inside one helper transaction. Each group is parsed on its own, so a
 * bad group is logged and skipped while the rest continue. The transaction is confirmed whether or
 * not parsing failed, because every exception is caught before the end.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

import com.priraro.wif.datalayer.classes.RankingGroup;
import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.datalayer.model.ModelHelper;

import java.text.DateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingGroupsParser implements ParserInterface {

    /**
     * Creates the group by id, reads both dates and the other fields, and stores it; any missing
     * or mistyped required field skips the store for this group only.
     */
    private void parseGroup(JSONObject item, ModelHelper helper) {
        try {
            // create is used rather than getOrCreate because parse empties the table before this
            // is called.
            RankingGroup g = RankingGroup.create(item.getInt("id"), helper);

            String s = item.getString("created_date");
            try {
                // Dates use the device's default locale in FULL style and become epoch
                // milliseconds; a string that fails to parse leaves the date unset without any
                // log.
                g.setCreatedDate(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).parse(s).getTime());
            } catch (Exception ignored) {
            }

            // filename is read as an int, so a non-numeric value throws and skips this group.
            g.setFilename(item.getInt("filename"));

            s = item.getString("updated_date");
            try {
                g.setUpdatedDate(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).parse(s).getTime());
            } catch (Exception ignored) {
            }

            g.setName(item.getString("name"));
            g.setPosition(item.getInt("position"));

            g.store(helper);
        } catch (Exception e) {
            Log.e("WIF", "Error parsing RankingGroups in parseGroup - " + e.toString());
        }
    }

    @Override
    public void parse(JSONObject json, ModelHelper helper) {
        Log.d("WIF", "Parsing Ranking Groups");
        // Every write below runs in this transaction, which is confirmed and then finished at the
        // end.
        helper.startTransaction();

        if (json.has("version")) {
            try {
                int versionNum = json.getInt("version");

                // Row id 0 holds the version numbers; a missing or non-integer version is silently
                // ignored.
                Versions version = Versions.getOrCreate(0, helper);
                version.setRankingGroups(versionNum);
                version.store(helper);
            } catch (Exception ignored) {
            }
        }

        if (json.has("data")) {
            try {
                JSONArray items = json.getJSONArray("data");

                // The table is emptied only once "data" has been read as an array, so a non-array
                // value keeps the old rows; an empty array clears them all.
                helper.emptyTable("table_ranking_group");

                for (int i = 0; i < items.length(); ++i) {
                    JSONObject item = items.getJSONObject(i);
                    parseGroup(item, helper);
                }
            } catch (Exception e) {
                Log.e("WIF", "Error parsing RankingGroups in parse - " + e.toString());
            }
        }

        // Confirm comes before finish; both are reached even after a logged error.
        helper.confirmTransaction();
        helper.finishTransaction();

        Log.d("WIF", "Parsing Ranking Groups Complete");
    }
}
