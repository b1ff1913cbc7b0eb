/*
 * Replaces the stored ranking hierarchy with the contents of a JSON response, inside one
 * ModelHelper transaction. parse records the rankings version, empties the seven ranking tables
 * children first, then hands each topic to parseTopic. parseTopic builds a topic with its indexes,
 * data rows and notes in memory and stores the topic at the end. Topic and index ids come from the
 * JSON, while data and note ids come from counters held in the parser instance. Each child is
 * given its parent's id before it is attached, and the RankingTopic cache is emptied after
 * parsing, whether or not it succeeded.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

import com.priraro.wif.datalayer.classes.RankingData;
import com.priraro.wif.datalayer.classes.RankingDataNotes;
import com.priraro.wif.datalayer.classes.RankingIndex;
import com.priraro.wif.datalayer.classes.RankingIndexNotes;
import com.priraro.wif.datalayer.classes.RankingIndexNotesDataLevel;
import com.priraro.wif.datalayer.classes.RankingIndexNotesIndexLevel;
import com.priraro.wif.datalayer.classes.RankingTopic;
import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.datalayer.model.ModelHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingsParser implements ParserInterface {

	/**
	 * Running ids for child entities that the JSON does not number. They start at zero for each
	 * parser instance and are never reset, so they stay unique across all topics of one parse, and
	 * they keep counting if the same instance parses again.
	 */
	private int rankingDataEntityId = 0;
	private int rankingDataNotesEntityId = 0;
	private int rankingIndexNotesEntityId = 0;
	private int rankingIndexNotesDataLevelEntityId = 0;
	private int rankingIndexNotesIndexLevelEntityId = 0;
	/**
	 * Topic and index display orders count across the whole parse. For example, topics with 3 and
	 * 2 indexes give index orders 0 to 2, then 3 to 4.
	 */
	private int rankingTopicDisplayOrder = 0;
	private int rankingIndexDisplayOrder = 0;
	
	/**
	 * A missing required key or a value of the wrong type throws inside this method and is logged
	 * here. The topic is then not stored, but later topics are still parsed.
	 */
	private void parseTopic(JSONObject json, ModelHelper modelHelper) {
		int topicId = -1;
		try {
			topicId = json.getInt("id");
			RankingTopic rankingTopic = RankingTopic.create(topicId, modelHelper, false);
			rankingTopic.setDisplayOrder(rankingTopicDisplayOrder);
			rankingTopicDisplayOrder++;
			rankingTopic.setGroupId(json.getInt("groupId"));
			rankingTopic.setTitle(json.getString("title"));
			if (json.has("indexes")) {
				JSONArray indexes = json.getJSONArray("indexes");
				int indexesLength = indexes.length();
				for (int i = 0; i < indexesLength; i++) {
					JSONObject rankingIndexJson = indexes.getJSONObject(i);
					int rankingIndexId = rankingIndexJson.getInt("id");
					RankingIndex ranking = RankingIndex.create(rankingIndexId, modelHelper, false);
					ranking.setDisplayOrder(rankingIndexDisplayOrder);
					rankingIndexDisplayOrder++;
					if (rankingIndexJson.has("data")) {
						JSONArray data = rankingIndexJson.getJSONArray("data");
						int dataLength = data.length();
						// Data rows restart their display order at 0 for each index, unlike topics
						// and indexes.
						int displayOrder = 0;						
						for (int j = 0; j < dataLength; j++) {
							JSONObject rankingDataObject = data.getJSONObject(j);
							RankingData rankingData = RankingData.create(rankingDataEntityId, modelHelper, false);
							rankingDataEntityId++;
							rankingData.setDisplayOrder(displayOrder);
							displayOrder++;
							rankingData.setCountryCode(rankingDataObject.getString("countryCode"));
							if (rankingDataObject.has("notes")) {
								JSONArray notes = rankingDataObject.getJSONArray("notes");
								int notesLength = notes.length();
								for (int k = 0; k < notesLength; k++) {
									String note = notes.getString(k);
									RankingDataNotes rankingDataNotes = RankingDataNotes.create(rankingDataNotesEntityId, modelHelper, false);
									rankingDataNotesEntityId++;
									rankingDataNotes.setNote(note);
									// The counter was advanced just after rankingData was created,
									// so subtracting one gives that row's id. For example, the
									// first data row gets 0, the counter becomes 1, and its notes
									// point at 1 - 1 = 0.
									rankingDataNotes.setRankingDataId(rankingDataEntityId - 1);
									rankingData.addRankingDataNotes(rankingDataNotes);
								}
							}
							rankingData.setTitle(rankingDataObject.getString("title"));
							// The JSON number is read as a double and narrowed to float, which can
							// drop precision.
							rankingData.setValue((float)rankingDataObject.getDouble("value"));
							rankingData.setRankingIndexId(rankingIndexId);
							ranking.addRankingData(rankingData);
						}
					}
					// Optional keys such as decimalPlaces and the show flags are set only when
					// present; otherwise the index keeps whatever value create gave it.
					if (rankingIndexJson.has("decimalPlaces")) {
						ranking.setDecimalPlaces(rankingIndexJson.getInt("decimalPlaces"));
					}
					// listingTitle, title, unit and year are required: getString throws when one
					// is missing, which abandons the whole topic.
					ranking.setListingTitle(rankingIndexJson.getString("listingTitle"));
					if (rankingIndexJson.has("notes")) {
						// Each index has at most one notes object, and its data-level and
						// index-level lists both link back to it by its generated id.
						JSONObject notesObject = rankingIndexJson.getJSONObject("notes");
						RankingIndexNotes indexNotes = RankingIndexNotes.create(rankingIndexNotesEntityId, modelHelper, false);
						rankingIndexNotesEntityId++;
						if (notesObject.has("dataLevel")) {
							JSONArray dataLevel = notesObject.getJSONArray("dataLevel");
							int dataLevelLength = dataLevel.length();
							for (int k = 0; k < dataLevelLength; k++) {
								JSONObject dataLevelObject = dataLevel.getJSONObject(k);
								RankingIndexNotesDataLevel rankingIndexNotesDataLevel = RankingIndexNotesDataLevel.create(rankingIndexNotesDataLevelEntityId, modelHelper, false);
								rankingIndexNotesDataLevelEntityId++;
								rankingIndexNotesDataLevel.setLetter(dataLevelObject.getString("letter"));
								rankingIndexNotesDataLevel.setNote(dataLevelObject.getString("note"));
								// Uses the same minus-one rule as the data notes: the notes
								// counter was already advanced after indexNotes was created.
								rankingIndexNotesDataLevel.setRankingIndexNotesId(rankingIndexNotesEntityId - 1);
								indexNotes.addRankingIndexNotesDataLevel(rankingIndexNotesDataLevel);
							}
						}
						if (notesObject.has("indexLevel")) {
							JSONArray indexLevel = notesObject.getJSONArray("indexLevel");
							int indexLevelLength = indexLevel.length();
							for (int k = 0; k < indexLevelLength; k++) {
								String indexLevelString = indexLevel.getString(k);
								RankingIndexNotesIndexLevel rankingIndexNotesIndexLevel = RankingIndexNotesIndexLevel.create(rankingIndexNotesIndexLevelEntityId, modelHelper, false);
								rankingIndexNotesIndexLevelEntityId++;
								rankingIndexNotesIndexLevel.setIndexLevel(indexLevelString);
								rankingIndexNotesIndexLevel.setRankingIndexNotesId(rankingIndexNotesEntityId - 1);
								indexNotes.addRankingIndexNotesIndexLevel(rankingIndexNotesIndexLevel);
							}
						}
						indexNotes.setRankingIndexId(rankingIndexId);
						ranking.addRankingIndexNotes(indexNotes);
					}
					if (rankingIndexJson.has("showBarCharts")) {
						ranking.setShowBarCharts(rankingIndexJson.getBoolean("showBarCharts"));
					}
					if (rankingIndexJson.has("showFlags")) {
						ranking.setShowFlags(rankingIndexJson.getBoolean("showFlags"));
					}
					if (rankingIndexJson.has("showRankings")) {
						ranking.setShowRankings(rankingIndexJson.getBoolean("showRankings"));
					}
					if (rankingIndexJson.has("showValues")) {
						ranking.setShowValues(rankingIndexJson.getBoolean("showValues"));
					}
					ranking.setTitle(rankingIndexJson.getString("title"));
					ranking.setUnit(rankingIndexJson.getString("unit"));
					ranking.setYear(rankingIndexJson.getString("year"));
					ranking.setRankingTopicId(topicId);
					rankingTopic.addRankingIndex(ranking);
				}
			}
			// Reached only after the whole subtree has been built, so an exception earlier in this
			// method skips storing this topic.
			rankingTopic.store(modelHelper, true);
		}
		catch(Exception e) {
			Log.e("WIF", "Error parsing Rankings in parseTopic - " + e.toString());
		}
	}
	
	@Override
	public void parse(JSONObject json, ModelHelper modelHelper) {
		Log.d("WIF","Parsing Rankings");
		// Everything below runs in one transaction. It is confirmed only when parsing does not
		// throw, so an error leaves the stored rankings as they were.
		modelHelper.startTransaction();
		try {
			// The single Versions row is keyed by 0. The version is recorded even when the
			// response has no data.
			if (json.has("version")) {
				int version = json.getInt("version");
				Versions versions = Versions.getOrCreate(0, modelHelper);
				versions.setRankings(version);
				versions.store(modelHelper);			
			}
			// The tables are emptied only when data is present, so a response without data leaves
			// the existing rankings in place.
			if (json.has("data")) {				
				//Dependencies first
				modelHelper.emptyTable("table_ranking_index_notes_index_level");
				modelHelper.emptyTable("table_ranking_index_notes_data_level");
				modelHelper.emptyTable("table_ranking_index_notes");
				modelHelper.emptyTable("table_ranking_data_notes");
				modelHelper.emptyTable("table_ranking_data");
				modelHelper.emptyTable("table_ranking_index");
				modelHelper.emptyTable("table_ranking_topic");
				JSONObject data = json.getJSONObject("data");				
				if (data.has("topics")) {
					JSONArray topics = data.getJSONArray("topics");
					int topicsLength = topics.length();					
					for (int i = 0; i < topicsLength; i++) {						
						// parseTopic catches its own exceptions, so one bad topic does not stop
						// the remaining topics or the confirm below.
						parseTopic(topics.getJSONObject(i), modelHelper);
					}
				}
			}
			modelHelper.confirmTransaction();
		}
		catch(Exception e) {
			Log.e("WIF", "Error parsing Rankings in parse - " + e.toString());
		}
		// Runs on both the success and the failure path because it sits outside the try.
		modelHelper.finishTransaction();
		// Cleared on both paths, after the transaction has ended.
		RankingTopic.emptyCache();
		Log.d("WIF","Parsing Rankings Complete");
 	}
}
