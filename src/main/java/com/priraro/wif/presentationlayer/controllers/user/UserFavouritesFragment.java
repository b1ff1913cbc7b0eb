/*
 * Lists the user's stored favourites in one list of up to four sections (rankings, countries,
 * comparisons, other), lets a tap open the favourite's screen, and deletes one through its row
 * button. readFavourites fills three parallel tables, indexed by section and then item, with the
 * favourite, a linked data object and a display title. getListCount, getSection and getRow turn a
 * flat list position into a section and item by giving every non-empty section one extra header
 * row in front of its items. The delete button's tag carries the section and item, and after the
 * delete completes the tables are rebuilt and the adapter notified.
 */
package com.priraro.wif.presentationlayer.controllers.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.IUserCallback;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.Article;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.CountryProfileDPLabel;
import com.priraro.wif.datalayer.classes.CountryProfileFilterCountry;
import com.priraro.wif.datalayer.classes.RankingIndex;
import com.priraro.wif.datalayer.classes.UserFavourite;
import com.priraro.wif.datalayer.model.other.DataPoint;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonMultipointFragment;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonSinglepointFragment;
import com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment;
import com.priraro.wif.presentationlayer.controllers.highlights.HighlightsArticleFragment;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.BusyFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsRankingFragment;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.List;

