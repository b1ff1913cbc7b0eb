/*
 * Lists the ranking indexes of one topic in display order and opens the ranking of the tapped
 * index. onCreateView reads the topic id from the arguments and loads that topic to set the
 * activity title. It then copies the topic's related indexes into m_rankingIndexList and sorts
 * them. That one list backs the row count, the row views and the click handler, so rows and taps
 * line up by position. A tap passes the chosen index's id on to RankingsRankingFragment.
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
import com.priraro.wif.datalayer.classes.RankingIndex;
import com.priraro.wif.datalayer.classes.RankingTopic;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The topic id arrives under kRankingIndexesFragmentArgTopicId, which RankingTopicFragment fills
 * from the tapped topic's id.
 */
public class RankingsIndexesFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener
{
    /*
     * Constants
     */
    public static final String kRankingIndexesFragmentArgTopicId = "topicId";

    /*
     * Instance variables
     */
    private List<RankingIndex> m_rankingIndexList;
    /**
     * Left at 0 when there are no arguments or the key is missing, because Bundle.getInt returns 0
     * then.
     */
    private int m_topicId;
    
    /*
     * Methods
     */
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_rankingsindexes;
    }

    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate & setup layout
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        
        // Get args
        Bundle args = this.getArguments();
        // The topic query below must return at least one row: get(0) on an empty result throws, so
        // an id with no stored topic stops view creation here.
        if (args != null) m_topicId = args.getInt(RankingsIndexesFragment.kRankingIndexesFragmentArgTopicId);
        
        // Fetch related RankingTopic
        RankingTopic rankingTopic = RankingTopic.get(
                "id=?", new String[]{String.valueOf(m_topicId)},
                null,
                ((WorldInFiguresActivity) getActivity()).getModelHelper()
        ).get(0);
        // Set title
        ((WorldInFiguresActivity) getActivity()).setTitle(rankingTopic.getTitle());
        
        // Prepare relationship data (sorted copy)
        m_rankingIndexList = new ArrayList<>(rankingTopic.getRankingIndexes());
        // Collections.sort is stable, so indexes with equal display order keep the order the
        // relationship returned them in.
        Collections.sort(
                m_rankingIndexList,
                new Comparator<RankingIndex>()
                {
                    @Override
                    public int compare(RankingIndex rankingIndex1, RankingIndex rankingIndex2)
                    {
                        // Sorts ascending: for display orders 7 and 3 this returns 4, so the index
                        // with order 3 comes first.
                        return rankingIndex1.getDisplayOrder() - rankingIndex2.getDisplayOrder();
                    }
                }
        );
        
        // Setup list
        ListView listView = ListViewService.createList(layout, R.id.fragment_rankingsindexes_listview, this).getListView();
        listView.setOnItemClickListener(this);

        // Return layout
        return layout;
    }
    
    /*
     * IListAdapterInterface
     */
    @Override
    public int getListCount(int section) { return m_rankingIndexList.size(); }
    @Override
    public View getListView(int section, int row)
    {
        // Row r is entry r of the sorted copy, so rows appear in display order.
        RankingIndex rankingIndex = m_rankingIndexList.get(row);
        return ListViewService.createCellWithTitle(getContext(), R.layout.listitem_rankingindex, rankingIndex.getTitle());
    }

    /*
     * AdapterView.OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Prepare fragment
        RankingsRankingFragment fragment = new RankingsRankingFragment();
        
        // Prepare arguments
        Bundle args = new Bundle();
        
        // Pass arguments and navigate
        args.putInt("rankingIndexId", m_rankingIndexList.get(position).getId());
        
        // The index id goes under the literal key rankingIndexId, so the receiving fragment has to
        // read exactly that key.
        fragment.setArguments(args);
        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), fragment, "rankings/ranking", false);
    }
}
