/*
 * Trivia home screen: shows the player's stored high score with its badge, a short leaderboard
 * list, and buttons that open the about, suggestion, full leaderboard and play screens or share by
 * email. On creation, if Game reports that the high score still needs sending, it sends it and
 * only then refreshes the leaderboard; otherwise it refreshes at once. A refresh ends with
 * redrawLeaderboard on the main thread, which replaces m_rankings and notifies the list adapter.
 * The adapter then pulls rows back through getListCount and getListView, and every button tap goes
 * through the one onClick switch.
 */
package com.priraro.wif.presentationlayer.controllers.trivia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.game.Game;
import com.priraro.wif.businesslayer.game.GameCompletionHandler;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.Core;
import com.priraro.wif.datalayer.classes.LeaderboardSnippet;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.views.DigitalLabelRegular;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own list data source, item click listener and button click listener, so all three
 * roles are registered with this instance in onCreateView.
 */
public class TriviaHomeFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener
{
    //region Members
    
    private AppCompatTextView m_rankingPosLabel = null;

    /**
     * Created in onCreateView, and notified by redrawLeaderboard after m_rankings is replaced.
     */
    private GenericListAdapter m_listAdapter = null;
    /**
     * Set while a send or refresh is in flight and cleared at the end of redrawLeaderboard.
     */
    private boolean m_loadingRankings = false;

    /**
     * Starts empty so the list can be drawn before the first refresh finishes, showing only the
     * header row.
     */
    private List<LeaderboardSnippet> m_rankings = new ArrayList<>();
    
    //endregion

    //region Fragment
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
    
        ////----- Score
        ////-----
        int score = Game.getHighScore();
    
        DigitalLabelRegular scoreTextView = view.findViewById(R.id.fragment_triviahome_score_textview);
        // Zero-padded to six digits for the digital display, e.g. 1234 becomes "001234".
        scoreTextView.setValue(String.format("%06d", score));
    
    
        ////----- Rank
        ////-----
        m_rankingPosLabel = view.findViewById(R.id.fragment_triviahome_ranktitle_textview);
        // Left blank until redrawLeaderboard knows the user's rank.
        m_rankingPosLabel.setText("");
    
        ImageView rankImageView = view.findViewById(R.id.fragment_triviahome_rank_imageview);
        // Badge image and title both come from the same high score shown above.
        rankImageView.setImageResource(Game.getRankingImage(score));

        AppCompatTextView rankTextView = view.findViewById(R.id.fragment_triviahome_rank_textview);
        rankTextView.setText(Game.getRankingTitle(score));
    
        //region Buttons
        ////----- View full leaderboard
        ////-----
        Button viewLeaderboardButton = view.findViewById(R.id.fragment_triviahome_viewfullleaderboard_button);
        viewLeaderboardButton.setOnClickListener(this);
    
    
        ////----- About this game
        ////-----
        Button aboutButton = view.findViewById(R.id.fragment_triviahome_about_button);
        aboutButton.setOnClickListener(this);
    
    
        ////----- Make suggestion
        ////-----
        Button suggestButton = view.findViewById(R.id.fragment_triviahome_makesuggestion_button);
        suggestButton.setOnClickListener(this);
    
    
        ////----- Start quiz
        ////-----
        Button startQuizButton = view.findViewById(R.id.fragment_triviahome_startquiz_button);
        startQuizButton.setOnClickListener(this);
    
        
        ////----- Share
        ////-----
        Button shareButton = view.findViewById(R.id.fragment_triviahome_share_button);
        shareButton.setOnClickListener(this);
        
        //endregion
        
        
        //----- Leaderboard listview
        m_listAdapter = ListViewService.createList(view, R.id.fragment_triviahome_leaderboard_listview, this);
        // Row taps reach onItemClick, which does nothing.
        m_listAdapter.getListView().setOnItemClickListener(this);
    
