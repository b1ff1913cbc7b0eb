/*
 * Builds a fixed References menu as a list of string maps and lets the list adapter read it back
 * through getListCount and getListView. The keys in each map decide what a row does: "segue" plus
 * "navName" opens another fragment by class name, "action" starts the rate or tell-a-friend
 * intents, "unselectable" marks a separator row, and "icon" picks a mipmap image. onCreateView
 * must fill the items, create the adapter and load the email body before any click arrives,
 * because onItemClick reads all three.
 */
package com.priraro.wif.presentationlayer.controllers.references;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.datalayer.classes.Core;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReferencesMenuFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener
{
    /**
     * The list order is the row order, so a row position from the list view indexes this list
     * directly.
     */
    private List<HashMap<String, String>> m_menuItems; //!< Items in the menu
    /**
     * Stays null until onCreateView creates the list, and getListCount skips the disabled-row
     * setup while it is null.
     */
    private GenericListAdapter m_listAdapter = null; //!< Adapter for the generic list, by default is empty
    /**
     * Loaded from the Core row keyed "emailTellFriendWif" and sent as the text of the
     * tell-a-friend intent.
     */
    private String m_emailBody; //!< Body of the email which recommends application to a friend



    /*!
     * @brief Preprocessing of the UI elements when fragment will be created to put UI engine and controller
     * together
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup which will keep fragment
     * @param savedInstanceState Bundle with remembered state
     *
     * @return Object of the type View which keeps UI fragment
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view;
        HashMap<String, String> item;

        view = super.onCreateView(inflater, container, savedInstanceState);

        // A new list is built on each view creation, so recreating the view does not append
        // duplicate rows.
        m_menuItems = new ArrayList<>();

        item = new HashMap<>();
        item.put("title", "Sources");
        item.put("icon", "linkChain");
        // The value must be the fully qualified name of a BaseFragment subclass with a public
        // no-argument constructor, because onItemClick creates it by reflection and ignores any
        // failure.
        item.put("segue", "com.priraro.wif.presentationlayer.controllers.references.ReferencesSourcesFragment");
        item.put("navName", "references/sources");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Abbreviations");
        item.put("icon", "abIcon");
        item.put("segue", "com.priraro.wif.presentationlayer.controllers.references.ReferencesAbbreviationsFragment");
        item.put("navName", "references/abbreviations");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Glossary");
        item.put("icon", "bookIconDark");
        item.put("segue", "com.priraro.wif.presentationlayer.controllers.references.ReferencesGlossaryFragment");
        item.put("navName", "references/glossary");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Notes");
        item.put("icon", "notepad");
        item.put("segue", "com.priraro.wif.presentationlayer.controllers.references.ReferencesNotesFragment");
        item.put("navName", "references/notes");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Credits, legal & contact");
        item.put("icon", "lightBulb");
        item.put("segue", "com.priraro.wif.presentationlayer.controllers.references.ReferencesCreditsFragment");
        item.put("navName", "references/credits");
        m_menuItems.add(item);

        // Empty separator row which cannot be selected
        item = new HashMap<>();
        item.put("title", "");
        // Only the presence of this key matters; getListCount turns it into a disabled row, and
        // the row has no segue or action, so a click on it does nothing.
        item.put("unselectable", "");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Rate app");
        item.put("icon", "star");
        item.put("action", "rate");
        m_menuItems.add(item);

        item = new HashMap<>();
        item.put("title", "Tell a friend");
        item.put("icon", "peopleIcon");
        item.put("action", "tellFriend");
        m_menuItems.add(item);

        // Created after all items are added, since the adapter's callbacks read m_menuItems.
        m_listAdapter = ListViewService.createList(view, R.id.fragment_referencesmenu_listview, this);
        m_listAdapter.getListView().setOnItemClickListener(this);

        List<Core> list = Core.get("key=?", new String[]{ "emailTellFriendWif" }, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());
        // Throws if the Core table has no row with this key, because get(0) runs on an empty list.
        Core content = list.get(0);
        m_emailBody = content.getValue();

        return view;
    }

    /*!
     * @see IListAdapterInterface
     */
    @Override
    public int getListCount(int section)
    {
        // Disabled rows are cleared and rebuilt on each count, so they always match the current
        // items; with the separator at index 5, only row 5 is disabled.
        if (m_listAdapter != null)
        {
            m_listAdapter.clearDisabledRows();
            for (int i = 0; i < m_menuItems.size(); i++)
            {
                if (m_menuItems.get(i).containsKey("unselectable"))
                {
                    m_listAdapter.addDisabledRow(i);
                }
            }
        }
        return m_menuItems.size();
    }

    /*!
     * @see IListAdapterInterface
     */
    @Override
    public View getListView(int section, int row)
    {
        HashMap<String, String> item;
        View cell;
        int icon;

        item = m_menuItems.get(row);

        // Zero means no image; getIdentifier also returns zero when no mipmap has that name.
        icon = 0;
        if (item.containsKey("icon"))
        {
            // Lower-cased because Android resource names are lower case, so "linkChain" is looked
            // up as "linkchain".
            String imageName = item.get("icon").toLowerCase();
            icon = getContext().getResources().getIdentifier(imageName, "mipmap", getContext().getPackageName());
        }

        cell = ListViewService.createCellWithTitleAndImage(getContext(), R.layout.listitem_references, item.get("title"), icon);

        return cell;
    }

    /*!
     * @see AdapterView.OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        HashMap<String, String> item;
        String action;
        BaseFragment fragment;

        item = m_menuItems.get(position);

        // "segue" is checked before "action", so a row holding both would only navigate.
        if (item.containsKey("segue"))
        {
            try
            {
                // Any failure here, such as a wrong class name or a missing constructor, is caught
                // and the click does nothing.
                fragment = (BaseFragment)Class.forName(item.get("segue")).getConstructor().newInstance();
                Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), fragment, item.get("navName"), false);
            }
            catch (Exception e){}
        }
        else if (item.containsKey("action"))
        {
            action = item.get("action");

            // compareTo returns zero only for equal strings; "tellFriend" is the literal, so this
            // check never throws, although a null action would.
            if ("tellFriend".compareTo(action) == 0)
            {
                WIFAnalytics.getInstance().addEvent("Sharing", "Tell a friend", "References");

                Intent emailIntent;

                emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "World in Figures");

                emailIntent.putExtra(Intent.EXTRA_TEXT, m_emailBody);

                // The chooser below lets the user pick any app that accepts an ACTION_SEND of this
                // type.
                emailIntent.setType("text/html");

                startActivity(Intent.createChooser(emailIntent, "Send mail"));
            }
            else if ("rate".compareTo(action) == 0)
            {
                // Open the store app, falling back to the store web page
                Activity activity;
                String packageName;
                Intent intent;

                activity = getActivity();
                packageName = activity.getPackageName();
                try
                {
                    // The market scheme opens the store app; if no activity can handle it,
                    // startActivity throws ActivityNotFoundException and the catch opens the store
                    // web page for the same package id instead.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                }
                catch (ActivityNotFoundException anfe)
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                }
            }
        }
    }

    /*!
     * @brief Returns layout resource id for UI fragment
     *
     * @return Id of resource
     */
    @Override
    protected int getLayout()
    {
        // Layout inflated by BaseFragment.onCreateView, and it must contain
        // fragment_referencesmenu_listview for createList.
        return R.layout.fragment_referencesmenu;
    }

    /*!
     * @brief Returns title of the fragment which will be displayed in the toolbar
     *
     * @return Title of the fragment
     */
    @Nullable
    @Override
    protected String getTitle()
    {
        // Shown in the toolbar as the screen title.
        return "References";
    }

    /*!
     * @brief Fragment keeps hamburger menu button
     *
     * @return Auxiliary value
     */
    protected boolean isHamburgerVisible()
    {
        // This menu is reached from the top level, so it shows the hamburger button rather than a
        // back button.
        return true;
    }
}
