/*
 * Exercises favourites and sharing from the toolbar menu against the test server that AppTest
 * exposes as server. Helpers open a ranking, return home, toggle the favourite menu item and wait
 * on its title, add favourites through UserHelper directly, and capture the text of the
 * ACTION_SEND intent started by the share item. The tests check several behaviours: that toggles
 * on rankings, country profiles and articles are stored on the server and listed by section, and
 * that a guest meets the gate. They also check that favourites with unknown ids list with empty
 * titles, that leaving during a removal throws nothing, and that each share gets a new link.
 */
package com.priraro.wif.presentationlayer;

import android.content.Intent;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonMultipointFragment;
import com.priraro.wif.presentationlayer.controllers.highlights.HighlightsArticleFragment;
import com.priraro.wif.presentationlayer.controllers.highlights.HighlightsListFragment;
import com.priraro.wif.presentationlayer.controllers.other.HomeFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingTopicFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsGroupFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsIndexesFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsRankingFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserFavouritesFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTest
{
    /**
     * Follows one fixed path: the first group button, then row 0 of the topics and row 0 of the
     * indexes, ending on a ranking. Each step waits for its screen before clicking, so the click
     * lands on the new fragment.
     */
    private static void openRanking( WorldInFiguresActivity activity )
    {
        click( content( activity ), R.id.fragment_home_rankings_button );
        click( waitForContent( activity, RankingsGroupFragment.class ), R.id.fragment_rankingsgroups_group1_button );
        clickRow( waitForContent( activity, RankingTopicFragment.class ), R.id.fragment_rankingstopic_listview, 0 );
        clickRow( waitForContent( activity, RankingsIndexesFragment.class ), R.id.fragment_rankingsindexes_listview, 0 );
        waitForContent( activity, RankingsRankingFragment.class );
    }

    /**
     * After returnToTopOfStack, waiting for HomeFragment makes sure the next click on
     * content(activity) hits the home screen and not the screen being left.
     */
    private static void home( WorldInFiguresActivity activity )
    {
        activity.returnToTopOfStack();
        waitForContent( activity, HomeFragment.class );
    }

    // Taps the toolbar's favourite and waits for its title to become the given one
    private static void favourite( WorldInFiguresActivity activity, String title )
    {
        shadowOf( activity ).clickMenuItem( R.id.action_favourite );
        // A resulting title of Remove Favourite means the tap added the item, so the add message
        // is checked only in that case. Removals skip the message check.
        if( title.equals( "Remove Favourite" ) )
        {
            assertEquals( "This has been added to your favourites", message( activity ) );
        }
        // The title changes only after the server replies, so the helper idles until the menu
        // item's title matches instead of reading it at once.
        idleUntil( title, () -> title.contentEquals( menuItem( activity, R.id.action_favourite ).getTitle() ) );
    }

    // Adds a favourite for the logged-in user on the server and waits for its yes
    private static void addFavourite( int type, String id, String data )
    {
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final. A false reply leaves the flag unset, so a failed add never satisfies
        // the wait.
        boolean[] added = new boolean[ 1 ];
        UserHelper.getInstance().addFavourite( type, id, data, success -> added[ 0 ] = success );
        idleUntil( "the favourite", () -> added[ 0 ] );
    }

    private static String share( WorldInFiguresActivity activity )
    {
        // Taps share and waits until another activity has been started. It then consumes that
        // intent with getNextStartedActivity, so a later share sees only its own intent.
        shadowOf( activity ).clickMenuItem( R.id.action_share );
        idleUntil( "the share", () -> shadowOf( activity ).peekNextStartedActivity() != null );
        Intent send = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_SEND, send.getAction() );
        return send.getStringExtra( Intent.EXTRA_TEXT );
    }

    @Test
    public void theToolbarFavouriteKeepsRankingsCountriesAndArticlesOnTheServer() throws Exception
    {
        // The account is registered before launch, and the server's login response is handed to
        // UserHelper, so the app is logged in without using the login screen.
        registerOnServer( "ann@example.com" );
        WorldInFiguresActivity activity = launchToHome();
        UserHelper.getInstance().logIn( logInOnServer( "ann@example.com", "secret1" ) );

        openRanking( activity );
        assertEquals( "Add Favourite", menuItem( activity, R.id.action_favourite ).getTitle().toString() );
        // Toggling three times ends with the ranking added, so one ranking favourite remains for
        // the list checked below.
        favourite( activity, "Remove Favourite" );
        favourite( activity, "Add Favourite" );
        favourite( activity, "Remove Favourite" );

        home( activity );
        click( content( activity ), R.id.fragment_home_country_profiles_button );
        waitForContent( activity, CountryHomeFragment.class );
        favourite( activity, "Remove Favourite" );

        home( activity );
        click( content( activity ), R.id.fragment_home_highlights_button );
        clickRow( waitForContent( activity, HighlightsListFragment.class ), R.id.fragment_highlights_listview, 0 );
        waitForContent( activity, HighlightsArticleFragment.class );
        favourite( activity, "Remove Favourite" );

        home( activity );
        click( content( activity ), R.id.fragment_home_favourites_button );
        UserFavouritesFragment favourites = waitForContent( activity, UserFavouritesFragment.class );
        // The list puts section headers in rows of their own, so three favourites take six rows,
        // with the country at position 3.
        assertEquals( Arrays.asList( "Rankings", "Largest populations", "Countries", "United Kingdom", "Other", "Who has the most people" ),
            rows( favourites, R.id.fragment_userfavourites_listview, R.id.listitem_title_text ) );
        clickRow( favourites, R.id.fragment_userfavourites_listview, 3 );
        assertEquals( "United Kingdom", text( waitForContent( activity, CountryHomeFragment.class ), R.id.fragment_countryhome_title_textview ) );
        activity.getSupportFragmentManager().popBackStack();

        // The favourites fragment is looked up again after the pop rather than reusing the earlier
        // reference.
        favourites = waitForContent( activity, UserFavouritesFragment.class );
        // Row 1 is the ranking favourite, and its row button removes it. The list then drops from
        // six rows to four.
        row( favourites, R.id.fragment_userfavourites_listview, 1 ).findViewById( R.id.listitem_button_imagebutton ).performClick();
        // The lambda needs an effectively final reference, and favourites was reassigned above.
        UserFavouritesFragment shown = favourites;
        idleUntil( "the removal", () -> rows( shown, R.id.fragment_userfavourites_listview, R.id.listitem_title_text ).size() == 4 );
        // Logging in again returns the user's stored data, whose favourites array then holds the
        // two favourites that were not removed.
        assertEquals( 2, logInOnServer( "ann@example.com", "secret1" ).getJSONObject( "data" ).getJSONArray( "favourites" ).length() );
    }

    @Test
    public void aGuestsFavouriteShowsThePaywallAndAComparisonIsKeptAndShared() throws Exception
    {
        WorldInFiguresActivity activity = launchToHome();
        openRanking( activity );
        // With no user logged in, the favourite tap opens the gate titled Favourites instead of
        // changing the menu title.
        shadowOf( activity ).clickMenuItem( R.id.action_favourite );
        assertEquals( "Favourites", text( waitForContent( activity, UserGateFragment.class ), R.id.fragment_usergate_pagetitle_textview ) );

        home( activity );
        UserHelper.getInstance().logIn( registerOnServer( "ann@example.com" ) );
        boolean[] added = new boolean[ 1 ];
        // Adds a type 3 favourite directly through UserHelper. In the list it sits at row 1, and
        // opening it shows the comparison screen.
        UserHelper.getInstance().addFavourite( 3, "68,192", "gdpl,popn", success -> added[ 0 ] = success );
        idleUntil( "the comparison favourite", () -> added[ 0 ] );
        click( content( activity ), R.id.fragment_home_favourites_button );
        clickRow( waitForContent( activity, UserFavouritesFragment.class ), R.id.fragment_userfavourites_listview, 1 );
        waitForContent( activity, ComparisonMultipointFragment.class );
        // An opened favourite starts with the Remove title, so toggling twice removes it and then
        // adds it back.
        assertEquals( "Remove Favourite", menuItem( activity, R.id.action_favourite ).getTitle().toString() );
        favourite( activity, "Add Favourite" );
        favourite( activity, "Remove Favourite" );

        assertEquals( "A comparison from World in Figures\nhttps://share.figures-service.example/1", share( activity ) );
    }

    @Test
    public void favouritesWhoseItemsAreNoLongerStoredShowWithEmptyNames() throws Exception
    {
        WorldInFiguresActivity activity = launchToHome();
        UserHelper.getInstance().logIn( registerOnServer( "ann@example.com" ) );
        // The server holds no items for these ids, so the list titles are empty. The comparison
        // keeps the part it can name and leaves the rest blank, as in "France/".
        addFavourite( 1, "999", null );
        addFavourite( 3, "68,999", "gdpl,popn" );
        addFavourite( 4, "999", null );

        click( content( activity ), R.id.fragment_home_favourites_button );
        UserFavouritesFragment favourites = waitForContent( activity, UserFavouritesFragment.class );
        assertEquals( Arrays.asList( "Rankings", "", "Comparisons", "GDP/Population - France/", "Other", "" ),
            rows( favourites, R.id.fragment_userfavourites_listview, R.id.listitem_title_text ) );
        // Tapping rows 1 and 5, the two empty-titled favourites, opens nothing, so after settling
        // the favourites screen is still the content. Row 3 still opens its comparison.
        clickRow( favourites, R.id.fragment_userfavourites_listview, 1 );
        clickRow( favourites, R.id.fragment_userfavourites_listview, 5 );
        settle();
        assertEquals( favourites, content( activity ) );
        clickRow( favourites, R.id.fragment_userfavourites_listview, 3 );
        waitForContent( activity, ComparisonMultipointFragment.class );
    }

    @Test
    public void leavingTheFavouritesWhileOneIsRemovedThrowsNothing() throws Exception
    {
        WorldInFiguresActivity activity = launchToHome();
        UserHelper.getInstance().logIn( registerOnServer( "ann@example.com" ) );
        addFavourite( 4, "999", null );
        click( content( activity ), R.id.fragment_home_favourites_button );
        UserFavouritesFragment favourites = waitForContent( activity, UserFavouritesFragment.class );

        // The stand-in answers once the screen is left
        synchronized( server )
        {
            // Holding the server's monitor while clicking remove and leaving the screen delays the
            // server's reply until home is shown, so the reply arrives after the favourites
            // fragment is gone.
            row( favourites, R.id.fragment_userfavourites_listview, 1 ).findViewById( R.id.listitem_button_imagebutton ).performClick();
            activity.getSupportFragmentManager().popBackStack();
            waitForContent( activity, HomeFragment.class );
        }
        // settle lets the delayed reply be handled, and the test fails if that throws. The server
        // must still have removed the favourite.
        settle();
        assertEquals( 0, logInOnServer( "ann@example.com", "secret1" ).getJSONObject( "data" ).getJSONArray( "favourites" ).length() );
    }

    @Test
    public void sharingARankingACountryAndAnArticleSendsTheirMessageWithANewLink()
    {
        WorldInFiguresActivity activity = launchToHome();
        openRanking( activity );
        // Each share asks for a new link, so the ranking, country and article shares end in 1, 2
        // and 3, in that order.
        assertEquals( "See the ranking: Largest populations\nhttps://share.figures-service.example/1", share( activity ) );

        home( activity );
        click( content( activity ), R.id.fragment_home_country_profiles_button );
        waitForContent( activity, CountryHomeFragment.class );
        assertEquals( "Key figures for United Kingdom\nhttps://share.figures-service.example/2", share( activity ) );

        home( activity );
        click( content( activity ), R.id.fragment_home_highlights2_button );
        clickRow( waitForContent( activity, HighlightsListFragment.class ), R.id.fragment_highlights_listview, 0 );
        waitForContent( activity, HighlightsArticleFragment.class );
        assertEquals( "Read: Who has the most people\nhttps://share.figures-service.example/3", share( activity ) );
    }
}
