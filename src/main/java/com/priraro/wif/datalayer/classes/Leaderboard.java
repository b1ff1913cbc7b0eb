/*
 * Maps rows of table_leaderboard to Leaderboard objects, with the integer rank as the key, and
 * keeps every object it builds or loads in one static list. A given rank therefore resolves to the
 * same instance until emptyCache runs. Lookups check that list first and then query through
 * ModelHelper, always calling finishQuery before returning. getOrCreate falls back to create,
 * which writes a default row straight away. store writes the fields back with a rank=? clause.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class Leaderboard {
    /**
     * Identity cache shared by the whole process and searched linearly, so each lookup walks the
     * full list in the worst case.
     */
    private static ArrayList<Leaderboard> m_leaderboardInstanceList = new ArrayList<>();

    /**
     * Replaces the list rather than clearing it. Objects already handed out stay usable, but later
     * lookups build new ones from the database.
     */
    public static void emptyCache(){
        m_leaderboardInstanceList = new ArrayList<>();
    }

    /**
     * Returns the first cached entry with a matching rank, or null. create adds without checking
     * here, so two entries can share a rank, and then the older one is returned.
     */
    private static Leaderboard getCachedInstance(int rank){
        for(int i=0; i<m_leaderboardInstanceList.size(); i++){
            if(m_leaderboardInstanceList.get(i).m_rank == rank){
                return m_leaderboardInstanceList.get(i);
            }
        }
        return null;
    }

    private int m_rank;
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

    private Leaderboard(){

    }

    /**
     * Reads whatever row the cursor currently points at, so the cursor must already sit on a row
     * and the result must contain all four columns.
     */
    private Leaderboard(Cursor cursor){
        m_rank = cursor.getInt(cursor.getColumnIndex("rank"));
        m_highlight = cursor.getInt(cursor.getColumnIndex("highlight"));
        m_name = cursor.getString(cursor.getColumnIndex("name"));
        m_score = cursor.getInt(cursor.getColumnIndex("score"));
    }

    /**
     * Stores before caching, so the table gains a row with defaults (highlight 0, null name, score
     * 0) even if the caller never sets anything afterwards.
     */
    public static Leaderboard create(int rank, ModelHelper modelHelper){
        Leaderboard instance = new Leaderboard();
        instance.m_rank = rank;
        instance.store(modelHelper);

        m_leaderboardInstanceList.add(instance);
        return instance;
    }

    public static Leaderboard getOrCreate(int rank, ModelHelper modelHelper){
        Leaderboard instance = getCachedInstance(rank);
        if(instance != null){
            return instance;
        } else {
            Cursor cursor = modelHelper.startQuery("table_leaderboard", "rank=?", new String[]{String.valueOf(rank)});
            // Only the cursor's current row becomes the instance, so if several rows share this
            // rank, the rest are ignored.
            if(cursor.getCount() > 0){
                instance = new Leaderboard(cursor);
                m_leaderboardInstanceList.add(instance);
            }

            modelHelper.finishQuery(cursor);
            // Reached only when neither the cache nor the table has the rank. For example, rank 7
            // on an empty table writes and caches a default row for 7.
            if(instance == null) {
                instance = create(rank, modelHelper);
            }
        }

        return instance;
    }

    public static List<Leaderboard> get(String selection, String[] selectionArgs, String sortOrder, ModelHelper modelHelper) {
        List<Leaderboard> instances = new ArrayList<>();
        Leaderboard instance;

        Cursor cursor = modelHelper.startQuery("table_leaderboard", selection, selectionArgs, sortOrder);

        for(int i = 0; i < cursor.getCount(); i++) {
            int retRank = cursor.getInt(cursor.getColumnIndex("rank"));

            // A rank already cached keeps its cached object and is not refreshed from this row, so
            // in-memory values win over what the query returned.
            instance = getCachedInstance(retRank);
            if(instance == null) {
                instance = new Leaderboard(cursor);
                m_leaderboardInstanceList.add(instance);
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

        // A null name is left out of the values, so this call never writes the name column.
        if(m_name != null) {
            values.put("name", m_name);
        }

        values.put("score", m_score);

        modelHelper.store("table_leaderboard", values, "rank=?", new String[]{String.valueOf(m_rank)});
    }
}
