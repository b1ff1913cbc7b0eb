/*
 * Represents one row of table_paywall_content, keyed by id, together with its lazily loaded list
 * of PaywallSubPage children. Instances are cached in a static list, so get returns a shared
 * object per id. get returns null when no row exists rather than creating one; create is the
 * explicit way to add a row. Boolean display flags are held as booleans in memory and as 0/1
 * integers in the table. store writes this row and then calls store on each sub page currently
 * held.
 */
package com.priraro.wif.datalayer.classes;

import android.content.ContentValues;
import android.database.Cursor;

import com.priraro.wif.datalayer.model.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class PaywallContent {
    /**
     * Every PaywallContent built by create or get lives here until emptyCache replaces the list.
     */
    private static ArrayList<PaywallContent> m_paywallContentInstanceList = new ArrayList<>();

    /**
     * Only this class's cache is reset. Cached PaywallSubPage objects stay in their own list.
     */
    public static void emptyCache(){
        m_paywallContentInstanceList = new ArrayList<>();
    }

    /**
     * Returns the first cached object whose id matches, or null when none does.
     */
    private static PaywallContent getCachedInstance(int id){
        for(int i=0; i<m_paywallContentInstanceList.size(); i++){
            if(m_paywallContentInstanceList.get(i).m_id == id){
                return m_paywallContentInstanceList.get(i);
            }
        }
        return null;
    }

    private int m_id;
    /**
     * Read from and written to the index_ column.
     */
    private int m_index;

    private String m_name;
    private boolean m_showCreateAccount;
    private boolean m_showLogin;
    private boolean m_showNoThanks;
    private boolean m_showGetPremium;
    private boolean m_showUpgradeToPremium;
    private boolean m_showConfirm;
    private String m_subTitle;
    private String m_title;
    private String m_detailText;
    private String m_trialTitle;
    private String m_buttonText;

    public void setIndex(int index){
        m_index = index;
    }

    public void setName(String name){
        m_name = name;
    }

    /**
     * The Boolean parameter is unboxed on assignment, so passing null throws NullPointerException.
     * The other show setters behave the same way.
     */
    public void setShowCreateAccount(Boolean show){
        m_showCreateAccount = show;
    }

    public boolean getShowCreateAccount(){
        return m_showCreateAccount;
    }

    public void setShowLogin(Boolean show){
        m_showLogin = show;
    }

    public boolean getShowLogin(){
        return m_showLogin;
    }

    public void setShowNoThanks(Boolean show){
        m_showNoThanks = show;
    }

    public boolean getShowNoThanks(){
        return m_showNoThanks;
    }

    public void setShowGetPremium(Boolean show){
        m_showGetPremium = show;
    }

    public boolean getShowGetPremium(){
        return m_showGetPremium;
    }

    public void setShowUpgradeToPremium(Boolean show){
        m_showUpgradeToPremium = show;
    }

    public boolean getShowUpgradeToPremium(){
        return m_showUpgradeToPremium;
    }

    public void setShowConfirm(Boolean show){
        m_showConfirm = show;
    }

    public boolean getShowConfirm(){
        return m_showConfirm;
    }

    public void setSubTitle(String subtitle){
        m_subTitle = subtitle;
    }

    public String getSubTitle(){
        return m_subTitle;
    }

    public void setTitle(String title){
        m_title = title;
    }

    public String getTitle(){
        return m_title;
    }

    public void setDetailText(String paragraph){
        m_detailText = paragraph;
    }

    public String getDetailText(){
        return m_detailText;
    }

    public void setTrialTitle(String text){
        m_trialTitle = text;
    }

    public String getTrialTitle(){
        return m_trialTitle;
    }

    public void setButtonText(String text){
        m_buttonText = text;
    }

    public String getButtonText(){
        return m_buttonText;
    }

    /**
     * Once true, getSubPages stops querying and returns m_subPages as it stands.
     */
    private boolean m_subPagesLoaded = false;

    private List<PaywallSubPage> m_subPages = new ArrayList<>();

    private PaywallContent(){

    }

    /**
     * Any non-zero integer in a show_ column reads as true. Only the cursor's current row is used,
     * so it must already be positioned there.
     */
    private PaywallContent(Cursor cursor){
        m_id = cursor.getInt(cursor.getColumnIndex("id"));
        m_index = cursor.getInt(cursor.getColumnIndex("index_"));
        m_name = cursor.getString(cursor.getColumnIndex("name"));
        m_showCreateAccount = (cursor.getInt(cursor.getColumnIndex("show_create_account")) != 0);
        m_showLogin = (cursor.getInt(cursor.getColumnIndex("show_login")) != 0);
        m_showNoThanks = (cursor.getInt(cursor.getColumnIndex("show_no_thanks")) != 0);
        m_showGetPremium = (cursor.getInt(cursor.getColumnIndex("show_get_premium")) != 0);
        m_showUpgradeToPremium = (cursor.getInt(cursor.getColumnIndex("show_upgrade_to_premium")) !=0);
        m_showConfirm = (cursor.getInt(cursor.getColumnIndex("show_confirm")) != 0);
        m_subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
        m_title = cursor.getString(cursor.getColumnIndex("title"));
        m_detailText = cursor.getString(cursor.getColumnIndex("detail_text"));
        m_trialTitle = cursor.getString(cursor.getColumnIndex("trial_title"));
        // Button text maps to "sub_button_text".
        m_buttonText = cursor.getString(cursor.getColumnIndex("sub_button_text"));
    }

    /**
     * Marks the list as loaded, so a later getSubPages returns only the pages added this way and
     * does not query the table. It does not set the page's paywall_content_id; the caller must do
     * that through setPaywallContentId.
     */
    public void addSubPage(PaywallSubPage paywallSubPage){
        m_subPages.add(paywallSubPage);
        m_subPagesLoaded = true;
    }

    /**
     * The first call loads the pages whose paywall_content_id equals m_id, with no sort order, and
     * later calls return that same list. For content id 3, the selection is paywall_content_id=?
     * with argument "3".
     */
    public List<PaywallSubPage> getSubPages(ModelHelper modelHelper){
        if(!m_subPagesLoaded){
            m_subPages = PaywallSubPage.get("paywall_content_id=?", new String[]{String.valueOf(m_id)}, null, modelHelper);
            m_subPagesLoaded = true;
        }

        return m_subPages;
    }

    /**
     * Stores a row with every flag 0 and no text columns, then caches it. The sub-page list starts
     * empty, so the cascading store writes no sub pages.
     */
    public static PaywallContent create(int id, ModelHelper modelHelper){
        PaywallContent instance = new PaywallContent();
        instance.m_id = id;
        instance.store(modelHelper);

        m_paywallContentInstanceList.add(instance);
        return instance;
    }

    /**
     * A cache miss with no matching row returns null. Callers must check for it, and use create to
     * add missing content.
     */
    public static PaywallContent get(int id, ModelHelper modelHelper){
        PaywallContent instance = getCachedInstance(id);

        if(instance != null){
            return instance;
        } else {
            Cursor cursor = modelHelper.startQuery("table_paywall_content", "id=?", new String[]{String.valueOf(id)});
            if(cursor.getCount() > 0){
                instance = new PaywallContent(cursor);
                m_paywallContentInstanceList.add(instance);
            }

            modelHelper.finishQuery(cursor);
        }

        return instance;

    }

    public void store(ModelHelper modelHelper){
        ContentValues values = new ContentValues();

        values.put("id", m_id);
        // The trailing underscore matches the column name that the cursor constructor reads.
        values.put("index_", m_index);
        if(m_name != null){
            values.put("name", m_name);
        }
        // Booleans become 1 or 0 so they read back through the != 0 checks in the cursor
        // constructor.
        values.put("show_create_account", (m_showCreateAccount) ? 1 : 0);
        values.put("show_login", (m_showLogin) ? 1 : 0);
        values.put("show_no_thanks", (m_showNoThanks) ? 1 : 0);
        values.put("show_get_premium", (m_showGetPremium) ? 1 : 0);
        values.put("show_upgrade_to_premium", (m_showUpgradeToPremium) ? 1 : 0);
        values.put("show_confirm", (m_showConfirm) ? 1 : 0);
        // Null text fields are left out of the values, so those columns are not written on this
        // call.
        if(m_subTitle != null){
            values.put("subtitle", m_subTitle);
        }
        if(m_title != null){
            values.put("title", m_title);
        }
        if(m_detailText != null){
            values.put("detail_text", m_detailText);
        }
        if(m_trialTitle != null){
            values.put("trial_title", m_trialTitle);
        }
        if(m_buttonText != null){
            values.put("sub_button_text", m_buttonText);
        }

        modelHelper.store("table_paywall_content", values, "id=?", new String[]{String.valueOf(m_id)});

        // Writes only the sub pages held in memory. If getSubPages was never called and no page
        // was added, the list is empty and no sub page is stored.
        for(PaywallSubPage subPage : m_subPages){
            subPage.store(modelHelper);
        }
    }
}
