/*
 * Shows a fixed block of text explaining the quiz rules and the score badges in a single text
 * view, on a screen with a back button. The text is built once in onCreateView and set on the
 * view, and the three BaseFragment overrides supply the layout, the title and the back button
 * setting.
 */
package com.priraro.wif.presentationlayer.controllers.trivia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;

public class TriviaAboutFragment extends BaseFragment
{
    //region Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // Paragraphs are joined with "\n\n" so a blank line shows between them, and each badge
        // line starts with a tab to indent it. The badge thresholds here are plain text and are
        // not read from the scoring code.
        String sDescription = "Test your worldly knowledge against other eggheads with our quiz game. You’ll be presented with fact-filled questions (multiple-choice, true or false and fill-in-the-blank) just as in your halcyon school days. Answer as quickly as possible: the longer you take, the less you score for the correct response.\n\n";
        sDescription += "Each new game grants you three “lives”. A life is lost with each incorrect answer. When all three lives are lost, the points from each question are tallied into a final score, and you’re ranked on the leaderboard.\n\n";
        sDescription += "Players earn badges based on their score:\n\n";
        sDescription += "\t0 + = Novice (British translation: Mediocre)\n\n";
        sDescription += "\t250 + = Beginner (British translation: Basic)\n\n";
        sDescription += "\t600 + = Geek (British translation: Good)\n\n";
        sDescription += "\t900 + = Master (British translation: Excellent)\n\n";
        sDescription += "\t1500 + = Grand master (British translation: Extraordinary)\n\n";
        sDescription += "\t2000 + = Guru (British translation: Incomparable)\n\n";
        sDescription += "Be sure to use the suggestion-box button to send us new question ideas and recommend ways to improve the game.";
        
        // Held as an AppCompatTextView, so the layout view under this id must be that type or the
        // lookup throws.
        AppCompatTextView descriptionTextView = view.findViewById(R.id.fragment_triviaabout_textview);
        descriptionTextView.setText(sDescription);

        return view;
    }
    
    //endregion

    //region BaseFragment
    
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_triviaabout;
    }
    
    @Override
    protected String getTitle()
    {
        return "Factquest";
    }
    
    /**
     * Turns on the back button, since the about button on the trivia home screen pushes this
     * screen.
     */
    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }
    
    //endregion
}
