/*
 * Maps rows of table_user_favourite to UserFavourite objects, each tied to a user through the user
 * column that User.getUserFavourites filters on. Every instance that create, getOrCreate or get
 * builds is cached in a static list keyed by id, and lookups check that list before querying, so a
 * cached id keeps returning one object until emptyCache runs. getOrCreate falls back from the
 * cache to a single-row query and then to creating and storing a bare row. store writes the fields
 * back to the row matching the id.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class UserFavourite
{
	private int 						m_id;											
	private int 						m_articleId;									
	private String						m_countryProfileCode;
	private int 						m_countryProfileId;								
	private String 						m_countryProfileIds;							
	private String 						m_dataPoints; 									
	private int 						m_indexId;										
	private int 						m_type; 										
	private int 						m_user; 										
	
	/**
	 * getCachedInstance scans this list in order, and the first instance with a matching id wins.
	 */
	private static ArrayList<UserFavourite> m_userFavouriteInstanceList	= new ArrayList<UserFavourite> ();
	
	// Class level convenience methods
	
	public static void emptyCache ()
	{
		// Instances that callers already hold remain usable but drop out of lookups.
		m_userFavouriteInstanceList					= new ArrayList<UserFavourite> ();
	}
	
	private static UserFavourite getCachedInstance (int id)
	{
		for (int i = 0; i < m_userFavouriteInstanceList.size (); i++)
		{
			if (m_userFavouriteInstanceList.get (i).m_id == id)
			{
				return m_userFavouriteInstanceList.get (i);
			}
		}
		
		return null;
	}
	
	// Getters and setters
	
	public int getId ()
	{
		return m_id;
	}
																										
	public void setArticleId (int articleId)
	{
		m_articleId									= articleId;
	}
	
	public int getArticleId ()
	{
		return m_articleId;
	}
															
	public void setCountryProfileCode (String countryProfileCode)
	{
		m_countryProfileCode						= countryProfileCode;
	}
	
	public String getCountryProfileCode ()
	{
		return m_countryProfileCode;
	}
															
	public void setCountryProfileId (int countryProfileId)
	{
		m_countryProfileId							= countryProfileId;
	}
	
	public int getCountryProfileId ()
	{
		return m_countryProfileId;
	}
															
	public void setCountryProfileIds (String countryProfileIds)
	{
		m_countryProfileIds							= countryProfileIds;
	}
	
	public String getCountryProfileIds ()
	{
		return m_countryProfileIds;
	}
															
	public void setDataPoints (String dataPoints)
	{
		m_dataPoints								= dataPoints;
	}
	
	public String getDataPoints ()
	{
		return m_dataPoints;
	}
															
	public void setIndexId (int indexId)
	{
		m_indexId									= indexId;
	}
	
	public int getIndexId ()
	{
		return m_indexId;
	}
															
	public void setType (int type)
	{
		m_type										= type;
	}
	
	public int getType ()
	{
		return m_type;
	}
															
	public void setUser (int user)
	{
		m_user										= user;
	}
	
	// Constructors

	private UserFavourite ()
	{
	}

	// From cursor
	
	private UserFavourite (Cursor cursor)
	{
		m_id										= cursor.getInt (cursor.getColumnIndex ("id"));
		m_articleId									= cursor.getInt (cursor.getColumnIndex ("article_id"));
		m_countryProfileCode						= cursor.getString (cursor.getColumnIndex ("country_profile_code"));
		m_countryProfileId							= cursor.getInt (cursor.getColumnIndex ("country_profile_id"));
		m_countryProfileIds							= cursor.getString (cursor.getColumnIndex ("country_profile_ids"));
		m_dataPoints								= cursor.getString (cursor.getColumnIndex ("data_points"));
		m_indexId									= cursor.getInt (cursor.getColumnIndex ("index_id"));
		m_type										= cursor.getInt (cursor.getColumnIndex ("type"));
		m_user										= cursor.getInt (cursor.getColumnIndex ("user"));
	}
	
	// Create/get methods
	
	public static UserFavourite create (int id, ModelHelper modelHelper)
	{
		// From constructor
		
		UserFavourite userFavourite					= new UserFavourite ();
		
		userFavourite.m_id							= id;
		
		// This writes a row holding only the id, with zero ints and no string columns, before the
		// instance is cached.
		userFavourite.store (modelHelper);
		
		m_userFavouriteInstanceList.add (userFavourite);
		
		return userFavourite;
	}
	
	public static UserFavourite getOrCreate (int id, ModelHelper modelHelper)
	{
		// See if it's a cached instance
		
		UserFavourite userFavourite					= getCachedInstance (id);
		
		if (userFavourite != null)
		{
			return userFavourite;
		}

		// From cursor
		
		Cursor cursor								= modelHelper.startQuery ("table_user_favourite", "id=?", new String [] { String.valueOf (id) });
		
		// If the query finds the id, that row becomes the cached instance; otherwise userFavourite
		// stays null, and the create below writes a new row and caches it.
		if (cursor.getCount () > 0)
		{
			userFavourite							= new UserFavourite (cursor);

			m_userFavouriteInstanceList.add (userFavourite);
		}
			
		modelHelper.finishQuery (cursor);
		
		if (userFavourite == null)
		{
			// From constructor
			
			userFavourite							= create (id, modelHelper);
		}
		
		return userFavourite;
	}
	
	public static List<UserFavourite> get (String selection, String [] selectionArgs, String sortOrder, ModelHelper modelHelper)
	{
		List<UserFavourite> list					= new ArrayList<UserFavourite> ();
		
		Cursor cursor								= modelHelper.startQuery ("table_user_favourite", selection, selectionArgs, sortOrder);
		
		// The count check only skips an empty result. The loop reads the current row and then
		// advances, so the cursor must start on its first row, and a cached id is returned as it
		// is, without rereading its columns.
		if (cursor.getCount () > 0)
		{
			for (int j = 0; j < cursor.getCount (); j++)
			{
				UserFavourite userFavourite			= getCachedInstance (cursor.getInt (cursor.getColumnIndex ("id")));
				
				if (userFavourite == null)
				{
					userFavourite					= new UserFavourite (cursor);
					
					m_userFavouriteInstanceList.add (userFavourite);
				}
				
				list.add (userFavourite);
				
				cursor.moveToNext ();
			}
		}
		
		modelHelper.finishQuery (cursor);
		
		return list;
	}
	
	public void store (ModelHelper modelHelper)
	{
		ContentValues contentValues					= new ContentValues ();
		
		contentValues.put ("id", m_id);
		contentValues.put ("article_id", m_articleId);
		// The three string fields are written only when they are non-null, so an update leaves
		// those columns unchanged. Every int field, including user, is always written, so an unset
		// user is stored as 0.
		if (m_countryProfileCode != null)
		{
			contentValues.put ("country_profile_code", m_countryProfileCode);
		}
		contentValues.put ("country_profile_id", m_countryProfileId);
		if (m_countryProfileIds != null)
		{
			contentValues.put ("country_profile_ids", m_countryProfileIds);
		}
		if (m_dataPoints != null)
		{
			contentValues.put ("data_points", m_dataPoints);
		}
		contentValues.put ("index_id", m_indexId);
		contentValues.put ("type", m_type);
		contentValues.put ("user", m_user);
		
		// Updates the row whose id matches m_id.
		modelHelper.store ("table_user_favourite", contentValues, "id=?", new String [] { String.valueOf (m_id) });
	}
}
