/*
 * Counts a guest's navigations to the rankings screen. After eleven rounds of opening and going
 * back, the twelfth open shows the user gate with its soft paywall title. The next twelve opens
 * all reach the rankings screen, which shows the gate appears only once.
 */
package com.priraro.wif.businesslayer.navigation;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.presentationlayer.controllers.other.HomeFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsGroupFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NavigationTest extends AppTest
{
    private static void openRankings( WorldInFiguresActivity activity, Class< ? > screen )
    {
        click( content( activity ), R.id.fragment_home_rankings_button );
        // asSubclass turns Class<?> into a Fragment class for waitForContent, and throws at once
        // for a class that is not a fragment.
        waitForContent( activity, screen.asSubclass( androidx.fragment.app.Fragment.class ) );
    }

    @Test
    public void aGuestGetsTheSoftPaywallOnceAfterTheNavigationsTheCoreDataSets()
    {
        WorldInFiguresActivity activity = launchToHome();
        for( int navigation = 1; navigation < 12; navigation++ )
        {
            openRankings( activity, RankingsGroupFragment.class );
            // Back is done by popping the back stack directly, not through the toolbar.
            activity.getSupportFragmentManager().popBackStack();
            waitForContent( activity, HomeFragment.class );
        }

        openRankings( activity, UserGateFragment.class );
        assertEquals( "Enjoying the app?", text( content( activity ), R.id.fragment_usergate_pagetitle_textview ) );

        for( int navigation = 0; navigation < 12; navigation++ )
        {
            activity.getSupportFragmentManager().popBackStack();
            waitForContent( activity, HomeFragment.class );
            openRankings( activity, RankingsGroupFragment.class );
        }
    }
}
