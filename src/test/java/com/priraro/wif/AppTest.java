package com.priraro.wif;

import android.app.Application;

import com.priraro.wif.apiserver.ApiServer;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.model.DataHelper;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.servicelayer.storage.LocalStorage;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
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
        resetStatics();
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
        setStatic( API.class, "instance", null );
        setStatic( UserHelper.class, "instance", null );
        setStatic( Navigation.class, "m_navCount", 0 );
        setStatic( Navigation.class, "m_navPaywallSeen", false );
        setStatic( Class.forName( "com.priraro.wif.datalayer.model.other.DataPoint" ), "m_dpLabels", null );
        setStatic( Class.forName( "com.priraro.wif.datalayer.model.other.DataPoint" ), "m_labelsCache", null );
        File classes = new File( AppTest.class.getResource( "/com/priraro/wif/datalayer/classes" ).toURI() );
        for( String name : classes.list() )
        {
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
        Field field = type.getDeclaredField( name );
        field.setAccessible( true );
        field.set( null, value );
    }

    // Loads the data from the stand-in, as the splash screen does
    protected static boolean loadData( ModelHelper db ) throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch( 1 );
        AtomicBoolean loaded = new AtomicBoolean();
        DataHelper.loadData( db, result ->
        {
            loaded.set( result );
            done.countDown();
        } );
        assertTrue( "no reply to the data load", done.await( 20, TimeUnit.SECONDS ) );
        return loaded.get();
    }

    // Runs the paused main looper, with the real time that the app's timers and the server take,
    // until the condition holds
    protected static void idleUntil( String what, BooleanSupplier condition )
    {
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
                throw new AssertionError( e );
            }
        }
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 500 ) );
    }

    protected static Fragment content( WorldInFiguresActivity activity )
    {
        return activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_content );
    }

    protected static Fragment overlay( WorldInFiguresActivity activity )
    {
        return activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_overlay );
    }

    // Starts the app as its launcher does
    protected static WorldInFiguresActivity launch()
    {
        return Robolectric.buildActivity( WorldInFiguresActivity.class ).setup().get();
    }
}
