/*
 * Runs RequestQueue against a local HTTP server started afresh before each test. One test checks
 * that a reply longer than 10 KB comes back whole even with a UTF-8 character split across reads.
 * The other checks that cancelling a request the server is holding lets the next queued request
 * finish. The "/slow" path blocks until the release latch opens or ten seconds pass, and
 * stopServer opens the latch so no handler stays blocked.
 */
package com.priraro.wif.servicelayer.api;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith( RobolectricTestRunner.class )
public class RequestQueueTest
{
    // The pound sign takes two bytes, the first of them the last of the first 10 KB read
    private static final String kLongText = "a".repeat( 10 * 1024 - 1 ) + "\u00a3 and the rest";

    private HttpServer server;
    private final CountDownLatch release = new CountDownLatch( 1 );
    private final BlockingQueue< String > replies = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
        server.createContext( "/", exchange ->
        {
            if( exchange.getRequestURI().getPath().equals( "/slow" ) )
            {
                try
                {
                    release.await( 10, TimeUnit.SECONDS );
                }
                catch( InterruptedException ignored )
                {
                }
            }
            byte[] body = kLongText.getBytes( StandardCharsets.UTF_8 );
            exchange.sendResponseHeaders( 200, body.length );
            try( OutputStream out = exchange.getResponseBody() )
            {
                out.write( body );
            }
        } );
        // A cached pool lets "/next" be served while a "/slow" handler still waits on the latch;
        // without an executor, HttpServer handles every exchange on its one dispatcher thread.
        server.setExecutor( java.util.concurrent.Executors.newCachedThreadPool() );
        server.start();
    }

    @After
    public void stopServer()
    {
        // Opening the latch before stopping frees any handler still parked on "/slow".
        release.countDown();
        server.stop( 0 );
    }

    private String url( String path )
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void aLongReplyKeepsACharacterThatSpansTwoReads() throws Exception
    {
        new RequestQueue().addRequest( url( "/text" ), null, ( status, response ) -> replies.add( response ) );
        // poll gives null after ten seconds, so a lost callback fails the assertion instead of
        // hanging the test.
        assertEquals( kLongText, replies.poll( 10, TimeUnit.SECONDS ) );
    }

    @Test
    public void cancellingTheRequestInFlightStartsTheNextInTheQueue() throws Exception
    {
        RequestQueue queue = new RequestQueue();
        queue.addRequest( url( "/slow" ), null, ( status, response ) -> replies.add( "slow" ) );
        queue.addRequest( url( "/next" ), null, ( status, response ) -> replies.add( "next" ) );
        queue.cancelRequest( url( "/slow" ) );
        // The latch stays shut until teardown, so "/slow" cannot answer within these 5 seconds and
        // "next" can only arrive first if the cancel freed the queue.
        assertEquals( "next", replies.poll( 5, TimeUnit.SECONDS ) );
    }
}
