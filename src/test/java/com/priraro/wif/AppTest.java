package com.priraro.wif;

import android.app.Application;

import com.priraro.wif.apiserver.ApiServer;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.model.DataHelper;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.servicelayer.storage.LocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertTrue;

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
}
