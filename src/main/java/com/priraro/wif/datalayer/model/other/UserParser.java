/*
 * Stores a user record and that user's favourites from a JSON response. parse creates or updates
 * the User by id, empties the favourites table, and passes each favourite to parseFavourite, which
 * fills a UserFavourite from mostly optional keys and stores it. parseFavourites applies the same
 * table reset and per-item parsing to a bare array of favourites. No transaction is opened here,
 * so anything stored before an exception stays stored.
 */
package com.priraro.wif.datalayer.model.other;

import android.util.Log;

import com.priraro.wif.datalayer.classes.User;
import com.priraro.wif.datalayer.classes.UserFavourite;
import com.priraro.wif.datalayer.model.ModelHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserParser implements ParserInterface {

	/**
	 * Fills and stores one favourite keyed by its JSON id. Absent numeric keys become 0, and an
	 * absent countryProfileCode becomes null. On an exception it logs and returns the object as
	 * far as it got, or null if the id itself could not be read.
	 */
	public UserFavourite parseFavourite(JSONObject json, ModelHelper modelHelper) {
		UserFavourite favourite = null;
		try {
			favourite = UserFavourite.getOrCreate(json.getInt("id"), modelHelper);
			favourite.setIndexId(json.has("indexId")? json.getInt("indexId"): 0);
			favourite.setCountryProfileCode(json.has("countryProfileCode")? json.getString("countryProfileCode"): null);
			favourite.setCountryProfileId(json.has("countryProfileId")? json.getInt("countryProfileId"): 0);
			if (json.has("countryProfileIds")) {
				JSONArray countryProfileIds = json.getJSONArray("countryProfileIds");
				int countryProfileIdsLength = countryProfileIds.length();
				// Joins the ids into a comma list with no leading comma. For example, [4, 17, 9]
				// becomes "4,17,9", and an empty array stores an empty string.
				String countryProfileIdString = "";				
				for (int i = 0; i < countryProfileIdsLength; i++) {
					countryProfileIdString += (countryProfileIdString.isEmpty()? "": ",") + Integer.toString(countryProfileIds.getInt(i));
				}				
				favourite.setCountryProfileIds(countryProfileIdString);
			}
			if (json.has("dataPoints")) {
				JSONArray dataPoints = json.getJSONArray("dataPoints");
				int dataPointsLength = dataPoints.length();
				// Data points are joined the same way, taken as strings.
				String dataPointString = "";
				for (int i = 0; i < dataPointsLength; i++) {
					dataPointString += (dataPointString.isEmpty()? "": ",") + dataPoints.getString(i);
				}				
				favourite.setDataPoints(dataPointString);				
			}
			favourite.setArticleId(json.has("articleId")? json.getInt("articleId"): 0);
			favourite.setType(json.has("type")? json.getInt("type"): 0);
			favourite.store(modelHelper);
		}
		catch(Exception e) {
			Log.e("WIF", "Error parsing User in parseFavourite - " + e.toString());
		}
		return favourite;
	}
	
	/**
	 * Empties the table first, then parses each element in its own try, so a bad entry is logged
	 * and the remaining entries are still stored.
	 */
	public void parseFavourites(JSONArray favourites, ModelHelper modelHelper) {
		modelHelper.emptyTable("table_user_favourite");
		for (int i = 0; i < favourites.length(); i++) {
			try {
				JSONObject json = favourites.getJSONObject(i);
				parseFavourite(json, modelHelper);
			}
			catch(Exception e) {
				Log.e("WIF", "Error parsing User in parseFavourites - " + e.toString());
			}
		}
	}
	
	@Override
	public void parse(JSONObject json, ModelHelper modelHelper) {
		Log.d("WIF","Parsing User");		
		if (json.has("data")) {
			try {
				JSONObject data = json.getJSONObject("data");
				int id = data.getInt("id");
				User user = User.getOrCreate(id, modelHelper);
				user.setEmail(data.getString("email"));
				// Clearing before re-adding means favourites absent from the response are not
				// kept. Because this comes after id and email are read, a failure on either leaves
				// the old favourites in place.
				modelHelper.emptyTable("table_user_favourite");
				if (data.has("favourites")) {
					JSONArray favourites = data.getJSONArray("favourites");
					for (int i = 0; i < favourites.length(); i++) {
						JSONObject favouriteJson = favourites.getJSONObject(i);
						UserFavourite userFavourite = parseFavourite(favouriteJson, modelHelper);
						user.addFavourite(userFavourite);
						userFavourite.store(modelHelper);
					}
				}
				// These fields are required. A missing one throws and skips user.store, but
				// favourites already stored above remain.
				user.setFirstName(data.getString("firstName"));
				user.setHighScore(data.getInt("highScore"));
				user.setLastName(data.getString("lastName"));								
				user.setNotifyEmail(data.getBoolean("notifyEmail"));
				user.setNotifyPush(data.getBoolean("notifyPush"));				
				if (data.has("privateKey")) {
					user.setPrivateKey(data.getString("privateKey"));	
				}
				if (data.has("publicKey")) {
					user.setPublicKey(data.getString("publicKey"));	
				}
				if (data.has("subscriptionEndDate")) {
					// An unreadable subscription date is ignored without logging, and the user
					// keeps its previous value.
					try {
						user.setSubscriptionEndDate(data.getLong("subscriptionEndDate"));	
					}
					catch(Exception e) {}
				}
				if (data.has("subscriptionStartDate")) {
					try {
						user.setSubscriptionStartDate(data.getLong("subscriptionStartDate"));
					}
					catch(Exception e) {}
				}
				// lastFact is reset to 0 every time the user is parsed.
				user.setLastFact(0L);
				user.store(modelHelper);
			}
			catch(Exception e) {
				Log.e("WIF", "Error parsing User in parse - " + e.toString());
			}
		}
		Log.d("WIF","Parsing User Complete");
 	}
}
