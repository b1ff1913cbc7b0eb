/*
 * Game-over screen: reads the finished game's score and count from its arguments bundle and shows
 * them on digital labels, along with the badge image and title for that score and the user's
 * current rank. It offers play again, full leaderboard and share buttons. The score is kept in
 * m_score so onClick can put it into the share message. Without arguments, the labels keep
 * whatever the layout shows and m_score stays 0.
 */
package com.priraro.wif.presentationlayer.controllers.trivia;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.game.Game;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.Core;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.views.DigitalLabel;

import java.util.List;

public class TriviaOverFragment extends BaseFragment implements View.OnClickListener
{
    //region Constants
    
    public static final String kTriviaOverFragmentArgScore = "score";
    /**
     * Keys of the int arguments a caller puts in the bundle before showing this screen; the count
     * is shown on the timer label.
     */
    public static final String kTriviaOverFragmentArgCount = "count";
    
    //endregion

    //region Members
    
    private int m_score = 0;
    
    //endregion
    
    //region Fragment
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
    
        //----- Show score and timer
        DigitalLabel scoreLabel = view.findViewById(R.id.fragment_triviaover_score_digitallabel);
        DigitalLabel timerLabel = view.findViewById(R.id.fragment_triviaover_timer_digitallabel);
        timerLabel.setLabelGap(1);
    
        ImageView rankingImageView = view.findViewById(R.id.fragment_triviaover_ranking_imageview);
        AppCompatTextView rankingTextView = view.findViewById(R.id.fragment_triviaover_ranking_textview);
        AppCompatTextView rankTextView = view.findViewById(R.id.fragment_triviaover_rank_textview);
    
        // Null when the fragment was created without arguments, in which case all the labels below
        // are left as they are.
        Bundle bundle = getArguments();
        if (null != bundle)
        {
            // Bundle.getInt gives 0 when the key is missing.
            m_score = bundle.getInt(kTriviaOverFragmentArgScore);
            scoreLabel.setValue(String.format("%06d", m_score));
            // Badge image and title follow this game's score, not the stored high score used on
            // the home screen.
            rankingImageView.setImageResource(Game.getRankingImage(m_score));
            rankingTextView.setText(Game.getRankingTitle(m_score));
            // A rank of -1 means not ranked, and shows no number.
            rankTextView.setText((-1 != UserHelper.getInstance().getUserRank()) ? String.format("%03d", UserHelper.getInstance().getUserRank()) : "");
            // Shown as three digits, e.g. 42 becomes "042".
            timerLabel.setValue(String.format("%03d", bundle.getInt(kTriviaOverFragmentArgCount)));
        }
        
        
        //----- Setup buttons
        Button playAgainButton = view.findViewById(R.id.fragment_triviaover_playagain_button);
        playAgainButton.setOnClickListener(this);
        
    
        Button viewLeaderboardButton = view.findViewById(R.id.fragment_triviaover_leaderboard_button);
        viewLeaderboardButton.setOnClickListener(this);
        
    
        Button shareButton = view.findViewById(R.id.fragment_triviaover_share_button);
        shareButton.setOnClickListener(this);
        
        return view;
    }
    
    //endregion
    
    //region OnClickListener
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            ////----- Play again
            ////------------------------------
            case R.id.fragment_triviaover_playagain_button:
            {
                // Pops back to the screen below, the trivia home (gameOver already took the play
                // screen off the back stack), and starts a new game from there.
                getFragmentManager().popBackStack();

                TriviaPlayFragment fragment = new TriviaPlayFragment();

                // Then pushes a fresh play screen under the same tag the home screen uses.
                Navigation.gotoFragment(((WorldInFiguresActivity) getActivity()), fragment, "trivia/play", false);
            }
            break;


            //----- View full leaderboard
            case R.id.fragment_triviaover_leaderboard_button:
            {
                TriviaLeaderboardFragment fragment = new TriviaLeaderboardFragment();

                Navigation.gotoFragment(((WorldInFiguresActivity) getActivity()), fragment, "trivia/leaderboard", false);
            }
            break;
            
            //----- Share
            case R.id.fragment_triviaover_share_button:
            {
                // The share template is read from Core by key; a row must exist, as get(0) throws
                // on an empty list.
                List<Core> cores = Core.get("key=?", new String[] {"shareMessageTrivia"}, null, ((WorldInFiguresActivity) getActivity()).getModelHelper());
                // Every %%SCORE%% becomes the plain score, e.g. 1250 gives "1250", without the
                // six-digit padding used on screen.
                String message = cores.get(0).getValue().replace("%%SCORE%%", String.valueOf(m_score));

    
                // Unlike the home screen's share, this sets no subject and starts the intent
                // directly rather than through a chooser.
                Intent email = new Intent();
                email.setType("message/rfc822");
                email.setAction(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_TEXT, message);
            
                try
                {
                    // Any exception from starting the intent, such as there being no app to handle
                    // it, is caught and ignored.
                    startActivity(email);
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
        return R.layout.fragment_triviaover;
    }

    @Override
    protected String getTitle()
    {
        return "Factquest";
    }
    
    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }
    
    //endregion
}