        //----- Refresh leaderboard, sending the high score first if needed
        if (Game.isHighScoreUpdateRequired())
        {
            // Stays set through the send and the refresh that follows, until redrawLeaderboard
            // clears it.
            m_loadingRankings = true;
    
            // The result code and JSON are ignored, so the leaderboard refresh runs whether the
            // send succeeded or failed.
            Game.sendHighscore(Game.getHighScore(), new APICompletionHandler()
            {
                @Override
                public void completionHandler(int result, JSONObject json)
                {
                    // Skipped once the user has left this screen, as getActivity() is then null.
                    if (null != getActivity())
                    {
                        refreshLeaderboard();
                    }
                }
            });
        }
        else
        {
            // Nothing to send, so the list is refreshed straight away.
            refreshLeaderboard();
        }

        return view;
    }
    
    //endregion
    
    //region Private Methods
    
    private void redrawLeaderboard()
    {
        //----- Get sorted leaderboard
        String sort = "rank ASC";
        // Reads the stored snippet back sorted by rank; refreshLeaderboard calls this only while
        // the fragment is attached, because getActivity() is cast and dereferenced.
        m_rankings = LeaderboardSnippet.get(null, null, sort, ((WorldInFiguresActivity) getActivity()).getModelHelper());
    
    
        //----- Re-draw content
        m_listAdapter.notifyDataSetChanged();
    
    
        //----- Update rank label (-1 means not ranked)
        m_rankingPosLabel.setText((-1 != UserHelper.getInstance().getUserRank()) ? "Your ranking #" + UserHelper.getInstance().getUserRank() : "");
        // Cleared last, after both the list and the rank label are updated.
        m_loadingRankings = false;
    }
    
    /**
     * Starts the snippet refresh through Game and redraws when it completes. getActivity() is cast
     * and dereferenced here, so this must be called while the fragment is attached, which is why
     * the send completion checks it first.
     */
    private void refreshLeaderboard()
    {
        m_loadingRankings = true;
        
        Game.refreshLeaderboardSnippet(getActivity(), ((WorldInFiguresActivity) getActivity()).getModelHelper(), new GameCompletionHandler()
        {
            @Override
            public void completionHandler()
            {
                // Redrawing touches views, which Android allows only on the main thread, so the
                // redraw is posted there.
                WorldInFiguresActivity.postTaskToMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skipped once the user has left this screen, as redrawLeaderboard needs
                        // getActivity().
                        if (null != getActivity())
                        {
                            redrawLeaderboard();
                        }
                    }
                });
            }
        });
    }
    
    //endregion

    //region IListAdapterInterface
    
    @Override
    public int getListCount(int sectionIndex)
    {
        // One extra row for the header at index 0; e.g. 3 rankings give 4 rows, and row 2 shows
        // m_rankings.get(1).
        return m_rankings.size() + 1;
    }
    
    /**
     * Builds a fresh cell on each call: the title layout for row 0, otherwise a data row filled
     * from m_rankings at rowIndex - 1, with rank as three digits and score as six, e.g. rank 7 and
     * score 950 show "007" and "000950".
     */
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
            LeaderboardSnippet leaderboard = m_rankings.get(rowIndex - 1);
            ListViewService.setTitle(view, String.format("%03d", leaderboard.getRank()));
            ListViewService.setSubtitle(view, leaderboard.getName());
            ListViewService.setThirdTitle(view, String.format("%06d", leaderboard.getScore()));
    
            //----- Highlight the user's row and its neighbours (-1 means not ranked)
            if (UserHelper.getInstance().getUserRank() != -1)
            {
                // White first, so the checks below only override it; the order matters, as the
                // user's own colour must win over the neighbour colour.
                view.setBackgroundColor(Color.WHITE);
        
                // Rows one place above and below the user get the pale tint; e.g. for user rank 5,
                // ranks 4 and 6 are tinted, while rank 5 gets the strong colour with " (you)"
                // added to the name.
                if (leaderboard.getRank() == UserHelper.getInstance().getUserRank() - 1 ||
                    leaderboard.getRank() == UserHelper.getInstance().getUserRank() + 1)
                {
                    view.setBackgroundColor(0xFFFCF2C6);
                }
        
                if (leaderboard.getRank() == UserHelper.getInstance().getUserRank())
                {
                    view.setBackgroundColor(0xFFF9CE1E);
                    ListViewService.setSubtitle(view, leaderboard.getName() + " (you)");
                }
            }
            else
            {
                view.setBackgroundColor(Color.WHITE);
            }
    
            // Each data row plays the fade-in animation whenever it is built.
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
    
    //region OnClickListener
    
    @Override
    public void onClick(View view)
    {
        // Each case either pushes a new screen through Navigation under its own tag or shares; an
        // id with no case is ignored.
        switch (view.getId())
        {
            ////----- About button
            ////------------------------------
            case R.id.fragment_triviahome_about_button:
            {
                //----- Setup fragment
                TriviaAboutFragment fragment = new TriviaAboutFragment();
        
                Navigation.gotoFragment(((WorldInFiguresActivity) getActivity()), fragment, "trivia/about", false);
            }
            break;
    
    
            //----- Make suggestion
            case R.id.fragment_triviahome_makesuggestion_button:
            {
                TriviaSuggestionFragment fragment = new TriviaSuggestionFragment();
        
                Navigation.gotoFragment(((WorldInFiguresActivity) getActivity()), fragment, "trivia/suggestion", false);
            }
            break;
    
    
            //----- View full leaderboard
            case R.id.fragment_triviahome_viewfullleaderboard_button:
            {
                //----- Setup fragment
                TriviaLeaderboardFragment fragment = new TriviaLeaderboardFragment();
        
                Navigation.gotoFragment(((WorldInFiguresActivity) getActivity()), fragment, "trivia/leaderboard", false);
            }
            break;
            
            
            //----- Start quiz
            case R.id.fragment_triviahome_startquiz_button:
            {
                //----- Setup fragment
                TriviaPlayFragment fragment = new TriviaPlayFragment();
        
                Navigation.gotoFragment(((WorldInFiguresActivity) getActivity()), fragment, "trivia/play", false);
            }
            break;
            
            
            //----- Share
            case R.id.fragment_triviahome_share_button:
            {
                // Logged before the message is built, so the event counts every tap even if no
                // email app opens.
                WIFAnalytics.getInstance().addEvent("Sharing", "Tell a friend", "Trivia");
                
                // The message template is read from the Core table by key; at least one row must
                // exist, as get(0) throws on an empty list.
                List<Core> cores = Core.get("key=?", new String[] {"emailTellFriendTrivia"}, null, ((WorldInFiguresActivity) getActivity()).getModelHelper());
                // Every %%FIRST_NAME%% in the template becomes the user's first name, or an empty
                // string when there is no user.
                String message = cores.get(0).getValue().replace("%%FIRST_NAME%%", ((UserHelper.getInstance().getUser() != null) ? UserHelper.getInstance().getUser().getFirstName() : ""));
                
    
                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type asks for apps that handle email.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_SUBJECT, "Factquest");
                email.putExtra(Intent.EXTRA_TEXT, message);
    
                try
                {
                    // Any exception from starting the chooser is caught and ignored, so the tap
                    // then does nothing.
                    startActivity(Intent.createChooser(email, "Send mail"));
                } catch (Exception e) {}
            }
            break;
        }
    }
    
    //endregion
    
    //region BaseFragment
    
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_triviahome;
    }

    @Override
    protected String getTitle()
    {
        return "Factquest";
    }
    
    /**
     * Shows the hamburger, whereas the other trivia screens here turn on the back button.
     */
    @Override
    protected boolean isHamburgerVisible()
    {
        return true;
    }
    
    //endregion
}
