/*
 * Base for Robolectric tests that start the app as a fresh process would and then drive it through
 * its screens and its API. Before each test, startProcess clears the app's static singletons and
 * caches by reflection, points LocalStorage at the test Application and starts an ApiServer, which
 * stopServer stops afterwards. The helpers launch WorldInFiguresActivity and run the paused main
 * looper in short real-time steps until a condition holds. They also find, read and click views in
 * the content, overlay and menu containers. Calls that reply through a callback are awaited on a
 * CountDownLatch, and any of them fails the test after 20 seconds.
 */
package com.priraro.wif;

import android.app.Application;

import com.priraro.wif.apiserver.ApiServer;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.model.DataHelper;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.servicelayer.iap.IabHelper;
import com.priraro.wif.servicelayer.storage.LocalStorage;

import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each starts like a new process of the app (Robolectric keeps the app's
 * static state between tests), with the API stand-in running.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class AppTest
{
    protected ApiServer server;
    protected Application app;

    @Before
    public void startProcess() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // Done before anything of the app is touched in this test, so no value held in a static
        // from the previous test carries over.
        resetStatics();
        // Every LocalStorage access reads this context. It is set here because tests such as
        // UserHelperTest use storage without launching any activity.
        LocalStorage.m_context = app;
        server = ApiServer.start();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private static void resetStatics() throws Exception
    {
        // Each field gets the value a freshly loaded class would hold: null singletons, a
        // navigation count of 0 and an unseen paywall. Paywall counting therefore starts from zero
        // in every test.
        setStatic( API.class, "instance", null );
        setStatic( UserHelper.class, "instance", null );
        setStatic( Navigation.class, "m_navCount", 0 );
        setStatic( Navigation.class, "m_navPaywallSeen", false );
        IabHelper.setTestPurchase( null );
        // Both static caches of DataPoint are dropped.
        setStatic( Class.forName( "com.priraro.wif.datalayer.model.other.DataPoint" ), "m_dpLabels", null );
        setStatic( Class.forName( "com.priraro.wif.datalayer.model.other.DataPoint" ), "m_labelsCache", null );
        // The datalayer.classes package is listed as a directory on the test class path, so this
        // expects that package to be a folder and not inside a jar.
        File classes = new File( AppTest.class.getResource( "/com/priraro/wif/datalayer/classes" ).toURI() );
        for( String name : classes.list() )
        {
            // Names containing $ are nested or anonymous classes and are skipped. For each
            // top-level class, any public static method named emptyCache, inherited ones included,
            // is invoked with no arguments. A new data class with such a cache is reset without
            // this list being edited.
            if( name.endsWith( ".class" ) && !name.contains( "$" ) )
            {
                Class< ? > type = Class.forName( "com.priraro.wif.datalayer.classes." + name.replace( ".class", "" ) );
                for( Method method : type.getMethods() )
                {
                    if( method.getName().equals( "emptyCache" ) && Modifier.isStatic( method.getModifiers() ) )
                    {
                        method.invoke( null );
                    }
                }
            }
        }
    }

    protected static void setStatic( Class< ? > type, String name, Object value ) throws Exception
    {
        // getDeclaredField only finds fields declared by that class itself. setAccessible allows
        // private fields to be written, but a static final field would still make set throw.
        Field field = type.getDeclaredField( name );
        field.setAccessible( true );
        field.set( null, value );
    }

    // Loads the data from the stand-in, as the splash screen does
    protected static boolean loadData( ModelHelper db ) throws InterruptedException
    {
        // The latch both waits for the callback and makes the result it stored visible to this
        // thread. A reply that never comes fails the assertion after 20 seconds instead of hanging
        // the test.
        CountDownLatch done = new CountDownLatch( 1 );
        AtomicBoolean loaded = new AtomicBoolean();
        DataHelper.loadData( db, result ->
        {
            loaded.set( result );
            done.countDown();
        } );
        assertTrue( "no reply to the data load", done.await( 20, TimeUnit.SECONDS ) );
        // A false result is returned, not asserted, so callers can also check a load that fails.
        return loaded.get();
    }

    // Runs the paused main looper, with the real time that the app's timers and the server take,
    // until the condition holds
    protected static void idleUntil( String what, BooleanSupplier condition )
    {
        // Each round runs 20 ms of looper time, then sleeps 10 ms of real time so work on other
        // threads, such as the server's, can move on. The condition is checked before the first
        // round, so one that already holds only costs the final idle.
        long deadline = System.currentTimeMillis() + 20000;
        while( !condition.getAsBoolean() )
        {
            assertTrue( "timed out waiting for " + what, System.currentTimeMillis() < deadline );
            shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 20 ) );
            try
            {
                Thread.sleep( 10 );
            }
            catch( InterruptedException e )
            {
                // An interruption ends the test as a failure, since this helper can't throw a
                // checked exception.
                throw new AssertionError( e );
            }
        }
        // The extra 500 ms lets tasks posted right after the condition became true run before the
        // caller continues.
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 500 ) );
    }

    protected interface Steps
    {
        void run() throws Exception;
    }

    // The exceptions that the steps leave uncaught on any thread
    protected static String uncaughtDuring( Steps steps ) throws Exception
    {
        // A copy-on-write list, because the handler may add to it from any thread while the test
        // thread reads it later.
        List< Throwable > thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Only the default handler is replaced, so it only sees exceptions from threads that have
        // no handler of their own.
        Thread.setDefaultUncaughtExceptionHandler( ( thread, e ) -> thrown.add( e ) );
        try
        {
            steps.run();
        }
        finally
        {
            // The previous handler is restored even when the steps throw, and that exception still
            // reaches the caller.
            Thread.setDefaultUncaughtExceptionHandler( previous );
        }
        // An empty list prints as "[]", which is what callers compare against.
        return thrown.toString();
    }

    // Runs the main looper for a second of real time, for replies that should change nothing
    protected static void settle()
    {
        // For example, started at time t, the condition turns true once real time passes t+1000,
        // and the final 500 ms idle follows it.
        long end = System.currentTimeMillis() + 1000;
        idleUntil( "a second", () -> System.currentTimeMillis() > end );
    }

    protected static Fragment content( WorldInFiguresActivity activity )
    {
        // findFragmentById gives the fragment now in that container, or null when the container is
        // empty. The helpers use this null to tell that an overlay has closed.
        return activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_content );
    }

    protected static Fragment overlay( WorldInFiguresActivity activity )
    {
        return activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_overlay );
    }

    /**
     * Each launch replaces it, and tests use it to pause, stop and destroy the activity they last
     * launched.
     */
    protected static ActivityController< WorldInFiguresActivity > controller;

    // Starts the app as its launcher does
    protected static WorldInFiguresActivity launch()
    {
        // setup() takes the activity through create, start, postCreate, resume and visible. Later
        // screens still need the looper to run.
        controller = Robolectric.buildActivity( WorldInFiguresActivity.class ).setup();
        return controller.get();
    }

    // Starts the app and waits for Home, closing the fact of the day that the first Home shows
    protected static WorldInFiguresActivity launchToHome()
    {
        WorldInFiguresActivity activity = launch();
        // The fact screen counts as ready once its view holds the button. After the click, Home
        // must be in the content container and the overlay must be empty.
        idleUntil( "the fact of the day", () -> overlay( activity ) != null && overlay( activity ).getView() != null
            && overlay( activity ).getView().findViewById( R.id.fragment_fact_button ) != null );
        click( overlay( activity ), R.id.fragment_fact_button );
        idleUntil( "home", () -> content( activity ) instanceof com.priraro.wif.presentationlayer.controllers.other.HomeFragment && overlay( activity ) == null );
        return activity;
    }

    @SuppressWarnings( "unchecked" )
    protected static < T extends Fragment > T waitForContent( WorldInFiguresActivity activity, Class< T > type )
    {
        // Both the type and a created view are required, because the helpers that follow read
        // views through getView().
        idleUntil( type.getSimpleName(), () -> type.isInstance( content( activity ) ) && content( activity ).getView() != null );
        return ( T )content( activity );
    }

    @SuppressWarnings( "unchecked" )
    protected static < T extends Fragment > T waitForOverlay( WorldInFiguresActivity activity, Class< T > type )
    {
        idleUntil( type.getSimpleName(), () -> type.isInstance( overlay( activity ) ) && overlay( activity ).getView() != null );
        return ( T )overlay( activity );
    }

    protected static void click( Fragment fragment, int id )
    {
        // A missing id fails with a clear message rather than a NullPointerException. The idle
        // then runs the work the click posted.
        View view = fragment.getView().findViewById( id );
        assertTrue( "no view to click", view != null );
        view.performClick();
        shadowOf( Looper.getMainLooper() ).idle();
    }

    protected static String text( Fragment fragment, int id )
    {
        return text( fragment.getView(), id );
    }

    protected static String text( View view, int id )
    {
        // The cast throws if the id belongs to a view that is not a TextView.
        return ( ( TextView )view.findViewById( id ) ).getText().toString();
    }

    protected static ListView list( Fragment fragment, int id )
    {
        return fragment.getView().findViewById( id );
    }

    // A row of a list, as its adapter makes it
    protected static View row( Fragment fragment, int listId, int row )
    {
        ListView listView = list( fragment, listId );
        // The adapter builds a fresh row with no view to reuse. The result is a copy made as the
        // adapter would make it, not the row shown on screen.
        return listView.getAdapter().getView( row, null, listView );
    }

    // The text of a view in each row of a list, as its adapter makes the rows
    protected static List< String > rows( Fragment fragment, int listId, int textId )
    {
        List< String > texts = new ArrayList<>();
        // Rows whose textId is missing or is not a TextView give null, so indexOf on the result
        // still matches row numbers.
        for( int i = 0; i < list( fragment, listId ).getAdapter().getCount(); i++ )
        {
            View text = row( fragment, listId, i ).findViewById( textId );
            texts.add( text instanceof TextView ? ( ( TextView )text ).getText().toString() : null );
        }
        return texts;
    }

    protected static void clickRow( Fragment fragment, int listId, int row )
    {
        ListView listView = list( fragment, listId );
        // Rows the adapter reports as disabled, such as GenericListAdapter rows passed to
        // addDisabledRow, are refused. The row number is also passed as the item id, matching
        // GenericListAdapter.getItemId.
        assertTrue( "row " + row + " can't be clicked", listView.getAdapter().isEnabled( row ) );
        listView.performItemClick( row( fragment, listId, row ), row, row );
        shadowOf( Looper.getMainLooper() ).idle();
    }

    // The toolbar's hamburger or back button
    protected static void clickNavigation( WorldInFiguresActivity activity )
    {
        Toolbar toolbar = activity.findViewById( R.id.activity_worldinfigures_toolbar );
        // The first ImageButton child of the toolbar is the one clicked.
        for( int i = 0; i < toolbar.getChildCount(); i++ )
        {
            if( toolbar.getChildAt( i ) instanceof ImageButton )
            {
                toolbar.getChildAt( i ).performClick();
                shadowOf( Looper.getMainLooper() ).idle();
                return;
            }
        }
        throw new AssertionError( "no navigation button" );
    }

    // A guest's subscription, as IAPPurchase stores it after a purchase
    protected static void subscribeAsGuest()
    {
        // Writes the keys that UserHelperTest shows isUserSubscribed reads for a guest. EndDate is
        // one day ahead (86400000 ms), so the guest counts as subscribed for the whole test.
        LocalStorage.getInstance().setValue( "Subscribed", true );
        LocalStorage.getInstance().setValue( "EndDate", System.currentTimeMillis() + 86400000L );
    }

    /**
     * Sets the text directly. Text watchers such as EditTextValue still see the change, but no key
     * events or focus changes happen.
     */
    protected static void type( Fragment fragment, int id, String text )
    {
        ( ( TextView )fragment.getView().findViewById( id ) ).setText( text );
    }

    // The message the app shows, closed once read
    protected static String message( WorldInFiguresActivity activity )
    {
        // Waits for a MessageFragment to appear as the overlay before reading its text.
        Fragment message = waitForOverlay( activity, com.priraro.wif.presentationlayer.controllers.other.MessageFragment.class );
        String text = text( message, R.id.message_textview );
        click( message, R.id.message_button );
        idleUntil( "the message to close", () -> overlay( activity ) == null );
        return text;
    }

    // Opens the side menu and taps the item with that title
    protected static void openMenuItem( WorldInFiguresActivity activity, String title )
    {
        clickNavigation( activity );
        idleUntil( "the side menu", () -> activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu ) != null );
        Fragment menu = activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu );
        // Titles must match exactly against the rows the menu's adapter builds. A title that isn't
        // found gives -1 and fails the assertion.
        int row = rows( menu, R.id.fragment_menu_listview, R.id.listitem_title_text ).indexOf( title );
        assertTrue( "no menu item " + title, row >= 0 );
        clickRow( menu, R.id.fragment_menu_listview, row );
    }

    // Registers a user on the server through the app's API, and gives the reply
    protected static org.json.JSONObject registerOnServer( String email ) throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch( 1 );
        // A one-slot array lets the callback hand back its reply, which the latch makes visible
        // here. The status is dropped.
        org.json.JSONObject[] reply = new org.json.JSONObject[ 1 ];
        // The names and password are fixed, so registrations differ only in the email.
        API.getInstance().userRegister( "Ann", "Lee", email, "secret1", true, ( status, json ) ->
        {
            reply[ 0 ] = json;
            done.countDown();
        } );
        assertTrue( "no reply to the registration", done.await( 20, TimeUnit.SECONDS ) );
        return reply[ 0 ];
    }

    // Logs in on the server through the app's API, and gives the reply
    protected static org.json.JSONObject logInOnServer( String email, String password ) throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch( 1 );
        org.json.JSONObject[] reply = new org.json.JSONObject[ 1 ];
        API.getInstance().userLogin( email, password, ( status, json ) ->
        {
            reply[ 0 ] = json;
            done.countDown();
        } );
        assertTrue( "no reply to the login", done.await( 20, TimeUnit.SECONDS ) );
        return reply[ 0 ];
    }

    // The toolbar's menu item, as the user sees it
    protected static android.view.MenuItem menuItem( WorldInFiguresActivity activity, int id )
    {
        Toolbar toolbar = activity.findViewById( R.id.activity_worldinfigures_toolbar );
        // Menu.findItem returns null when no item has that id.
        return toolbar.getMenu().findItem( id );
    }
}
