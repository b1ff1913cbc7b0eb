/*
 * Maps rows of table_versions, each holding integer fields for articles, core, country profiles,
 * ranking groups and rankings under an id, to Versions objects. Every instance that create or
 * getVersions builds is cached in a static list, so a cached id keeps returning the same object
 * until emptyCache runs. getVersions checks that cache and then queries one row, returning null
 * when neither has the id. getOrCreate turns that null into a new stored row.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;

public class Versions
{
	private int							m_id;
	private int							m_articles;
	private int							m_core;
	private int							m_countryProfiles;
	private int							m_rankingGroups;
	private int							m_rankings;

	private static ArrayList<Versions>	m_versionsInstanceList	= new ArrayList<Versions> ();

	// Class level convenience methods

	public static void emptyCache ()
	{
		m_versionsInstanceList = new ArrayList<Versions> ();
	}

	private static Versions getCachedInstance (int id)
	{
		for (int i = 0; i < m_versionsInstanceList.size (); i++)
		{
			if (m_versionsInstanceList.get (i).m_id == id)
			{
				return m_versionsInstanceList.get (i);
			}
		}

		return null;
	}

	// Getters and setters

	public void setArticles (int version)
	{
		m_articles = version;
	}

	public int getArticles ()
	{
		return m_articles;
	}

	public void setCore (int version)
	{
		m_core = version;
	}

	public int getCore ()
	{
		return m_core;
	}

	public void setCountryProfiles (int version)
	{
		m_countryProfiles = version;
	}

	public int getCountryProfiles ()
	{
		return m_countryProfiles;
	}

	public void setRankingGroups (int version)
	{
		m_rankingGroups = version;
	}

	public void setRankings (int version)
	{
		m_rankings = version;
	}

	public int getRankings ()
	{
		return m_rankings;
	}

	// Constructors

	private Versions ()
	{
	}

	// From cursor

	private Versions (Cursor cursor)
	{
		m_id = cursor.getInt (cursor.getColumnIndex ("id"));
		m_articles = cursor.getInt (cursor.getColumnIndex ("articles"));
		m_core = cursor.getInt (cursor.getColumnIndex ("core"));
		// Reads the column named country_profiles_, the same name store writes, so the two names
		// must change together.
		m_countryProfiles = cursor.getInt (cursor.getColumnIndex ("country_profiles_"));
		m_rankingGroups = cursor.getInt (cursor.getColumnIndex ("ranking_groups"));
		m_rankings = cursor.getInt (cursor.getColumnIndex ("rankings"));
	}

	// Create/get

	public static Versions create (int id, ModelHelper modelHelper)
	{
		// From constructor

		Versions versions = new Versions ();

		versions.m_id = id;
		
		// Every field except the id is still 0 here, so the stored row holds zeros.
		versions.store (modelHelper);

		m_versionsInstanceList.add (versions);

		return versions;
	}

	public static Versions getOrCreate (int id, ModelHelper modelHelper)
	{
		Versions versions = getVersions (id, modelHelper);
		
		// create is reached only when getVersions finds the id in neither the cache nor the table.
		return (versions == null ? create (id, modelHelper) : versions);
	}
	
	public static Versions getVersions (int id, ModelHelper modelHelper)
	{
		// See if it's a cached instance

		Versions versions = getCachedInstance (id);

		if (versions != null)
		{
			return versions;
		}

		// From cursor

		Cursor cursor = modelHelper.startQuery ("table_versions", "id=?", new String []
			{
				String.valueOf (id)
			});

		// Only the row the cursor is on is read; with no rows, versions stays null and is returned
		// as null.
		if (cursor.getCount () > 0)
		{
			versions = new Versions (cursor);

			m_versionsInstanceList.add (versions);
		}

		modelHelper.finishQuery (cursor);

		return versions;
	}

	public void store (ModelHelper modelHelper)
	{
		ContentValues contentValues = new ContentValues ();

		// Every field is included, so an update rewrites each column of the row matching the id.
		contentValues.put ("id", m_id);
		contentValues.put ("articles", m_articles);
		contentValues.put ("core", m_core);
		contentValues.put ("country_profiles_", m_countryProfiles);
		contentValues.put ("ranking_groups", m_rankingGroups);
		contentValues.put ("rankings", m_rankings);

		modelHelper.store ("table_versions", contentValues, "id=?", new String []
			{
			  String.valueOf (m_id)
		  });
	}
}
