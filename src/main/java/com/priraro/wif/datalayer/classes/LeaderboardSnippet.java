/*
 * Loads and saves rows of table_leaderboard_snippet as LeaderboardSnippet objects keyed by rank,
 * using the same cache-then-query-then-create flow as the full leaderboard class. A static list
 * holds every instance created or read, so repeated lookups for one rank return one shared object.
 * Each query opened with startQuery is closed with finishQuery before the method returns. store
 * pushes all four fields to the row selected by rank=?.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardSnippet {
    /**
     * Holds every loaded or created snippet. This list is the only place getCachedInstance
     * searches.
     */
    private static ArrayList<LeaderboardSnippet> m_leaderboardSnippetInstanceList = new ArrayList<>();

    /**
     * Swapping in a new list drops the cache without touching objects callers still hold, and the
     * next lookup for any rank goes back to the table.
     */
    public static void emptyCache(){
        m_leaderboardSnippetInstanceList = new ArrayList<>();
    }

    /**
     * Linear scan by rank that returns the first hit. A rank added twice through create stays
     * shadowed by its earlier entry.
     */
    private static LeaderboardSnippet getCachedInstance(int rank){
        for(int i=0; i<m_leaderboardSnippetInstanceList.size(); i++){
            if(m_leaderboardSnippetInstanceList.get(i).m_rank == rank){
                return m_leaderboardSnippetInstanceList.get(i);
            }
        }
        return null;
    }

    private int m_rank;
    /**
     * Kept as an int so it can be read from and written to the highlight column without
     * conversion. setHighlight maps true to 1 and false to 0.
     */
    private int m_highlight;    //0 false 1 true
    private String m_name;
    private int m_score;

    public int getRank(){
        return m_rank;
    }

    public void setHighlight(boolean highlight){
        m_highlight = (highlight) ? 1 : 0;
    }

    public void setName(String name){
        m_name = name;
    }

    public String getName(){
        return m_name;
    }

    public void setScore(int score){
        m_score = score;
    }

    public int getScore(){
        return m_score;
    }

    private LeaderboardSnippet(){

    }

    /**
     * Fills every field from the cursor's current row, which must already be positioned there.
     */
    private LeaderboardSnippet(Cursor cursor){
        m_rank = cursor.getInt(cursor.getColumnIndex("rank"));
        m_highlight = cursor.getInt(cursor.getColumnIndex("highlight"));
        m_name = cursor.getString(cursor.getColumnIndex("name"));
        m_score = cursor.getInt(cursor.getColumnIndex("score"));
    }

    /**
     * Writes the new row through store before adding it to the cache. The row gets highlight 0,
     * score 0 and no name unless setters run before a later store.
     */
    public static LeaderboardSnippet create(int rank, ModelHelper modelHelper){
        LeaderboardSnippet instance = new LeaderboardSnippet();
        instance.m_rank = rank;
        instance.store(modelHelper);

        m_leaderboardSnippetInstanceList.add(instance);
        return instance;
    }

    public static LeaderboardSnippet getOrCreate(int rank, ModelHelper modelHelper){
        // A cache hit returns immediately with no database access, even if the table has changed
        // since the object was loaded.
        LeaderboardSnippet instance = getCachedInstance(rank);
        if(instance != null){
            return instance;
        } else {
            Cursor cursor = modelHelper.startQuery("table_leaderboard_snippet", "rank=?", new String[]{String.valueOf(rank)});
            if(cursor.getCount() > 0){
                instance = new LeaderboardSnippet(cursor);
                m_leaderboardSnippetInstanceList.add(instance);
            }

            modelHelper.finishQuery(cursor);
            if(instance == null) {
                // Falls back to creating only when the query found no row, so getOrCreate never
                // returns null.
                instance = create(rank, modelHelper);
            }
        }

        return instance;
    }

    public static List<LeaderboardSnippet> get(String selection, String[] selectionArgs, String sortOrder, ModelHelper modelHelper) {
        List<LeaderboardSnippet> instances = new ArrayList<>();
        LeaderboardSnippet instance;

        Cursor cursor = modelHelper.startQuery("table_leaderboard_snippet", selection, selectionArgs, sortOrder);

        // Reads the row first and then advances, once per row reported by getCount. A cached rank
        // reuses the existing object instead of the row's values.
        for(int i = 0; i < cursor.getCount(); i++) {
            int retRank = cursor.getInt(cursor.getColumnIndex("rank"));

            instance = getCachedInstance(retRank);
            if(instance == null) {
                instance = new LeaderboardSnippet(cursor);
                m_leaderboardSnippetInstanceList.add(instance);
            }

            instances.add(instance);
            cursor.moveToNext();
        }

        modelHelper.finishQuery(cursor);
        return instances;
    }

    public void store(ModelHelper modelHelper) {
        ContentValues values = new ContentValues();

        values.put("rank", m_rank);
        values.put("highlight", m_highlight);

        // Skipping a null name means this call never writes the name column.
        if(m_name != null) {
            values.put("name", m_name);
        }

        values.put("score", m_score);

        modelHelper.store("table_leaderboard_snippet", values, "rank=?", new String[]{String.valueOf(m_rank)});
    }
}
