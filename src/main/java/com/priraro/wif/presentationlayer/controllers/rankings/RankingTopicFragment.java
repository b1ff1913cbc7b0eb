/*
 * Lists the ranking topics of one group and opens that topic's indexes when a row is tapped.
 * onCreateView reads the group id from the fragment arguments and loads the group's topics ordered
 * by display_order. It also loads the group itself to set the activity title, then builds the list
 * with this fragment as both row source and click listener. m_fetchedRankingTopics is shared by
 * the row count, the row views and the click handler, so it is filled before the list is created.
 * A tap passes the chosen topic's id on to RankingsIndexesFragment.
 */
package com.priraro.wif.presentationlayer.controllers.rankings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.datalayer.classes.RankingGroup;
import com.priraro.wif.datalayer.classes.RankingTopic;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.List;

public class RankingTopicFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener
{
	/**
	 * Argument key for the group id; RankingsGroupFragment writes it when a tile is tapped and
	 * onCreateView reads it.
	 */
	public static final String kRankingTopicFragmentArgGroupId = "groupId";
	
    /*
     * Instance variables
     */
    private List<RankingTopic> m_fetchedRankingTopics;
	/**
	 * Stays 0 when the fragment has no arguments, and Bundle.getInt also returns 0 for a missing
	 * key, so both queries then run with group id 0.
	 */
	private int m_groupId = 0;
	
    /*
     * Methods
     */
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_rankingstopic;
    }

    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }

    /**
     * Both queries sit in onCreateView, so every recreation of the view reads the topics and the
     * group again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate & setup layout
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Get args
        Bundle args = this.getArguments();
        if (args != null) m_groupId = args.getInt(RankingTopicFragment.kRankingTopicFragmentArgGroupId);
        
        // Fetch data model
        m_fetchedRankingTopics = RankingTopic.get(
                "group_id=?", new String[]{String.valueOf(m_groupId)},
                "display_order ASC",
                ((WorldInFiguresActivity) getActivity()).getModelHelper()
        );
        // Fetch the RankingGroup
        List<RankingGroup> rankingGroups = RankingGroup.get(
                "id=?", new String[]{String.valueOf(m_groupId)},
                null,
                ((WorldInFiguresActivity) getActivity()).getModelHelper()
        );
        // Set title; a tile with no stored group passes a default id that has none
        if (!rankingGroups.isEmpty()) ((WorldInFiguresActivity) getActivity()).setTitle(rankingGroups.get(0).getName());

        // Setup list
        ListView listView = ListViewService.createList(layout, R.id.fragment_rankingstopic_listview, this).getListView();
        listView.setOnItemClickListener(this);
        
        // Return layout
        return layout;
    }
    
    /*
     * IListAdapterInterface
     */
    @Override
    public int getListCount(int section) { return m_fetchedRankingTopics.size(); }
    @Override
    public View getListView(int section, int row)
    {
        // Row r is entry r of the fetched list, which the query already returned in ascending
        // display_order.
        RankingTopic rankingTopic = m_fetchedRankingTopics.get(row);
        return ListViewService.createCellWithTitle(getContext(), R.layout.listitem_rankingtopic, rankingTopic.getTitle());
    }

    /*
     * AdapterView.OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Prepare fragment
        RankingsIndexesFragment fragment = new RankingsIndexesFragment();

        // Prepare arguments
        Bundle args = new Bundle();
        // position indexes the same list getListView draws rows from, so the id passed on is that
        // of the tapped topic.
        args.putInt(RankingsIndexesFragment.kRankingIndexesFragmentArgTopicId, m_fetchedRankingTopics.get(position).getId());

        // Pass arguments and navigate
        fragment.setArguments(args);
        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), fragment, "rankings/indexes", false);
    }    
}