public class UserFavouritesFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Holds the overlay shown while a delete is in progress, so the completion task can hide it.
     */
    private BusyFragment m_busyFragment;
    /**
     * Kept so getListCount can mark header rows disabled and so a delete can refresh the list.
     */
    private GenericListAdapter m_listAdapter;

    // Here we create some look-up tables to store each of the favourites (by type) indexed by row in the list-view.

    private final int kUserFavouritesFragmentTagScale = 10000;
    /**
     * Display titles per section; the size of each inner list decides the row layout used by
     * getSection and getRow.
     */
    private List<List<String>> m_favTitles;
    /**
     * The stored favourites per section; index [section][item] lines up with m_favTitles and
     * m_data.
     */
    private List<List<UserFavourite>> m_favourites;
    private List<List<Object>> m_data; // This holds the data objects linked to each favourite, by type and row.
    /**
     * Header text per section, indexed by the same section number as the tables.
     */
    private final String[] m_sectionTitles = { "Rankings", "Countries", "Comparisons", "Other" };

    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Read in the data for the favourites list.

        readFavourites();

        // Lets create our list.

        m_listAdapter = ListViewService.createList(view, R.id.fragment_userfavourites_listview, this);
        ListView listView = m_listAdapter.getListView();
        listView.setOnItemClickListener(this);

        return view;
    }

    /**
     * Replaces all three tables on each call, so it serves both the first load and the refresh
     * after a delete; each handled type adds exactly one entry to each table, which keeps the
     * indices aligned.
     */
    private void readFavourites()
    {
        m_favTitles = new ArrayList<>();
        m_favTitles.add(new ArrayList<String>());
        m_favTitles.add(new ArrayList<String>());
        m_favTitles.add(new ArrayList<String>());
        m_favTitles.add(new ArrayList<String>());

        m_favourites = new ArrayList<>();
        m_favourites.add(new ArrayList<UserFavourite>());
        m_favourites.add(new ArrayList<UserFavourite>());
        m_favourites.add(new ArrayList<UserFavourite>());
        m_favourites.add(new ArrayList<UserFavourite>());

        m_data = new ArrayList<>();
        m_data.add(new ArrayList<>());
        m_data.add(new ArrayList<>());
        m_data.add(new ArrayList<>());
        m_data.add(new ArrayList<>());

        // Null selection, arguments and order fetch every stored favourite; any type other than 1
        // to 4 falls through the switch and is left out of all tables.
        List<UserFavourite> favourites = UserFavourite.get(null, null, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());

        for (UserFavourite fav : favourites)
        {
            switch(fav.getType())
            {
                case 1: // ranking
                    {
                        m_favourites.get(0).add(fav);

                        // Lets get this Ranking Index data object.

                        List<RankingIndex> dataObjects = RankingIndex.get("id=?", new String[] { String.valueOf(fav.getIndexId()) }, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());
                        // A ranking no longer stored keeps a null, and the empty title below.
                        m_data.get(0).add(dataObjects.size() > 0 ? dataObjects.get(0) : null);

                        m_favTitles.get(0).add(dataObjects.size() > 0 ? dataObjects.get(0).getTitle() : "");
                    }
                    break;

                case 2: // country
                    {
                        m_favourites.get(1).add(fav);

                        // Lets get the country data object.

                        List<CountryProfileFilterCountry> dataObjects = CountryProfileFilterCountry.get("code=?", new String[] { fav.getCountryProfileCode() }, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());
                        // For countries the table holds the country profile id itself, which
                        // onItemClick passes on as the "countryId" argument.
                        m_data.get(1).add(fav.getCountryProfileId());

                        m_favTitles.get(1).add(dataObjects.size() > 0 ? dataObjects.get(0).getName() : "");
                    }
                    break;

                case 3: // comparison
                    {
                        m_favourites.get(2).add(fav);

                        // Data points and countries are comma separated keys, looked up one by one
                        // and joined with "/" for the title.
                        String dps = fav.getDataPoints();
                        String title = "";

                        if(dps != null)
                        {
                            String[] individualDps = dps.split(","); //comma seperated
                            for (String individualDp : individualDps)
                            {
                                List<CountryProfileDPLabel> labels =  CountryProfileDPLabel.get("key=?", new String[]{individualDp}, null, ((WorldInFiguresActivity) getActivity()).getModelHelper());
                                // A key with no label adds an empty piece, so labels "A" and "B"
                                // with the second missing give "A/".
                                title += (title.length() > 0 ? "/" : "") + (labels.size() > 0 ? labels.get(0).getValue() : "");
                            }
                        }

                        // Only countries found in the store are collected; this list becomes the
                        // comparison's data object.
                        List<CountryProfileFilterCountry> countries = new ArrayList<>();
                        String countryProfileIds = fav.getCountryProfileIds();
                        String countryNames = "";

                        if(countryProfileIds != null)
                        {
                            String[] countryIds = countryProfileIds.split(","); //comma sepearted
                            for (String countryId : countryIds)
                            {
                                List<CountryProfileFilterCountry> filterCountries = CountryProfileFilterCountry.get("country_id=?", new String[]{countryId}, null, ((WorldInFiguresActivity) getActivity()).getModelHelper());
                                // An id with no matching row adds no country and an empty name.
                                if (filterCountries.size() > 0) countries.add(filterCountries.get(0));
                                countryNames += (countryNames.length() > 0 ? "/" : "") + (filterCountries.size() > 0 ? filterCountries.get(0).getName() : "");
                            }
                        }

                        m_data.get(2).add(countries);
                        // For example labels "A/B" and countries "X/Y" give the title "A/B - X/Y";
                        // with nothing found it is just " - ".
                        m_favTitles.get(2).add(title + " - " + countryNames);
                    }
                    break;

                case 4: // other (highlights)
                    {
                        m_favourites.get(3).add(fav);

                        // Lets get this article data object.

                        List<Article> dataObjects = Article.get("id=?", new String[] { String.valueOf(fav.getArticleId()) }, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());
                        m_data.get(3).add(dataObjects.size() > 0 ? dataObjects.get(0) : null);

                        m_favTitles.get(3).add(dataObjects.size() > 0 ? dataObjects.get(0).getTitle() : "");
                    }
                    break;

            } // switch

        } // for

    } // readFavourites

    /**
     * Walks the sections, skipping empty ones, and subtracts each non-empty section's size plus
     * one until the row falls inside one. With sizes 2, 0, 3, 1 row 5 becomes 2 after section 0
     * and falls inside section 2, which spans 4 rows. A row beyond every section leaves section at
     * 0.
     */
    private int getSection(int _row)
    {
        int section = 0;

        for(int i = 0; i < m_favTitles.size(); i++)
        {
            int size = m_favTitles.get(i).size();

            if(size > 0)
            {
                size++; // need one extra row, for the section heading.

                if((_row >= 0) && (_row < size))
                {
                    section = i;
                    break;
                }
                else
                {
                    _row -= size; // go to next section, the row must be out of range in this one.
                }
            }

        } // for

        return section;

    } // getSection

    /**
     * Subtracts the rows of all earlier sections, counting a header only for non-empty ones, so 0
     * is the header and n is item n-1; with sizes 2, 0, 3, 1 row 5 in section 2 gives 2, the
     * second comparison.
     */
    private int getRow(int _section, int _row)
    {
        int row = _row;

        for(int i = 0; i < _section; i++)
        {
            int size = m_favTitles.get(i).size();

            if(size > 0)
                size++;

            row -= size;
        }

        return row;
    }

    /**
     * Total rows are the favourites plus one header per non-empty section, so sizes 2, 0, 3, 1
     * give 6 + 3 = 9.
     */
    @Override public int getListCount(int _listIndex)
    {
        int count = 0;
        count += m_favourites.get(0).size();
        count += m_favourites.get(1).size();
        count += m_favourites.get(2).size();
        count += m_favourites.get(3).size();

        // The adapter field stays null until createList returns, so a count asked for before then
        // skips the disabled-row setup.
        if(m_listAdapter != null)
        {
            m_listAdapter.clearDisabledRows();

            // Disabled rows are recomputed on every count, so after a delete the header positions
            // follow the new sizes.
            for (int section = 0; section < 4; section++)
                if (m_favourites.get(section).size() > 0)
                {
                    int row = 0;

                    // Header position of this section is the sum of earlier sections' items plus
                    // their headers; with sizes 2, 0, 3, 1 the headers fall at 0, 3 and 7.
                    for (int i = 0; i < section; i++)
                    {
                        row += m_favourites.get(i).size();

                        if (m_favourites.get(i).size() > 0)
                            row++;
                    }

                    m_listAdapter.addDisabledRow(row);
                }
        } // if

        if(m_favourites.get(0).size() > 0) count++;
        if(m_favourites.get(1).size() > 0) count++;
        if(m_favourites.get(2).size() > 0) count++;
        if(m_favourites.get(3).size() > 0) count++;

        return count;
    }

    /**
     * The flat row is split into section and local row, where local 0 is the header and the rest
     * index the section's titles shifted by one.
     */
    @Override public View getListView(int _listIndex, int _row)
    {
        View rv = null;

        int section = getSection(_row);
        _row = getRow(section, _row);

        if(0 == _row)
        {
            rv = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_userfavourites_section_header, m_sectionTitles[section]);
        }
        else
        {
            rv = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_userfavourites_favourite, m_favTitles.get(section).get(_row - 1));

            ImageButton deleteButton = rv.findViewById(R.id.listitem_button_imagebutton);
            // Not focusable, so the row itself can still take item clicks while the button handles
            // its own taps.
            deleteButton.setFocusable(false);
            // Packs section and item into one integer, section times 10000 plus item, so section 2
            // item 3 becomes 20003; onClick splits it back with division and remainder, which
            // recovers the pair only while an item index stays below 10000.
            deleteButton.setTag(section * kUserFavouritesFragmentTagScale + (_row - 1));
            deleteButton.setOnClickListener(this);
        }

        return rv;
    }

    @Override public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
    {
        // Uses the same position mapping as getListView, so the tapped position gives the same
        // section and item the cell was built from.
        int section = getSection(_position);
        int row = getRow(section, _position);

        if(0 == row)
            return; // just a header.

        // Turns the local row into an index into the section's tables, since local row 0 is the
        // header.
        row--;

        // A ranking or article that is no longer stored has nothing to open.
        if (null == m_data.get(section).get(row))
            return;

        UserFavourite favourite = m_favourites.get(section).get(row);

        // The stored type, not the section, picks the target screen; readFavourites files type 1
        // to 4 into sections 0 to 3.
        switch(favourite.getType())
        {
            case 1: // ranking
                {
                    // Lets navigate to this favourite.

                    RankingsRankingFragment fragment = new RankingsRankingFragment();
                    Bundle args = new Bundle();
                    args.putInt("rankingIndexId", ((RankingIndex)m_data.get(section).get(row)).getId());
                    fragment.setArguments(args);

                    Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), fragment, "rankings/ranking", false);
                }
                break;

            case 2: // country
                {
                    // Lets navigate to this favourite.

                    CountryHomeFragment fragment = new CountryHomeFragment();
                    Bundle args = new Bundle();
                    // The unboxed country profile id stored by readFavourites is the only argument
                    // the country screen gets.
                    args.putInt("countryId", (Integer) m_data.get(section).get(row));
                    fragment.setArguments(args);

                    Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), fragment, "country/home", false);
                }
                break;

            case 3: // comparison
                {
                    // Lets navigate to this favourite.

                    List<CountryProfile> worldProfiles = CountryProfile.get("id=?", new String[]{String.valueOf(192)}, null, ((WorldInFiguresActivity) getActivity()).getModelHelper());
                    // Each data point key is resolved against the profile with id 192, and the
                    // first row returned is used for all of them.
                    List<DataPoint> dps = new ArrayList<>();

                    String data = favourite.getDataPoints();
                    if(data != null)
                    {
                        String[] dpIds = data.split(",");
                        for (String dpId : dpIds)
                        {
                            DataPoint dp = new DataPoint(worldProfiles.get(0), dpId, ((WorldInFiguresActivity) getActivity()).getModelHelper());
                            dps.add(dp);
                        }
                    }

                    // Two or more data points open the multipoint comparison; one or none open the
                    // single point screen.
                    if(dps.size() > 1)
                    {
                        ComparisonMultipointFragment fragment = new ComparisonMultipointFragment();
                        Bundle args = new Bundle();

                        // Lets add the data-points we need.

                        int i = 0;
                        // Arguments are numbered from 0, as in "dpcountryid0" and "dpcode0", in
                        // the order the keys appear in the stored string.
                        for(DataPoint dp : dps)
                        {
                            args.putInt("dpcountryid" + i, dp.getCountryId());
                            args.putString("dpcode" + i, dp.getCode());
                            i++;
                        }

                        // Lets add the favourite countries we need.

                        i = 0;
                        // The data object for a comparison is the list of found countries built in
                        // readFavourites; each is passed as "countrycountryid" plus its position.
                        ArrayList<CountryProfileFilterCountry> countries = (ArrayList<CountryProfileFilterCountry>) m_data.get(section).get(row);

                        for (CountryProfileFilterCountry country : countries)
                        {
                            args.putInt("countrycountryid" + i, country.getId());
                            i++;
                        }

                        fragment.setArguments(args);

                        Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), fragment, "comparison/multipoint", false);
                    }
                    else
                    {
                        ComparisonSinglepointFragment fragment = new ComparisonSinglepointFragment();
                        Bundle args = new Bundle();

                        // Lets add the data-points we need.

                        int i = 0;
                        for(DataPoint dp : dps)
                        {
                            args.putInt("dpcountryid" + i, dp.getCountryId());
                            args.putString("dpcode" + i, dp.getCode());
                            i++;
                        }

                        // Lets add the favourite countries we need.

                        i = 0;
                        ArrayList<CountryProfileFilterCountry> countries = (ArrayList<CountryProfileFilterCountry>) m_data.get(section).get(row);

                        for (CountryProfileFilterCountry country : countries)
                        {
                            args.putInt("countrycountryid" + i, country.getId());
                            i++;
                        }

                        fragment.setArguments(args);

                        Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), fragment, "comparison/singlepoint", false);
                    }
                }
                break;

            case 4: // other (highlights)
                {
                    // Lets navigate to this favourite.

                    HighlightsArticleFragment fragment = new HighlightsArticleFragment();
                    Bundle args = new Bundle();
                    // The null check above means the article was found when the favourites were
                    // read.
                    args.putInt("articleId", ((Article)m_data.get(section).get(row)).getId());
                    fragment.setArguments(args);

                    Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), fragment, "highlights/article", false);
                }
                break;

        } // switch

    } // onItemClick

    @Override public void onClick(View _view)
    {
        if(_view.getId() == R.id.listitem_button_imagebutton)
        {
            // Decodes the tag set in getListView, so 20003 gives section 2 and item 3.
            int indices = (int)_view.getTag();
            int section = indices / kUserFavouritesFragmentTagScale;
            int row = indices % kUserFavouritesFragmentTagScale;

            // Read before the tables are rebuilt, since readFavourites replaces them after the
            // delete.
            final UserFavourite favourite = m_favourites.get(section).get(row);

            m_busyFragment = BusyFragment.showBusy((WorldInFiguresActivity)getActivity());

            // The server delete works by the favourite's id; the result flag is not used, because
            // the completion task reloads from the store either way.
            UserHelper.getInstance().deleteFavourite(favourite.getId(), new IUserCallback()
            {
                @Override public void completionHandler(boolean success)
                {
                    WorldInFiguresActivity.postTaskToMainThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            m_busyFragment.hideBusy();

                            // The tables and list are refreshed whether or not the delete
                            // succeeded, so the list always matches the stored favourites; once
                            // the user has left, getActivity() is null and the next view reads them.
                            if (null != getActivity())
                            {
                                readFavourites();
                                m_listAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });

        } // if

    } // onClick

    /**
     * Layout holding the list view looked up in onCreateView.
     */
    @Override protected int getLayout()
    {
        return R.layout.fragment_userfavourites;
    }

    @Override protected boolean isBackButtonVisible()
    {
        return true;
    }

    @Override protected String getTitle()
    {
        return "Favourites";
    }

} // UserFavouritesFragment
