/*
 * Searches six local database tables for the text the user types, shows every match in one list,
 * and opens the matching screen when a row is tapped. Each search is a map holding a table name, a
 * column, a result list, a label suffix and a subscription flag. afterTextChanged refills the
 * result lists, and the adapter sees them as one flat list in the order of m_searches. Both
 * getListView and onItemClick turn a flat row back into a search and a position through
 * getSearchIndexForRow and getResultIndexForRow. onCreateView must run first, since it builds
 * m_searches and m_listAdapter.
 */
package com.priraro.wif.presentationlayer.controllers.other;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatEditText;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.Abbreviation;
import com.priraro.wif.datalayer.classes.Article;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.Glossary;
import com.priraro.wif.datalayer.classes.RankingIndex;
import com.priraro.wif.datalayer.classes.RankingTopic;
import com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment;
import com.priraro.wif.presentationlayer.controllers.highlights.HighlightsArticleFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsIndexesFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsRankingFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesAbbreviationsFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesGlossaryDetailFragment;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;
import com.priraro.wif.servicelayer.ui.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher
{
  private AppCompatEditText m_editText;
  private GenericListAdapter m_listAdapter;
  /**
   * One map per searched table, with keys "entity", "field", "results", "title" and "subscribed".
   * The list order fixes the order of the result groups on screen.
   */
  private List<HashMap<String, Object>> m_searches;

  // The database is queried directly whenever the user edits the search text field

  @Override protected int getLayout()
  {
    return R.layout.fragment_search;
  }


  @Override protected String getTitle()
  {
    return "Search";
  }


  @Override protected boolean isHamburgerVisible()
  {
    return true;
  }

  
  @Override public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
  {
    View v = super.onCreateView(_inflater, _container, _savedInstanceState);

    v.findViewById(R.id.fragment_search_cancel_button).setOnClickListener(this);
    m_editText = v.findViewById(R.id.fragment_search_edittext);
    m_editText.addTextChangedListener(this);

    // init results
    m_searches = new ArrayList<>();
    {
      // Each block adds one search that matches on the named column and labels its rows with the
      // "title" suffix.
      HashMap<String, Object> search = new HashMap<>();
      search.put("entity", "table_country_profile");
      search.put("field", "name");
      search.put("results", new ArrayList<CountryProfile>());
      search.put("title", ": Country profile");
      search.put("subscribed", false);
      m_searches.add(search);
    }
    {
      HashMap<String, Object> search = new HashMap<>();
      search.put("entity", "table_abbreviation");
      search.put("field", "abbr");
      search.put("results", new ArrayList<Abbreviation>());
      search.put("title", ": Abbreviation");
      search.put("subscribed", false);
      m_searches.add(search);
    }
    {
      HashMap<String, Object> search = new HashMap<>();
      search.put("entity", "table_glossary");
      search.put("field", "term");
      search.put("results", new ArrayList<Glossary>());
      search.put("title", ": Glossary");
      search.put("subscribed", false);
      m_searches.add(search);
    }
    {
      HashMap<String, Object> search = new HashMap<>();
      search.put("entity", "table_ranking_topic");
      search.put("field", "title");
      search.put("results", new ArrayList<RankingTopic>());
      search.put("title", ": Ranking topic");
      search.put("subscribed", false);
      m_searches.add(search);
    }
    {
      HashMap<String, Object> search = new HashMap<>();
      search.put("entity", "table_ranking_index");
      search.put("field", "title");
      search.put("results", new ArrayList<RankingIndex>());
      search.put("title", ": Ranking index");
      search.put("subscribed", false);
      m_searches.add(search);
    }
    {
      // Article search has an empty suffix and is the only one with "subscribed" set, so only
      // subscribed users see article matches.
      HashMap<String, Object> search = new HashMap<>();
      search.put("entity", "table_article");
      search.put("field", "title");
      search.put("results", new ArrayList<Article>());
      search.put("title", "");
      search.put("subscribed", true);
      m_searches.add(search);
    }

    // init list adapter
    m_listAdapter = ListViewService.createList(v, R.id.fragment_search_listview, this);
    m_listAdapter.getListView().setOnItemClickListener(this);

    return v;
  }


  /**
   * Walks the searches in order, keeping a running offset, and returns the search whose slice
   * [offset, offset + size) holds the row. For example, with sizes 2, 0, 3, row 3 skips the first
   * slice [0,2) and the empty slice [2,2), then falls in [2,5) and returns 2. A row past the total
   * returns 0.
   */
  private int getSearchIndexForRow(int _pos)
  {
    int offset = 0;
    for (int searchIndex = 0; searchIndex < m_searches.size(); searchIndex++)
    {
      HashMap<String, Object> hashMap = m_searches.get(searchIndex);
      List results = (List) hashMap.get("results");
      if (_pos >= offset && _pos < results.size() + offset)
      {
        return searchIndex;
      }
      offset += results.size();
    }
    return 0;
  }


  /**
   * Subtracts the sizes of every search before the row's own search. With sizes 2, 0, 3, row 3
   * gives 3 - 2 - 0 = 1, which is the second glossary result.
   */
  private int getResultIndexForRow(int _pos)
  {
    int searchIndex = getSearchIndexForRow(_pos);

    int i = _pos;
    for (int n = 0; n < searchIndex; n++)
    {
      HashMap<String, Object> hashMap = m_searches.get(n);
      List results = (List) hashMap.get("results");

      i -= results.size();
    }
    return i;
  }


  /**
   * Total rows is the sum of all result sizes. It is 0 after the text is cleared, because every
   * list is then emptied.
   */
  @Override public int getListCount(int _listId)
  {
    int count = 0;
    for (HashMap<String, Object> hashMap : m_searches)
    {
      List results = (List) hashMap.get("results");
      count += results.size();
    }

    return count;
  }


  @Override public View getListView(int _listId, int _row)
  {
    // Figure out the row
    int entityIndex = getSearchIndexForRow(_row);
    int rowIndex = getResultIndexForRow(_row);
    Object o = ((List) m_searches.get(entityIndex).get("results")).get(rowIndex);
    String entity = (String) m_searches.get(entityIndex).get("entity");
    String suffix = (String)m_searches.get(entityIndex).get("title");

    // Extract a string title from the object
    String text = "";
    // Each case casts to the class that afterTextChanged stored for that entity. An entity with no
    // case keeps an empty text and shows only its suffix.
    switch (entity)
    {
      case "table_country_profile":
        text = ((CountryProfile) o).getName();
        break;
      case "table_abbreviation":
        text = ((Abbreviation) o).getAbbr();
        break;
      case "table_glossary":
        text = ((Glossary) o).getTerm();
        break;
      case "table_ranking_topic":
        text = ((RankingTopic) o).getTitle();
        break;
      case "table_ranking_index":
        text = ((RankingIndex) o).getTitle();
        break;
      case "table_article":
        text = ((Article) o).getTitle();
        break;
    }
    return ListViewService.createCellWithTitle(getContext(), R.layout.listitem_search, text + suffix);
  }


  @Override public void onClick(View _view)
  {
    switch (_view.getId())
    {
      case R.id.fragment_search_cancel_button:
        UIUtils.closeKeyboard(getActivity(), _view);
        // Clearing the text fires afterTextChanged with an empty Editable, which empties every
        // result list and refreshes the view.
        m_editText.setText("");
        break;
    }
  }


  @Override public void afterTextChanged(Editable _editable)
  {
    // Any non-empty text starts a query of every table, so each keystroke re-runs all six
    // searches.
    if (_editable.toString().length() > 0)
    {
      for (HashMap<String, Object> searchHashMap : m_searches)
      {
        String entity = (String) searchHashMap.get("entity");
        String field = (String) searchHashMap.get("field");
        // A subscribed search runs only when the user is subscribed; unsubscribed searches always
        // run.
        Boolean subscribed = (Boolean) searchHashMap.get("subscribed");
        if (!subscribed || (subscribed && UserHelper.getInstance().isUserSubscribed()))
        {
          List results = new ArrayList();
          // The typed text is wrapped in % and passed as a bound argument, so it matches anywhere
          // in the column. Any % or _ the user types still acts as a LIKE wildcard.
          Cursor cursor = ((WorldInFiguresActivity) getActivity()).getModelHelper().startQuery(entity, field + " LIKE ?", new String[]{"%" + _editable.toString() + "%"});
          // Reads getCount rows. Each constructor reads the cursor's current row, and moveToNext
          // then advances to the next one.
          for (int n = 0; n < cursor.getCount(); n++)
          {
            switch (entity)
            {
              case "table_country_profile":
                results.add(new CountryProfile(cursor));
                break;
              case "table_abbreviation":
                results.add(new Abbreviation(cursor));
                break;
              case "table_glossary":
                results.add(new Glossary(cursor));
                break;
              case "table_ranking_topic":
                // Unlike the other entities, RankingTopic also needs the model helper to build
                // itself.
                results.add(new RankingTopic(cursor, ((WorldInFiguresActivity) getActivity()).getModelHelper()));
                break;
              case "table_ranking_index":
                results.add(new RankingIndex(cursor));
                break;
              case "table_article":
                results.add(new Article(cursor));
                break;
            }
            cursor.moveToNext();
          }
          ((WorldInFiguresActivity) getActivity()).getModelHelper().finishQuery(cursor);
          // Replaces the list rather than appending to it, so the results reflect only the current
          // text.
          searchHashMap.put("results", results);
        }
        else
        {
          // Clears a subscribed search for a non-subscriber, so matches left over from an earlier
          // run are not shown.
          searchHashMap.put("results", new ArrayList<>());
        }
      }
    }
    else
    {
      for (HashMap<String, Object> searchHashMap : m_searches)
      {
        searchHashMap.put("results", new ArrayList<>());
      }
    }

    // Makes the adapter recount rows and redraw them after the lists were swapped.
    m_listAdapter.notifyDataSetChanged();
  }


  /**
   * Empty, as the watcher interface requires; all work happens in afterTextChanged.
   */
  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }


  @Override public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }


  /**
   * Hides the keyboard, resolves the tapped row to its search and result, and opens the target
   * screen for that entity with the identifier it needs in a Bundle.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    UIUtils.closeKeyboard(getActivity(), view);
    
    int entityIndex = getSearchIndexForRow(position);
    int rowIndex = getResultIndexForRow(position);
    HashMap<String, Object> hashMap = m_searches.get(entityIndex);
    Object o = ((List) hashMap.get("results")).get(rowIndex);

    String entity = (String) hashMap.get("entity");
    switch (entity)
    {
      case "table_country_profile":
        CountryHomeFragment countryHomeFragment = new CountryHomeFragment();
        Bundle countryHomeBundle = new Bundle();
        countryHomeBundle.putInt("countryId", ((CountryProfile) o).getId());
        countryHomeFragment.setArguments(countryHomeBundle);
        // The country screen receives the profile id under "countryId".
        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), countryHomeFragment, "country/home", false);
        break;
      case "table_abbreviation":
        ReferencesAbbreviationsFragment referencesAbbreviationsFragment = new ReferencesAbbreviationsFragment();
        // Abbreviations opens the full abbreviation list without arguments, so the tapped entry is
        // not passed on.
        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), referencesAbbreviationsFragment, "references/abbreviations", false);
        break;
      case "table_glossary":
        ReferencesGlossaryDetailFragment referencesGlossaryDetailFragment = new ReferencesGlossaryDetailFragment();
        Bundle referencesGlossaryDetailBundle = new Bundle();
        // Glossary detail is keyed by the term string rather than by an id.
        referencesGlossaryDetailBundle.putString("term", ((Glossary) o).getTerm());
        referencesGlossaryDetailFragment.setArguments(referencesGlossaryDetailBundle);
        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), referencesGlossaryDetailFragment, "references/glossaryDetail", false);
        break;
      case "table_ranking_topic":
        RankingsIndexesFragment rankingsIndexesFragment = new RankingsIndexesFragment();
        Bundle rankingsIndexesBundle = new Bundle();
        // A ranking topic opens its list of indexes, keyed by "topicId".
        rankingsIndexesBundle.putInt("topicId", ((RankingTopic) o).getId());
        rankingsIndexesFragment.setArguments(rankingsIndexesBundle);
        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), rankingsIndexesFragment, "rankings/indexes", false);
        break;
      case "table_ranking_index":
        RankingsRankingFragment rankingsRankingFragment = new RankingsRankingFragment();
        Bundle rankingsRankingBundle = new Bundle();
        // A ranking index opens its ranking screen, keyed by "rankingIndexId".
        rankingsRankingBundle.putInt("rankingIndexId", ((RankingIndex) o).getId());
        rankingsRankingFragment.setArguments(rankingsRankingBundle);
        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), rankingsRankingFragment, "rankings/ranking", false);
        break;
      case "table_article":
        HighlightsArticleFragment highlightsArticleFragment = new HighlightsArticleFragment();
        Bundle highlightsArticleBundle = new Bundle();
        // Only subscribed users can reach this case, because article results stay empty for
        // everyone else.
        highlightsArticleBundle.putInt("articleId", ((Article) o).getId());
        highlightsArticleFragment.setArguments(highlightsArticleBundle);
        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), highlightsArticleFragment, "highlights/article", false);
        break;
    }
  }
}
