/*
 * Shows the screen reached when no more trivia questions can be played, with a message that
 * depends on connectivity. Offline, it explains that only a stored selection of questions can be
 * played and asks the user to go online; online, it congratulates them on answering every
 * question. In both cases it sets the activity title and logs a matching analytics event.
 */
package com.priraro.wif.presentationlayer.controllers.trivia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.reachability.ReachabilityService;

public class TriviaReplenishFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        AppCompatTextView textView = ret.findViewById(R.id.fragment_triviareplenish_textview);

        // Connectivity is checked once, when the view is built, so the text stays the same if the
        // connection changes while the screen is open.
        if (!ReachabilityService.isOnline())
        {
            String text = "We can only store a selection of questions on your device for you to play without an internet connection.";

            text += "\n\n";
            text += "Please go online to continue playing Factquest.";

            text += "\n\n";
            text += "You can still enjoy all our country profiles and ranking topics offline!";

            ((WorldInFiguresActivity)getActivity()).setTitle("That's all for now!");
            textView.setText(text);

            // The offline and online events differ only in their action, so the two cases can be
            // counted apart.
            WIFAnalytics.getInstance().addEvent("Trivia", "Exhausted all offline questions", null);
        }
        else
        {
            ((WorldInFiguresActivity)getActivity()).setTitle("Congratulations!");
            textView.setText("You've answered all of the Factquest questions! Check back soon for more.");

            WIFAnalytics.getInstance().addEvent("Trivia", "Exhausted all questions", null);
        }

        return ret;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_triviareplenish;
    }

    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }

    @Override
    protected String getTitle()
    {
        return "Factquest";
    }
}
