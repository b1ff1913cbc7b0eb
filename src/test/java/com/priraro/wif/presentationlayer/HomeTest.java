/*
 * Checks the home screen across restarts. It covers the fact overlay, shown on first launch and
 * not again that day, and the offer to download newer server content when the activity returns to
 * the foreground. It also checks that leaving home at once leaks no exception and no timer thread.
 * The activity lifecycle is driven through AppTest's controller, and server.publish changes what
 * the server serves.
 */
package com.priraro.wif.presentationlayer;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.presentationlayer.controllers.highlights.HighlightsListFragment;
import com.priraro.wif.presentationlayer.controllers.other.ConfirmFragment;
import com.priraro.wif.presentationlayer.controllers.other.FactFragment;
import com.priraro.wif.presentationlayer.controllers.other.HomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class HomeTest extends AppTest
{
    @Test
    public void homeShowsTheFactOfTheDayOnceADay()
    {
        // Uses launch rather than launchToHome, so the fact overlay that opens with home can be
        // caught before it is dismissed.
        WorldInFiguresActivity activity = launch();
        FactFragment fact = waitForOverlay( activity, FactFragment.class );
        assertFalse( text( fact, R.id.fragment_fact_textview ).isEmpty() );
        click( fact, R.id.fragment_fact_button );
        idleUntil( "the fact to close", () -> overlay( activity ) == null );

        // Home again the same day, after another screen and after a new start
        click( content( activity ), R.id.fragment_home_highlights2_button );
        waitForContent( activity, HighlightsListFragment.class );
        activity.getSupportFragmentManager().popBackStack();
        waitForContent( activity, HomeFragment.class );
        assertNull( overlay( activity ) );

        // A second launch on the same day reaches home with no overlay after settling, so the
        // once-a-day record outlives the activity.
        WorldInFiguresActivity again = launch();
        waitForContent( again, HomeFragment.class );
        settle();
        assertNull( overlay( again ) );
    }

    @Test
    public void newDataOnTheServerIsOfferedOnComingBackAndLoadedOnAStart() throws Exception
    {
        WorldInFiguresActivity activity = launchToHome();
        // The articles array is extended and republished, so the server has one article more than
        // the app has loaded.
        JSONArray articles = server.content( "articles" ).getJSONArray( "data" );
        articles.put( new JSONObject( "{\"id\":6,\"archived\":false,\"title\":\"New figures\",\"summary\":\"Just in.\",\"html\":\"<p>New.</p>\"}" ) );
        server.publish( "articles", articles );

        // Pausing, stopping, restarting and resuming simulates coming back to the app, which is
        // when newer data is offered.
        controller.pause().stop().restart().resume();
        ConfirmFragment confirm = waitForOverlay( activity, ConfirmFragment.class );
        // Not now only closes the offer, so the next return offers the same data again.
        click( confirm, R.id.fragment_confirm_notnow_button );
        idleUntil( "the offer to close", () -> overlay( activity ) == null );

        controller.pause().stop().restart().resume();
        confirm = waitForOverlay( activity, ConfirmFragment.class );
        click( confirm, R.id.fragment_confirm_download_button );
        idleUntil( "the download", () -> overlay( activity ) == null );
        waitForContent( activity, HomeFragment.class );

        click( content( activity ), R.id.fragment_home_highlights2_button );
        HighlightsListFragment highlights = waitForContent( activity, HighlightsListFragment.class );
        // The new article is appended, so it sits at index 5, after the five original titles.
        assertEquals( "New figures", rows( highlights, R.id.fragment_highlights_listview, R.id.listitem_title_text ).get( 5 ) );

        // Nothing newer now
        controller.pause().stop().restart().resume();
        settle();
        assertNull( overlay( activity ) );

        // A new start with older data stored loads the newer data on its loading screen, with no offer
        articles.put( new JSONObject( "{\"id\":7,\"archived\":false,\"title\":\"Newer figures\",\"summary\":\"Just in.\",\"html\":\"<p>Newer.</p>\"}" ) );
        server.publish( "articles", articles );
        // A fresh launch with newer data on the server loads it without an offer, so the list
        // gains a seventh row, with the newest article at index 6.
        WorldInFiguresActivity again = launch();
        waitForContent( again, HomeFragment.class );
        settle();
        assertNull( overlay( again ) );
        click( content( again ), R.id.fragment_home_highlights2_button );
        highlights = waitForContent( again, HighlightsListFragment.class );
        assertEquals( "Newer figures", rows( highlights, R.id.fragment_highlights_listview, R.id.listitem_title_text ).get( 6 ) );
    }

    @Test
    public void homeReturnedToAtOnceLeavesNoExceptionAndNoTimerRunning() throws Exception
    {
        // uncaughtDuring returns the uncaught exceptions as a list string, so "[]" means none were
        // thrown while the block ran.
        assertEquals( "[]", uncaughtDuring( () ->
        {
            WorldInFiguresActivity activity = launchToHome();
            // Threads alive before the round trips are recorded, so only threads started
            // afterwards are counted.
            Set< Thread > before = Thread.getAllStackTraces().keySet();
            for( int i = 0; i < 2; i++ )
            {
                click( content( activity ), R.id.fragment_home_highlights2_button );
                waitForContent( activity, HighlightsListFragment.class );
                activity.getSupportFragmentManager().popBackStack();
                waitForContent( activity, HomeFragment.class );
            }
            // The fade takes under a second
            Thread.sleep( 1500 );
            settle();
            // Any new thread whose name starts with Timer, the default prefix java.util.Timer
            // gives its threads, fails the check.
            assertEquals( "[]", Thread.getAllStackTraces().keySet().stream()
                .filter( thread -> !before.contains( thread ) && thread.getName().startsWith( "Timer" ) )
                .map( Thread::getName ).collect( Collectors.toList() ).toString() );
        } ) );
    }
}
