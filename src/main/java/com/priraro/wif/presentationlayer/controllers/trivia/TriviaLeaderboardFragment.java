/*
 * Full leaderboard screen: a list with a header row and one row per ranked player, each showing
 * rank, name and score. onCreateView starts a refresh of the full leaderboard through Game, and
 * its completion is posted to the main thread, where the stored Leaderboard rows are read sorted
 * by rank into m_rankings and the adapter is notified. The adapter then pulls rows back through
 * getListCount and getListView. Until that completes, m_rankings is empty and the list shows only
 * the header.
 */
package com.priraro.wif.presentationlayer.controllers.trivia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.game.Game;
import com.priraro.wif.businesslayer.game.GameCompletionHandler;
import com.priraro.wif.datalayer.classes.Leaderboard;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.List;

public class TriviaLeaderboardFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener
{
    //region Members
    
    private GenericListAdapter m_listAdapter = null;
    /**
     * Replaced whole on each refresh, and read by the adapter callbacks.
     */
    private List<Leaderboard> m_rankings = new ArrayList<>();
    
    //endregion
    
    //region Fragment
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
    
        //----- Leaderboard listview
        m_listAdapter = ListViewService.createList(view, R.id.fragment_trivialeaderboard_listview, this);
        m_listAdapter.getListView().setOnItemClickListener(this);
        
    
        ////----- Refresh full leaderboard
        ////----------------------------------------
        // The activity is kept in a local, since getActivity() is null in the completion once the
        // user has left this screen.
        final WorldInFiguresActivity activity = (WorldInFiguresActivity) getActivity();
        Game.refreshLeaderboard(activity, activity.getModelHelper(), new GameCompletionHandler()
        {
            @Override
            public void completionHandler()
            {
                WorldInFiguresActivity.postTaskToMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //----- Get sorted leaderboard
                        String sort = "rank ASC";
                        // Read through the activity captured above rather than getActivity(), and
                        // sorted by rank ascending, so rank 1 is the first row after the header.
                        m_rankings = Leaderboard.get(null, null, sort, activity.getModelHelper());
        
                        //----- Re-draw content
                        m_listAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        return view;
    }
    
    //endregion
    
    //region IListAdapterInterface
    
    @Override
    public int getListCount(int sectionIndex)
    {
        // Index 0 is the header, so 10 entries give 11 rows.
        return m_rankings.size() + 1;
    }
    
    @Override
    public View getListView(int sectionIndex, int rowIndex)
    {
        View view;
    
        if (0 == rowIndex)
        {
            view = ListViewService.createCell(getContext(), R.layout.listitem_leaderboardsnippet_title);
        }
        else
        {
            view = ListViewService.createCell(getContext(), R.layout.listitem_leaderboardsnippet);
    
            // Data rows are offset by the header, so row 1 shows the first entry.
            Leaderboard leaderboard = m_rankings.get(rowIndex - 1);
            // Rank is padded to three digits and score to six, e.g. 12 and 3400 show "012" and
            // "003400".
            ListViewService.setTitle(view, String.format("%03d", leaderboard.getRank()));
            ListViewService.setSubtitle(view, leaderboard.getName());
            ListViewService.setThirdTitle(view, String.format("%06d", leaderboard.getScore()));
    
            // Each data row plays the fade-in animation whenever it is built; unlike the home
            // screen, no row is highlighted for the user here.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_movefadein);
            view.startAnimation(animation);
        }
        
        return view;
    }
    
    //endregion
    
    //region OnItemClickListener
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }
    
    //endregion

    //region BaseFragment
    
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_trivialeaderboard;
    }

    @Override
    protected String getTitle()
    {
        return "Leaderboard";
    }
    
    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }
    
    //endregion
}
