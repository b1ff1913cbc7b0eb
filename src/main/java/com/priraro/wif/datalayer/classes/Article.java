/*
 * Maps rows of table_article to objects keyed by int id, with a static list caching one instance
 * per id until emptyCache replaces the list. get queries the table and returns cached instances
 * where they exist, building new ones from the cursor otherwise. create inserts a row with just
 * the id, and store writes every non-null field back, selecting the row by id. The publication
 * date is stored as text and formatted for display on each read.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row of "table_article", one highlight. Its deep link action lives in the column that the schema
 * names "depplink_action"; the publication date is kept as the milliseconds the server sends.
 */
public class Article
{
	private int m_id;
	private boolean m_archived;
	private String m_deepLinkAction;
	private String m_deepLinkArgs;
	private String m_deepLinkCaption;
	private int m_displayOrder;
	private String m_html;
	private String m_publicationDate;
	private String m_summary;
	private String m_title;

	private static ArrayList<Article> m_articleInstanceList = new ArrayList<Article>();

	public static void emptyCache()
	{
		m_articleInstanceList = new ArrayList<Article>();
	}

	private static Article getCachedInstance(int id)
	{
		for (int i=0; i<m_articleInstanceList.size(); i++)
		{
			if (m_articleInstanceList.get(i).m_id == id)
				return m_articleInstanceList.get(i);
		}

		return null;
	}

	public int getId()
	{
		return m_id;
	}

	public void setArchived(boolean archived)
	{
		m_archived = archived;
	}

	public void setDeepLinkAction(String action)
	{
		m_deepLinkAction = action;
	}

	public String getDeepLinkAction()
	{
		return m_deepLinkAction;
	}

	public void setDeepLinkArgs(String args)
	{
		m_deepLinkArgs = args;
	}

	public String getDeepLinkArgs()
	{
		return m_deepLinkArgs;
	}

	public void setDeepLinkCaption(String caption)
	{
		m_deepLinkCaption = caption;
	}

	public String getDeeplinkCaption()
	{
		return m_deepLinkCaption;
	}

	public void setDisplayOrder(int order)
	{
		m_displayOrder = order;
	}

	public void setHTML(String html)
	{
		m_html = html;
	}

	public String getHTML()
	{
		return m_html;
	}

	public void setPublicationDate(long date)
	{
		// Stored as the decimal string of the milliseconds; for example, 1000 becomes "1000".
		m_publicationDate = String.valueOf(date);
	}

	/**
	 * The publication date as the article screen shows it, or null when the server sent none.
	 */
	public String getPublicationDate()
	{
		if (m_publicationDate == null)
			return null;
		// The string is parsed back to milliseconds and formatted in the device locale's LONG date
		// style on each call.
		return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(Long.parseLong(m_publicationDate)));
	}

	public void setSummary(String summary)
	{
		m_summary = summary;
	}

	public String getSummary()
	{
		return m_summary;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public String getTitle()
	{
		return m_title;
	}

	private Article(){}

	public Article(Cursor c)
	{
		m_id = c.getInt(c.getColumnIndex("id"));
		// archived is stored as an integer; any non-zero value reads as true.
		m_archived = c.getInt(c.getColumnIndex("archived")) != 0;
		m_deepLinkAction = c.getString(c.getColumnIndex("depplink_action"));
		m_deepLinkArgs = c.getString(c.getColumnIndex("deeplink_args"));
		m_deepLinkCaption = c.getString(c.getColumnIndex("deeplink_caption"));
		m_displayOrder = c.getInt(c.getColumnIndex("display_order"));
		m_html = c.getString(c.getColumnIndex("html"));
		m_publicationDate = c.getString(c.getColumnIndex("publication_date"));
		m_summary = c.getString(c.getColumnIndex("summary"));
		m_title = c.getString(c.getColumnIndex("title"));
	}

	public static Article create(int id, ModelHelper helper)
	{
		Article newInstance = new Article();
		// A new row holds only the id, with archived 0 and display order 0; the other columns are
		// omitted.
		newInstance.m_id = id;
		newInstance.store(helper);
		m_articleInstanceList.add(newInstance);
		return newInstance;
	}

	public static List<Article> get(String where, String[] whereArgs, String order, ModelHelper helper)
	{
		List<Article> out = new ArrayList<Article>();
		Cursor cur = helper.startQuery("table_article", where, whereArgs, order);
		for (int i=0; i<cur.getCount(); i++)
		{
			// A cached instance wins over the cursor's values until emptyCache is called.
			Article cachedInstance = getCachedInstance(cur.getInt(cur.getColumnIndex("id")));
			if (cachedInstance == null)
			{
				cachedInstance = new Article(cur);
				m_articleInstanceList.add(cachedInstance);
			}

			out.add(cachedInstance);
			cur.moveToNext();
		}

		helper.finishQuery(cur);

		return out;
	}

	public void store(ModelHelper helper)
	{
		ContentValues values = new ContentValues();

		values.put("id", m_id);
		values.put("archived", m_archived ? 1 : 0);
		// Null text fields are skipped, so only the fields that were set or read from the row are
		// written.
		if (m_deepLinkAction != null)
			values.put("depplink_action", m_deepLinkAction);
		if (m_deepLinkArgs != null)
			values.put("deeplink_args", m_deepLinkArgs);
		if (m_deepLinkCaption != null)
			values.put("deeplink_caption", m_deepLinkCaption);
		values.put("display_order", m_displayOrder);
		if (m_html != null)
			values.put("html", m_html);
		if (m_publicationDate != null)
			values.put("publication_date", m_publicationDate);
		if (m_summary != null)
			values.put("summary", m_summary);
		if (m_title != null)
			values.put("title", m_title);
		// The row is selected by id.
		helper.store("table_article", values, "id=?", new String[] { String.valueOf(m_id) });
	}
}
