/*
 * Tests the activity's start-up from the outside. Launch must pass through the splash screen to
 * Home with version data stored. With the server stopped, the app must show the download failure
 * message. Leaving the app during loading or the splash screen must leave no uncaught exception on
 * any thread. The hamburger's side menu must open a screen and then close.
 */
package com.priraro.wif;

import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.presentationlayer.controllers.other.HomeFragment;
import com.priraro.wif.presentationlayer.controllers.other.MenuFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesMenuFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.presentationlayer.controllers.other.SplashFragment;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class WorldInFiguresActivityTest extends AppTest
{
    @Test
    public void theAppLoadsItsDataAndShowsHome()
    {
        WorldInFiguresActivity activity = launch();

        // The splash screen must appear before Home, and getVersions returning an object
        // afterwards shows the load stored its versions.
        idleUntil( "the splash screen", () -> content( activity ) instanceof SplashFragment );
        idleUntil( "home", () -> content( activity ) instanceof HomeFragment );
        assertNotNull( Versions.getVersions( 0, activity.getModelHelper() ) );
    }

    @Test
    public void withTheServerUnreachableTheAppSaysSo()
    {
        // The server is stopped before launch, so the first request already fails. The text must
        // match the app's message exactly.
        server.stop();
        WorldInFiguresActivity activity = launch();

        idleUntil( "a message", () -> overlay( activity ) instanceof MessageFragment );
        TextView message = overlay( activity ).getView().findViewById( R.id.message_textview );
        assertEquals( "Failed to download data, please check your internet connection and restart the app", message.getText().toString() );
    }

    @Test
    public void leavingTheAppOnItsLoadingOrSplashScreenThrowsNothing() throws Exception
    {
        assertEquals( "[]", uncaughtDuring( () ->
        {
            // While the splash screen loads the data, which then fails: the stand-in answers
            // nothing until the app is left, and stops then
            Thread stop = new Thread( server::stop );
            // The stop thread is started while this thread still holds the server's lock and
            // sleeps 500 ms. The lock is then released, and join waits up to 20 s for stop to
            // return.
            synchronized( server )
            {
                WorldInFiguresActivity activity = launch();
                idleUntil( "the splash screen", () -> content( activity ) instanceof SplashFragment );
                // The activity is torn down while the data load is still in flight, which is the
                // case under test.
                controller.pause().stop().destroy();
                stop.start();
                Thread.sleep( 500 );
            }
            stop.join( 20000 );
            // Runs the looper so callbacks from the failed load run against the destroyed
            // activity.
            settle();

            // Within the loading screen's second
            launch();
            // Destroyed right after launch. The 1.5 s sleep lets the loading screen's second pass
            // in real time, so anything due after it comes due when settle runs the looper.
            controller.pause().stop().destroy();
            Thread.sleep( 1500 );
            settle();
        } ) );
    }

    @Test
    public void theHamburgerOpensTheSideMenuAndAnItemOpensItsScreen()
    {
        WorldInFiguresActivity activity = launchToHome();

        clickNavigation( activity );
        idleUntil( "the side menu", () -> activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu ) instanceof MenuFragment );
        MenuFragment menu = ( MenuFragment )activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu );
        // Finds the row by its title rather than by a fixed position.
        int references = rows( menu, R.id.fragment_menu_listview, R.id.listitem_title_text ).indexOf( "References" );
        clickRow( menu, R.id.fragment_menu_listview, references );

        waitForContent( activity, ReferencesMenuFragment.class );
        // The menu closing is awaited separately from the screen change. The assertNull then
        // checks it is still closed after the extra idle.
        idleUntil( "the menu to close", () -> activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu ) == null );
        assertNull( activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu ) );
    }
}
