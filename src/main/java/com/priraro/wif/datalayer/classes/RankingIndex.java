/*
 * Maps rows of table_ranking_index to objects and keeps one cached object per id in a static list,
 * so get reuses an instance already built instead of reading its row again. create makes a bare
 * instance with only an id and can write it at once. Child RankingData and RankingIndexNotes lists
 * load lazily by this id or are filled through the add methods. store writes this row before
 * asking each child to store with the same flag.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class RankingIndex {
	private int m_id;
	private int m_decimalPlaces;
	private int m_displayOrder;
	private String m_listingTitle;
	/**
	 * Flags are kept as ints: setters write 1 or 0, while the cursor constructor copies whatever
	 * int the row holds.
	 */
	private int m_showBarCharts;
	private int m_showFlags;
	private int m_showRankings;
	private int m_showValues;
	private String m_title;
	private String m_unit;
	private String m_year;
	private int m_data;
	private int m_rankingTopicId;
	
	/**
	 * Each Loaded flag turns true after the first lazy load or the first add, after which its list
	 * is returned without a query.
	 */
	private boolean m_rankingDataLoaded = false;
	private List<RankingData> m_rankingData = new ArrayList<RankingData>();
	private boolean m_indexNotesLoaded = false ;
	private List<RankingIndexNotes> m_indexNotes = new ArrayList<RankingIndexNotes>();
	
	private static ArrayList<RankingIndex> m_rankingIndexInstanceList = new ArrayList<RankingIndex>();
	public static void emptyCache() {
		// Objects handed out earlier stay usable but are no longer found, so the next get builds
		// fresh instances for the same ids.
		m_rankingIndexInstanceList = new ArrayList<RankingIndex>();
		RankingData.emptyCache();
		RankingIndexNotes.emptyCache();
	}
	
	/**
	 * Linear scan returning the first match or null; with duplicate ids from create, the earliest
	 * wins.
	 */
	private static RankingIndex getCachedInstance(int id) {
		for (int i = 0; i < m_rankingIndexInstanceList.size(); i++) {
			if (m_rankingIndexInstanceList.get(i).m_id == id) {
				return m_rankingIndexInstanceList.get(i);
			}
		}
		
		return null;
	}
	
	public int getId() {
		return m_id;
	}
	
	public void setDecimalPlaces(int decimalPlaces) {
		m_decimalPlaces = decimalPlaces;
	}
	
	public int getDecimalPlaces() {
		return m_decimalPlaces;
	}
	
	public void setDisplayOrder(int displayOrder) {
		m_displayOrder = displayOrder;
	}
	
	public int getDisplayOrder() {
		return m_displayOrder;
	}
	
	public void setListingTitle(String listingTitle) {
		m_listingTitle = listingTitle;
	}
	
	public void setShowBarCharts(boolean showBarCharts) {
		m_showBarCharts = (showBarCharts) ? 1 : 0;
	}
	
	/**
	 * True only for exactly 1; a row value of 2 read by the cursor constructor gives false.
	 */
	public boolean isBarChartVisible() {
		return (1 == m_showBarCharts);
	}
	
	public void setShowFlags(boolean showFlags) {
		m_showFlags = (showFlags) ? 1 : 0;
	}
	
	public void setShowRankings(boolean showRankings) {
		m_showRankings = (showRankings) ? 1 : 0;
	}
	
	public void setShowValues(boolean showValues) {
		m_showValues = (showValues) ? 1 : 0;
	}
	
	public void setTitle(String title) {
		m_title = title;
	}
	
	public String getTitle() {
		return m_title;
	}
	
	public void setUnit(String unit) {
		m_unit = unit;
	}
	
	public String getUnit() {
		return m_unit;
	}
	
	public void setYear(String year) {
		m_year = year;
	}
	
	public String getYear() {
		return m_year;
	}
	
	public void setData(int data) {
		m_data = data;
	}
	
	public void setRankingTopicId(int rankingTopicId) {
		m_rankingTopicId = rankingTopicId;
	}
	
	public int getRankingTopicId() {
		return m_rankingTopicId;
	}
	
	private RankingIndex() {
		// Empty
	}
	
	/**
	 * Reads the row at the cursor's current position by column name; unlike get, it does not add
	 * the object to the cache.
	 */
	public RankingIndex(Cursor cursor) {
		m_id = cursor.getInt(cursor.getColumnIndex("id"));
		m_decimalPlaces = cursor.getInt(cursor.getColumnIndex("decimal_places"));
		m_displayOrder = cursor.getInt(cursor.getColumnIndex("display_order"));
		m_listingTitle = cursor.getString(cursor.getColumnIndex("listing_title"));
		m_showBarCharts = cursor.getInt(cursor.getColumnIndex("show_bar_charts"));
		m_showFlags =cursor.getInt(cursor.getColumnIndex("show_flags"));
		m_showRankings =cursor.getInt(cursor.getColumnIndex("show_rankings"));
		m_showValues = cursor.getInt(cursor.getColumnIndex("show_values"));
		m_title = cursor.getString(cursor.getColumnIndex("title"));
		m_unit = cursor.getString(cursor.getColumnIndex("unit"));
		m_year = cursor.getString(cursor.getColumnIndex("year"));
		m_data = cursor.getInt(cursor.getColumnIndex("data"));
		m_rankingTopicId = cursor.getInt(cursor.getColumnIndex("ranking_topic_id"));
	}
	
	/**
	 * Once anything is added, getRankingData returns only the added entries and no longer loads
	 * rows from the database.
	 */
	public void addRankingData(RankingData rankingData) {
		m_rankingData.add(rankingData);
		m_rankingDataLoaded = true;
	}
	
	public List<RankingData> getRankingData(ModelHelper model) {
		if (false == m_rankingDataLoaded) {
			m_rankingData = RankingData.get("ranking_index_id=?",
					new String[] {String.valueOf(m_id)}, null, model);
			m_rankingDataLoaded = true;
		}
		
		return m_rankingData;
	}
	
	public void addRankingIndexNotes(RankingIndexNotes rankingIndexNotes) {
		m_indexNotes.add(rankingIndexNotes);
		m_indexNotesLoaded = true;
	}
	
	public List<RankingIndexNotes> getRankingIndexNotes(ModelHelper model) {
		if (false == m_indexNotesLoaded ) {
			m_indexNotes = RankingIndexNotes.get("ranking_index_id=?",
					new String[] {String.valueOf(m_id)}, null, model);
			m_indexNotesLoaded = true;
		}
		
		return m_indexNotes;
	}
	
	public static RankingIndex create(int id, ModelHelper model) {
		return create(id, model, true);
	}

	/**
	 * With addEntryToDatabase true this calls store(model), which updates the row with this id or
	 * inserts it when there is none. The instance is cached either
	 * way, without checking whether the id is already cached, so a duplicate id can leave two
	 * cached objects.
	 */
	public static RankingIndex create(int id, ModelHelper model, boolean addEntryToDatabase) {
		// Every field but the id keeps its default here, so an immediate store writes zero ints,
		// no string columns and no children.
		RankingIndex index = new RankingIndex();
		index.m_id = id;			
		if (addEntryToDatabase) {
			index.store(model);
		}
		m_rankingIndexInstanceList.add(index);
		
		return index;
	}
	
	public static List<RankingIndex> get(String selection, String[] selectArgs, String sortOrder, ModelHelper model) {
		List<RankingIndex> rankingIndex = new ArrayList<RankingIndex>();
		Cursor cursor = model.startQuery("table_ranking_index", selection, selectArgs, sortOrder);
		// The loop reads the current row and then advances, getCount times; with no rows it goes
		// straight to finishQuery.
		if (0 < cursor.getCount()) {
			for (int i = 0; i < cursor.getCount(); ++i) { 
				// A cached object wins over the row: its fields are not refreshed, so in-memory
				// edits survive and newer row values are ignored.
				RankingIndex index = getCachedInstance(cursor.getInt(cursor.getColumnIndex("id")));
				if (null == index) {											
					index = new RankingIndex(cursor);
					m_rankingIndexInstanceList.add(index);
				}									
				rankingIndex.add(index);
				
				cursor.moveToNext();
			}
		}
		
		model.finishQuery(cursor);
		return rankingIndex;
	}
	
	public void store(ModelHelper model) {
		store(model, false);
	}
	
	/**
	 * True calls addEntryToTable with all values; false calls model.store limited to the row whose
	 * id matches. Null strings are left out, so the values handed to the model carry no such
	 * column.
	 */
	public void store(ModelHelper model, boolean addEntryToDatabase) {		
		ContentValues values = new ContentValues();
		values.put("id", m_id);
		values.put("decimal_places", m_decimalPlaces);
		values.put("display_order", m_displayOrder);
		if (null != m_listingTitle) {
			values.put("listing_title", m_listingTitle);
		}
		values.put("show_bar_charts", m_showBarCharts);
		values.put("show_flags", m_showFlags);
		values.put("show_rankings", m_showRankings);
		values.put("show_values", m_showValues);
		if (null != m_title) {
			values.put("title", m_title);
		}
		if (null != m_unit) {
			values.put("unit", m_unit);
		}
		if (null != m_year) {
			values.put("year", m_year);
		}
		values.put("data", m_data);
		values.put("ranking_topic_id", m_rankingTopicId);
		if (true == addEntryToDatabase) {
			model.addEntryToTable("table_ranking_index", values);
		} else {
			model.store("table_ranking_index", values, "id=?",
					new String[] { String.valueOf(m_id) });
		}
		
		// Children are written after this row and get the same flag, so a true store adds their
		// entries too.
		for (RankingData r : m_rankingData) {
			r.store(model, addEntryToDatabase);
		}
		
		for (RankingIndexNotes r : m_indexNotes) {
			r.store(model, addEntryToDatabase);
		}
	}

}
