package com.priraro.wif.presentationlayer.controllers.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.user.UserHelper;

/**
 * Overlay showing a single fact string with one button to close it.
 */
public class FactFragment extends BaseFragment implements View.OnClickListener {

    //------------------------------------------------------------------------------------------------
    //
    //    S T A T I C  P R O P E R T I E S
    //

    private static final String kFactFragmentArgFact = "fact";

    //------------------------------------------------------------------------------------------------
    //
    //    S H O W  &  H I D E  C A L L S
    //

    /**
     * Called to show the fragment.
     *
     * @param activity
     */
    public static void showFact(final WorldInFiguresActivity activity, final String fact) {

        //show fragment
        FactFragment fragment = new FactFragment();
        // The fact goes in the fragment's arguments, which a restored fragment keeps.
        Bundle args = new Bundle();
        args.putString(kFactFragmentArgFact, fact);
        fragment.setArguments(args);
        activity.showOverlay(fragment);

        //track
        WIFAnalytics.getInstance().addScreenView("fact", UserHelper.getInstance().getUserLevel());
    }

    //------------------------------------------------------------------------------------------------
    //
    //    L I F E C Y C L E  C A L L B A C K S
    //

    /**
     * Fragment lifecycle.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        //inflate
        View view = super.onCreateView(inflater, container, false);

        //fact text
        AppCompatTextView textView = view.findViewById(R.id.fragment_fact_textview);
        // If parsing failed upstream this may be the empty string, showing a blank fact.
        textView.setText(getArguments().getString(kFactFragmentArgFact));

        //buttons
        view.findViewById(R.id.fragment_fact_button).setOnClickListener(this);

        //return
        return view;
    }

    //------------------------------------------------------------------------------------------------
    //
    //    E V E N T  H A N D L A N G
    //

    /**
     * Called when a click has occured on a button. Just close the screen.
     *
     * @param view
     */
    @Override
    public void onClick(final View view) {

        //switch
        switch (view.getId()) {

            //button
            case R.id.fragment_fact_button:

                ((WorldInFiguresActivity) getActivity()).hideOverlay();
                break;
        }
    }

    //------------------------------------------------------------------------------------------------
    //
    //    O T H E R
    //

    /**
     * Called to get the layout.
     *
     * @return
     */
    protected int getLayout() {

        // Must contain fragment_fact_textview as an AppCompatTextView, or the lookup in onCreateView
        // fails.
        return R.layout.fragment_fact;
    }

}
