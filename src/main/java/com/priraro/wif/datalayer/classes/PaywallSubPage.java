/*
 * Loads and stores rows of table_paywall_sub_page as PaywallSubPage objects keyed by id. Each row
 * points at its owning paywall content through the paywall_content_id column. Every object created
 * or read goes into a static list, so a given id maps to one shared instance until emptyCache.
 * Reads come in batches through get, which a parent content object calls with a paywall_content_id
 * selection. create writes a new row at once.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class PaywallSubPage {
    /**
     * Shared identity cache, searched linearly by id.
     */
    private static ArrayList<PaywallSubPage> m_paywallSubPageInstanceList = new ArrayList<>();

    /**
     * Replaces the list, so later get calls rebuild sub pages from the table. Parent content
     * objects still keep their own lists of earlier instances.
     */
    public static void emptyCache(){
        m_paywallSubPageInstanceList = new ArrayList<>();
    }

    /**
     * First cached sub page with a matching id, or null. Duplicates from repeated create calls
     * leave the earliest entry in front.
     */
    private static PaywallSubPage getCachedInstance(int id){
        for(int i=0; i<m_paywallSubPageInstanceList.size(); i++){
            if(m_paywallSubPageInstanceList.get(i).m_id == id){
                return m_paywallSubPageInstanceList.get(i);
            }
        }
        return null;
    }

    private int m_id;

    public int getId(){
        return m_id;
    }

    private String m_background;

    public void setBackground(String background){
        m_background = background;
    }

    public String getBackground(){
        return m_background;
    }

    private String m_icon;

    public void setIcon(String icon){
        m_icon = icon;
    }

    public String getIcon(){
        return m_icon;
    }

    private String m_name;

    public void setName(String name){
        m_name = name;
    }

    /**
     * Defaults to 0 until set or loaded, and store always writes it, so a page created and stored
     * without a parent id is saved with paywall_content_id 0.
     */
    private int m_contentId;

    public void setPaywallContentId(int id){
        m_contentId = id;
    }

    private String m_subTitle;

    public void setSubTitle(String subtitle){
        m_subTitle = subtitle;
    }

    public String getSubTitle(){
        return m_subTitle;
    }

    private String m_title;

    public void setTitle(String title){
        m_title = title;
    }

    public String getTitle(){
        return m_title;
    }

    private PaywallSubPage(){

    }

    /**
     * Copies every column from the cursor's current row, which must already be the row to read.
     */
    private PaywallSubPage(Cursor cursor){
        m_id = cursor.getInt(cursor.getColumnIndex("id"));
        m_background = cursor.getString(cursor.getColumnIndex("background"));
        m_icon = cursor.getString(cursor.getColumnIndex("icon"));
        m_name = cursor.getString(cursor.getColumnIndex("name"));
        m_contentId = cursor.getInt(cursor.getColumnIndex("paywall_content_id"));
        m_subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
        m_title = cursor.getString(cursor.getColumnIndex("title"));
    }

    /**
     * Persists the new row with only id and paywall_content_id 0 before caching it. Set the
     * content id and store again to attach it to a parent.
     */
    public static PaywallSubPage create(int id, ModelHelper modelHelper){
        PaywallSubPage instance = new PaywallSubPage();
        instance.m_id = id;
        instance.store(modelHelper);
        m_paywallSubPageInstanceList.add(instance);
        return instance;
    }

    /**
     * selection, selectionArgs and orderBy go straight to the query. PaywallContent passes
     * paywall_content_id=? and a null order.
     */
    public static List<PaywallSubPage> get(String selection, String[] selectionArgs, String orderBy,ModelHelper modelHelper){
        List<PaywallSubPage> instances = new ArrayList<>();
        PaywallSubPage instance;

        Cursor cursor = modelHelper.startQuery("table_paywall_sub_page", selection, selectionArgs, orderBy);
        if(cursor.getCount() > 0){
            // Reads a row and then advances, once per row in the result. A cached id reuses its
            // object instead of taking the row's values.
            for(int i=0; i<cursor.getCount(); i++){
                int retId = cursor.getInt(cursor.getColumnIndex("id"));

                instance = getCachedInstance(retId);
                if(instance == null){
                    instance = new PaywallSubPage(cursor);
                    m_paywallSubPageInstanceList.add(instance);
                }

                instances.add(instance);
                cursor.moveToNext();
            }
        }

        // Runs whether or not rows were found, so an empty result still closes the query and
        // returns an empty list.
        modelHelper.finishQuery(cursor);

        return instances;

    }

    public void store(ModelHelper modelHelper){
        ContentValues values = new ContentValues();

        values.put("id", m_id);
        // Null strings are not put into the values, so those columns are not written on this call.
        // The integer id and content id are always included.
        if(m_background != null){
            values.put("background", m_background);
        }
        if(m_icon != null){
            values.put("icon", m_icon);
        }
        if(m_name != null){
            values.put("name", m_name);
        }
        values.put("paywall_content_id", m_contentId);
        if(m_subTitle != null){
            values.put("subtitle", m_subTitle);
        }
        if(m_title != null){
            values.put("title", m_title);
        }

        modelHelper.store("table_paywall_sub_page", values, "id=?", new String[]{String.valueOf(m_id)});
    }
}
