package com.priraro.wif.presentationlayer.controllers.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Placeholder screen that moves on to the splash after a fixed delay.
 */
public class LoadingFragment extends BaseFragment{

	/**
	 * Constructor
	 */
	public LoadingFragment(){}
	
	//------------------------------------------------------------------------------------------------
	//
	//    L I F E C Y C L E  C A L L B A C K S
	//
	
    /**
     * Shows the loading screen and then navigates to the splash after a delay.
     * 
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	// Unlike the overlays, the saved state is passed through to the base view.
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	
        //we delay for splash
        // The activity is kept in a local, since getActivity() is null if the fragment was
        // detached within that second.
        final WorldInFiguresActivity activity = (WorldInFiguresActivity) getActivity();
        final Timer timer = new Timer();
        // Fires once after 1000 ms on the Timer's thread, and calls changeFragment from that
        // thread.
        timer.schedule(new TimerTask(){
        	
            // The task stops its own timer, so the timer's thread ends with it.
            @Override
            public void run() {
            	
                timer.cancel();

                //go to splash
                SplashFragment splash = new SplashFragment();
                activity.changeFragment(splash, false, true);
            }
        }, 1000);
        
        //return
        return view;
    }

	//------------------------------------------------------------------------------------------------
	//
	//    O T H E R  H E L P E R S
	//
	
	/**
	 * Called to get the layout for this fragment.
	 * 
	 * @return
	 */
	protected int getLayout() {
						
		// The base fragment inflates this layout for the loading screen.
		return(R.layout.fragment_loading);
	}

}
