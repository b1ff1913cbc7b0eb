/*
 * Maps rows of table_user to User objects and caches every instance that create, getOrCreate or
 * get builds in a static list keyed by id, so later lookups return the same object until
 * emptyCache runs. getOrCreate tries the cache first, then a single-row query, and only then
 * creates and stores a bare row. The three date fields travel to and from the table as text in the
 * default locale's full date-time style. Favourites are loaded lazily by getUserFavourites and
 * written back by store after the user row.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User
{
	private int 						m_id;											
	private String 						m_email;										
	private String 						m_firstName;									
	private int 						m_highScore;									
	private Date 						m_lastFact;									
	private String 						m_lastName;									
	/**
	 * Both notify fields hold 1 or 0 to match integer columns, and the boolean accessors convert
	 * in each direction.
	 */
	private int							m_notifyEmail;
	private int							m_notifyPush;
	private String 						m_privateKey;									
	private String 						m_publicKey;									
	private Date 						m_subscriptionEndDate;						
	private Date 						m_subscriptionStartDate;						
	private int 						m_rank;
                            											
	/**
	 * Becomes true once favourites have been queried or one has been added; after that,
	 * getUserFavourites serves m_favourites without querying.
	 */
	private boolean						m_favouritesLoaded					= false;
	private List<UserFavourite> 		m_favourites						= new ArrayList<UserFavourite> ();
	
	private static ArrayList<User> 		m_userInstanceList					= new ArrayList<User> ();

	
	// Class level convenience methods
	
	public static void emptyCache ()
	{
		// Users already returned stay valid but are no longer found by id; the UserFavourite cache
		// is not touched here.
		m_userInstanceList									= new ArrayList<User> ();
	}
	
	private static User getCachedInstance (int id)
	{
		for (int i = 0; i < m_userInstanceList.size (); i++)
		{
			if (m_userInstanceList.get (i).m_id == id)
			{
				return m_userInstanceList.get (i);
			}
		}
		
		return null;
	}
	
	// Getters and setters
	
	public int getId ()
	{
		return m_id;
	}
																										
	public void setEmail (String email)
	{
		m_email								= email;
	}
	
	public String getEmail ()
	{
		return m_email;
	}
															
	public void setFirstName (String firstName)
	{
		m_firstName							= firstName;
	}
	
	public String getFirstName ()
	{
		return m_firstName;
	}
															
	public void setHighScore (int highScore)
	{
		m_highScore							= highScore;
	}
	
	public int getHighScore ()
	{
		return m_highScore;
	}
															
	/**
	 * The long is taken as milliseconds since the epoch, as java.util.Date defines it.
	 */
	public void setLastFact (long date)
	{
		m_lastFact								= new Date (date);
	}
	
	public Date getLastFact ()
	{
		return m_lastFact;
	}
															
	public void setLastName (String lastName)
	{
		m_lastName							= lastName;
	}
	
	public String getLastName ()
	{
		return m_lastName;
	}
															
	public void setNotifyEmail (boolean notifyEmail)
	{
		m_notifyEmail						= notifyEmail ? 1 : 0;
	}
	
	public boolean getNotifyEmail ()
	{
		// Only a stored value of exactly 1 reads as true; 0 or 2 both give false.
		return (1 == m_notifyEmail);
	}
															
	public void setNotifyPush (boolean notifyPush)
	{
		m_notifyPush						= notifyPush ? 1 : 0;
	}
	
	public boolean getNotifyPush ()
	{
		return (1 == m_notifyPush);
	}
															
	public String getPrivateKey ()
	{
		return m_privateKey;
	}
	
	public void setPrivateKey (String privateKey)
	{
		m_privateKey						= privateKey;
	}
															
	public String getPublicKey ()
	{
		return m_publicKey;
	}
	
	public void setPublicKey (String publicKey)
	{
		m_publicKey							= publicKey;
	}
															
	public void setSubscriptionEndDate (long date)
	{
		m_subscriptionEndDate					= new Date (date);
	}
	
	public Date getSubscriptionEndDate ()
	{
		return m_subscriptionEndDate;
	}
															
	public void setSubscriptionStartDate (long date)
	{
		m_subscriptionStartDate					= new Date (date);
	}
	
	public void setRank (int rank)
	{
		m_rank								= rank;
	}
	
	public int getRank ()
	{
		return m_rank;
	}
	
	// Constructors
	
	private User ()
	{
	}
	
	// From cursor	
	
	private User (Cursor cursor)
	{
		m_id								= cursor.getInt (cursor.getColumnIndex ("id"));
		m_email								= cursor.getString (cursor.getColumnIndex ("email"));
		m_firstName							= cursor.getString (cursor.getColumnIndex ("first_name"));
		m_highScore							= cursor.getInt (cursor.getColumnIndex ("high_score"));
		// The text is parsed with the same full date-time style that store formats with. A null
		// column leaves the field null, and a parse exception is swallowed, so the field also
		// stays null instead of the load failing.
		String lastFactString				= cursor.getString (cursor.getColumnIndex ("last_fact"));
		if (lastFactString != null)
		{
			try
			{
				m_lastFact					= DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).parse (lastFactString);
			}
			catch (Exception ex)
			{
			}
		}
		m_lastName							= cursor.getString (cursor.getColumnIndex ("last_name"));
		m_notifyEmail						= cursor.getInt (cursor.getColumnIndex ("notify_email"));
		m_notifyPush						= cursor.getInt (cursor.getColumnIndex ("notify_push"));
		m_privateKey						= cursor.getString (cursor.getColumnIndex ("private_key"));
		m_publicKey							= cursor.getString (cursor.getColumnIndex ("public_key"));
		String subscriptionEndDateString	= cursor.getString (cursor.getColumnIndex ("subscription_end_date"));
		if (subscriptionEndDateString != null)
		{
			try
			{
				m_subscriptionEndDate		= DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).parse (subscriptionEndDateString);
			}
			catch (Exception ex)
			{
			}
		}
		String subscriptionStartDateString	= cursor.getString (cursor.getColumnIndex ("subscription_start_date"));
		if (subscriptionStartDateString != null)
		{
			try
			{
				m_subscriptionStartDate		= DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).parse (subscriptionStartDateString);
			}
			catch (Exception ex)
			{
			}
		}
		m_rank								= cursor.getInt (cursor.getColumnIndex ("rank"));
		
		// We will not read favourites as that requires another query,
		// getUserFavourites (modelHelper) loads them on demand
	}
	
	// Linked elements

	public void addFavourite (UserFavourite favourite)
	{
		m_favourites.add (favourite);
		
		// Marking the list as loaded here means that if nothing was loaded before, a later
		// getUserFavourites will not query and returns only the favourites added in memory.
		m_favouritesLoaded					= true;
	}
	
	public List<UserFavourite> getUserFavourites (ModelHelper modelHelper)
	{
		if (!m_favouritesLoaded)
		{
			// Selects favourites whose user column equals this id (id 12 gives user=12), and the
			// result replaces whatever list was held before.
			m_favourites					= UserFavourite.get ("user=?", new String [] { String.valueOf (m_id) }, null, modelHelper);
			
			m_favouritesLoaded				= true;
		}
		
		return m_favourites;
	}
	
	// Create/get
	
	public static User create (int id, ModelHelper modelHelper)
	{
		// From constructor
		
		User user									= new User ();
		
		user.m_id									= id;
		
		// The stored row carries only the id and zero ints, because store leaves out the null
		// strings and dates.
		user.store (modelHelper);
		
		m_userInstanceList.add (user);
		
		return user;
	}
	
	public static User getOrCreate (int id, ModelHelper modelHelper)
	{
		// See if it's a cached instance
		
		User user									= getCachedInstance (id);
		
		if (user != null)
		{
			return user;
		}

		// From cursor
		
		Cursor cursor								= modelHelper.startQuery ("table_user", "id=?", new String [] { String.valueOf (id) });
		
		// Only the row the cursor is on is read; when there is none, user stays null and falls
		// through to create below.
		if (cursor.getCount () > 0)
		{
			user									= new User (cursor);

			m_userInstanceList.add (user);
		}
			
		modelHelper.finishQuery (cursor);
		
		if (user == null)
		{
			// From constructor
			
			user									= create (id, modelHelper);
		}
		
		return user;
	}
	
	public static List<User> get (String selection, String [] selectionArgs, String sortOrder, ModelHelper modelHelper)
	{
		List<User> list								= new ArrayList<User> ();
		
		Cursor cursor								= modelHelper.startQuery ("table_user", selection, selectionArgs, sortOrder);
		
		// Each pass reads the current row and then advances, so the cursor must start on its first
		// row; a cached id is reused without rereading its columns.
		for (int j = 0; j < cursor.getCount (); j++)
		{
			User user								= getCachedInstance (cursor.getInt (cursor.getColumnIndex ("id")));
			
			if (user == null)
			{
				user								= new User (cursor);
				
				m_userInstanceList.add (user);
			}
			
			list.add (user);
			
			cursor.moveToNext ();
		}
		
		modelHelper.finishQuery (cursor);
		
		return list;
	}
	
	public void store (ModelHelper modelHelper)
	{
		ContentValues contentValues					= new ContentValues ();
		
		// Null strings and dates are left out of the values, so an update keeps the table's
		// existing values for them, while every int field is always written.
		contentValues.put ("id", m_id);
		if (m_email != null)
		{
			contentValues.put ("email", m_email);
		}
		if (m_firstName != null)
		{
			contentValues.put ("first_name", m_firstName);
		}
		contentValues.put ("high_score", m_highScore);
		if (m_lastFact != null)
		{
			try
			{
				// A formatting exception is swallowed, and the column is simply left out of this
				// write.
				contentValues.put ("last_fact", DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format (m_lastFact));
			}
			catch (Exception ex)
			{
			}
		}
		if (m_lastName != null)
		{
			contentValues.put ("last_name", m_lastName);
		}
		contentValues.put ("notify_email", m_notifyEmail);
		contentValues.put ("notify_push", m_notifyPush);
		if (m_privateKey != null)
		{
			contentValues.put ("private_key", m_privateKey);
		}
		if (m_publicKey != null)
		{
			contentValues.put ("public_key", m_publicKey);
		}
		if (m_subscriptionEndDate != null)
		{
			try
			{
				contentValues.put ("subscription_end_date", DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format (m_subscriptionEndDate));
			}
			catch (Exception ex)
			{
			}
		}
		if (m_subscriptionStartDate != null)
		{
			try
			{
				contentValues.put ("subscription_start_date", DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format (m_subscriptionStartDate));
			}
			catch (Exception ex)
			{
			}
		}
		contentValues.put ("rank", m_rank);

		modelHelper.store ("table_user", contentValues, "id=?", new String [] { String.valueOf (m_id) });
		
		// Now save linked elements
		
		for (UserFavourite favourite: m_favourites)
		{
			// Only favourites held in memory are written; if they were never loaded or added, the
			// list is empty and none are stored.
			favourite.store (modelHelper);
		}
	}
}
