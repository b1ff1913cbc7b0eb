package com.priraro.wif.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which can't be reached here. It runs on 127.0.0.1 with a free
 * port, points the app at itself through the system property "wif.api", and answers the calls that
 * the app makes from its data file (api-data.json) and its own state.
 */
public class ApiServer
{
    private static final String[] kVersionedSections = { "core", "articles", "rankings", "countryProfiles" };

    private final HttpServer m_server;
    private final JSONObject m_data;

    private ApiServer() throws Exception
    {
        try( InputStream in = ApiServer.class.getResourceAsStream( "/api-data.json" ) )
        {
            m_data = new JSONObject( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
        }
        m_server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
        m_server.createContext( "/", this::handle );
    }

    public static ApiServer start() throws Exception
    {
        ApiServer server = new ApiServer();
        server.m_server.start();
        System.setProperty( "wif.api", "http://127.0.0.1:" + server.m_server.getAddress().getPort() + "/" );
        return server;
    }

    public void stop()
    {
        m_server.stop( 0 );
        System.clearProperty( "wif.api" );
    }

    private void handle( HttpExchange exchange ) throws IOException
    {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring( 1 );
        String body = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );

        JSONObject reply;
        int status = 200;
        try
        {
            reply = route( method, path, body.isEmpty() ? new JSONObject() : new JSONObject( body ) );
            if( reply == null )
            {
                status = 404;
                reply = error( "Not found" );
            }
        }
        catch( Exception e )
        {
            status = 400;
            reply = error( "Bad request: " + e.getMessage() );
        }

        byte[] bytes = ascii( reply.toString() ).getBytes( StandardCharsets.US_ASCII );
        exchange.getResponseHeaders().set( "Content-Type", "application/json" );
        exchange.sendResponseHeaders( status, bytes.length );
        try( OutputStream out = exchange.getResponseBody() )
        {
            out.write( bytes );
        }
    }

    private synchronized JSONObject route( String method, String path, JSONObject request ) throws Exception
    {
        if( method.equals( "POST" ) && path.equals( "data/v2" ) )
        {
            return data( request );
        }
        if( method.equals( "GET" ) && path.equals( "data/versions" ) )
        {
            JSONObject versions = new JSONObject();
            for( String section : kVersionedSections )
            {
                versions.put( section, version( section ) );
            }
            return ok( versions );
        }
        if( method.equals( "GET" ) && path.startsWith( "fact/" ) )
        {
            return fact( path.substring( "fact/".length() ) );
        }
        return null;
    }

    // DATA
    private int version( String section ) throws Exception
    {
        return m_data.getJSONObject( section ).getInt( "version" );
    }

    // Each section newer than the client's; the ranking groups, whose version the client never
    // sends, go with the rankings
    private JSONObject data( JSONObject request ) throws Exception
    {
        JSONObject sections = new JSONObject();
        for( String section : kVersionedSections )
        {
            if( request.optInt( section + "Version", 0 ) < version( section ) )
            {
                sections.put( section, m_data.getJSONObject( section ) );
            }
        }
        if( request.optInt( "rankingsVersion", 0 ) < version( "rankingGroups" ) )
        {
            sections.put( "rankingGroups", m_data.getJSONObject( "rankingGroups" ) );
        }
        return ok( sections );
    }

    // The fact of a date: the facts take turns by day of the year
    private JSONObject fact( String date ) throws Exception
    {
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd" );
        format.setLenient( false );
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( format.parse( date ) );
        JSONArray facts = m_data.getJSONArray( "facts" );
        return ok( new JSONObject().put( "fact", facts.getString( calendar.get( Calendar.DAY_OF_YEAR ) % facts.length() ) ) );
    }

    // REPLIES
    private static JSONObject ok( Object data ) throws Exception
    {
        return new JSONObject().put( "error", false ).put( "data", data );
    }

    private static JSONObject error( String message )
    {
        try
        {
            return new JSONObject().put( "error", true ).put( "errorMessage", message );
        }
        catch( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }

    // The app decodes replies in 10 KB chunks, so anything past ASCII goes as \\uXXXX
    private static String ascii( String json )
    {
        StringBuilder out = new StringBuilder( json.length() );
        for( char c : json.toCharArray() )
        {
            if( c < 0x80 )
            {
                out.append( c );
            }
            else
            {
                out.append( String.format( "\\u%04x", ( int )c ) );
            }
        }
        return out.toString();
    }
}
