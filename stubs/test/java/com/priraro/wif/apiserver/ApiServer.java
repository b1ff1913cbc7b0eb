/*
 * Answers the app's HTTP calls on a free loopback port, which start() publishes in the "wif.api"
 * property and stop() clears. Each request is read whole, a signed caller is found by public key
 * and checked with an MD5 over nonce, timestamp, body and private key, and route() picks the reply
 * by method and path under the object's lock. Section data, facts, questions and listed players
 * come from api-data.json, while accounts, favourites, scores, suggestions, shares and purchases
 * live in memory. Replies are ASCII-escaped JSON with an error flag: 404 for unknown calls, 401
 * for unsigned or badly signed user calls, and 400 for other exceptions.
 */
package com.priraro.wif.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which can't be reached here. It runs on 127.0.0.1 with a free
 * port, points the app at itself through the system property "wif.api", and answers the calls that
 * the app makes from its data file (api-data.json) and its own state: users with their key pairs
 * and favourites, scores, seen questions, suggestions, shared links and purchases.
 */
public class ApiServer
{
    private static final String[] kVersionedSections = { "core", "articles", "rankings", "countryProfiles" };
    private static final int kQuestionBatch = 20;
    private static final long kSubscriptionLength = 365L * 24 * 60 * 60 * 1000;
    private static final Pattern kAuthorization = Pattern.compile( "publicKey=\"([^\"]*)\" nonce=\"([^\"]*)\" timestamp=\"([^\"]*)\" signature=\"([^\"]*)\"" );

    private final HttpServer m_server;
    private final JSONObject m_data;
    private final SecureRandom m_random = new SecureRandom();

    private final Map< Integer, Account > m_accounts = new LinkedHashMap<>();
    private final List< String > m_suggestions = new ArrayList<>();
    private final List< JSONObject > m_shared = new ArrayList<>();
    private final List< JSONObject > m_purchases = new ArrayList<>();
    private final Set< String > m_passwordResets = new HashSet<>();
    private int m_nextAccountId = 1;
    private int m_nextFavouriteId = 1;

    private static class Account
    {
        int id;
        String email;
        String password;
        String firstName;
        String lastName;
        boolean notifyEmail;
        int highScore;
        String publicKey;
        String privateKey;
        long subscriptionStartDate;
        long subscriptionEndDate;
        final List< JSONObject > favourites = new ArrayList<>();
        final Set< Integer > answered = new HashSet<>();
    }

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
        String authorization = exchange.getRequestHeaders().getFirst( "Authorization" );

        JSONObject reply;
        int status = 200;
        try
        {
            Account caller = null;
            boolean signatureValid = true;
            try
            {
                caller = caller( authorization, body );
            }
            catch( Unauthorised e )
            {
                signatureValid = false;
            }
            reply = route( method, path, body.isEmpty() ? new JSONObject() : new JSONObject( body ), caller, signatureValid );
            if( reply == null )
            {
                status = 404;
                reply = error( "Not found" );
            }
        }
        catch( Unauthorised e )
        {
            status = 401;
            reply = error( "Not authorised" );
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

    private static class Unauthorised extends Exception
    {
    }

    private synchronized JSONObject route( String method, String path, JSONObject request, Account caller, boolean signatureValid ) throws Exception
    {
        String call = method + " " + path;

        // Public calls, which a valid signature only tells who is calling
        if( call.equals( "POST data/v2" ) )
        {
            return data( request );
        }
        if( call.equals( "GET data/versions" ) )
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
        if( call.equals( "POST trivia/questions" ) )
        {
            return questions( request, caller );
        }
        if( call.equals( "GET trivia/leaderboard" ) )
        {
            return ok( new JSONObject().put( "leaderboard", board( caller, false ) ) );
        }
        if( call.equals( "GET trivia/leaderboard/snippet" ) )
        {
            return ok( new JSONObject().put( "leaderboard", board( caller, true ) ) );
        }
        if( call.equals( "POST trivia/suggestion" ) )
        {
            String content = request.getString( "content" ).trim();
            if( content.isEmpty() )
            {
                return error( "Please enter a question" );
            }
            m_suggestions.add( content );
            return ok( new JSONObject() );
        }
        if( call.equals( "POST share" ) )
        {
            return share( request );
        }

        // Calls that make no use of a signature
        if( call.equals( "POST user" ) )
        {
            return register( request );
        }
        if( call.equals( "POST user/login" ) )
        {
            Account account = accountByEmail( request.getString( "email" ) );
            if( account == null || !account.password.equals( request.getString( "password" ) ) )
            {
                return error( "The email address or password is incorrect" );
            }
            return ok( user( account ) );
        }
        if( call.equals( "POST user/forgotten-password" ) )
        {
            Account account = accountByEmail( request.getString( "email" ) );
            if( account == null )
            {
                return error( "There is no account with that email address" );
            }
            m_passwordResets.add( account.email );
            return ok( new JSONObject() );
        }

        // A user's own calls
        boolean userCall = path.equals( "user" ) || path.startsWith( "user/" ) || call.equals( "POST trivia/score" );
        if( !userCall )
        {
            return null;
        }
        if( caller == null || !signatureValid )
        {
            throw new Unauthorised();
        }
        if( call.equals( "POST user/profile" ) )
        {
            return profile( caller, request );
        }
        if( call.equals( "DELETE user" ) )
        {
            m_accounts.remove( caller.id );
            return ok( new JSONObject() );
        }
        if( call.equals( "POST user/favourites" ) )
        {
            return addFavourite( caller, request );
        }
        if( method.equals( "DELETE" ) && path.startsWith( "user/favourites/" ) )
        {
            int id = Integer.parseInt( path.substring( "user/favourites/".length() ) );
            for( JSONObject favourite : caller.favourites )
            {
                if( favourite.getInt( "id" ) == id )
                {
                    caller.favourites.remove( favourite );
                    return ok( new JSONObject() );
                }
            }
            return null;
        }
        if( call.equals( "POST trivia/score" ) )
        {
            caller.highScore = Math.max( caller.highScore, request.getInt( "score" ) );
            return ok( new JSONObject().put( "rank", rank( caller ) ).put( "leaderboard", board( caller, true ) ) );
        }
        if( call.equals( "POST user/subscribe" ) )
        {
            return subscribe( caller, request );
        }
        return null;
    }

    // AUTHORIZATION
    // The account whose public key signs the request, or null for an unsigned one; a bad
    // signature is refused
    private Account caller( String authorization, String body ) throws Exception
    {
        if( authorization == null )
        {
            return null;
        }
        Matcher fields = kAuthorization.matcher( authorization );
        if( !fields.matches() )
        {
            throw new Unauthorised();
        }
        for( Account account : m_accounts.values() )
        {
            if( account.publicKey.equals( fields.group( 1 ) ) )
            {
                String expected = md5( fields.group( 2 ) + fields.group( 3 ) + body + account.privateKey );
                if( expected.equals( fields.group( 4 ) ) )
                {
                    return account;
                }
                break;
            }
        }
        throw new Unauthorised();
    }

    private static String md5( String text ) throws Exception
    {
        byte[] hash = MessageDigest.getInstance( "MD5" ).digest( text.getBytes( StandardCharsets.UTF_8 ) );
        return String.format( "%032x", new BigInteger( 1, hash ) );
    }

    private String newKey()
    {
        return new BigInteger( 128, m_random ).toString( 16 );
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

    // Publishes new data: the section's content, under a version one higher
    public synchronized void publish( String section, Object content ) throws Exception
    {
        JSONObject current = m_data.getJSONObject( section );
        m_data.put( section, new JSONObject().put( "version", current.getInt( "version" ) + 1 ).put( "data", content ) );
    }

    public synchronized JSONObject content( String section ) throws Exception
    {
        return new JSONObject( m_data.getJSONObject( section ).toString() );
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

    // USERS
    private Account accountByEmail( String email )
    {
        for( Account account : m_accounts.values() )
        {
            if( account.email.equalsIgnoreCase( email.trim() ) )
            {
                return account;
            }
        }
        return null;
    }

    private JSONObject register( JSONObject request ) throws Exception
    {
        String email = request.getString( "email" ).trim();
        if( email.isEmpty() || request.getString( "password" ).isEmpty() || request.getString( "firstName" ).trim().isEmpty() || request.getString( "lastName" ).trim().isEmpty() )
        {
            return error( "Please fill in every field" );
        }
        if( accountByEmail( email ) != null )
        {
            return error( "An account with that email address already exists" );
        }
        Account account = new Account();
        account.id = m_nextAccountId++;
        account.email = email;
        account.password = request.getString( "password" );
        account.firstName = request.getString( "firstName" ).trim();
        account.lastName = request.getString( "lastName" ).trim();
        account.notifyEmail = request.getBoolean( "notifyEmail" );
        account.publicKey = newKey();
        account.privateKey = newKey();
        m_accounts.put( account.id, account );
        return ok( user( account ) );
    }

    private JSONObject profile( Account account, JSONObject request ) throws Exception
    {
        if( request.has( "email" ) )
        {
            Account other = accountByEmail( request.getString( "email" ) );
            if( other != null && other != account )
            {
                return error( "An account with that email address already exists" );
            }
            account.email = request.getString( "email" ).trim();
        }
        if( request.has( "firstName" ) )
        {
            account.firstName = request.getString( "firstName" ).trim();
        }
        if( request.has( "lastName" ) )
        {
            account.lastName = request.getString( "lastName" ).trim();
        }
        if( request.has( "password" ) )
        {
            account.password = request.getString( "password" );
        }
        if( request.has( "notifyEmail" ) )
        {
            account.notifyEmail = request.getBoolean( "notifyEmail" );
        }
        return ok( user( account ) );
    }

    private JSONObject user( Account account ) throws Exception
    {
        JSONObject user = new JSONObject()
            .put( "id", account.id )
            .put( "email", account.email )
            .put( "firstName", account.firstName )
            .put( "highScore", account.highScore )
            .put( "lastName", account.lastName )
            .put( "notifyEmail", account.notifyEmail )
            .put( "notifyPush", false )
            .put( "publicKey", account.publicKey )
            .put( "privateKey", account.privateKey )
            .put( "favourites", new JSONArray( account.favourites ) );
        if( account.subscriptionEndDate != 0 )
        {
            user.put( "subscriptionStartDate", account.subscriptionStartDate ).put( "subscriptionEndDate", account.subscriptionEndDate );
        }
        return user;
    }

    // A favourite keeps just the keys of its type, in the order they were sent
    private JSONObject addFavourite( Account account, JSONObject request ) throws Exception
    {
        int type = request.getInt( "type" );
        String[][] keys = { { "indexId" }, { "countryProfileId", "countryProfileCode" }, { "countryProfileIds", "dataPoints" }, { "articleId" } };
        if( type < 1 || type > keys.length )
        {
            return error( "Unknown favourite type" );
        }
        JSONObject favourite = new JSONObject().put( "id", m_nextFavouriteId++ ).put( "type", type );
        for( String key : keys[ type - 1 ] )
        {
            favourite.put( key, request.get( key ) );
        }
        account.favourites.add( favourite );
        return ok( favourite );
    }

    // A purchase sent by the app grants a year from now
    private JSONObject subscribe( Account account, JSONObject request ) throws Exception
    {
        for( String key : new String[]{ "orderNumber", "SKU", "platform", "purchaseToken" } )
        {
            if( request.optString( key ).isEmpty() )
            {
                return error( "The purchase is incomplete" );
            }
        }
        long now = System.currentTimeMillis();
        String status = account.subscriptionEndDate == 0 ? "BrandNew" : ( account.subscriptionEndDate < now ? "ExpiredRenew" : "Renew" );
        m_purchases.add( new JSONObject( request.toString() ).put( "user", account.id ) );
        account.subscriptionStartDate = now;
        account.subscriptionEndDate = Math.max( now, account.subscriptionEndDate ) + kSubscriptionLength;
        return ok( user( account ).put( "subscriptionStatus", status ) );
    }

    private JSONObject share( JSONObject request ) throws Exception
    {
        int type = request.getInt( "type" );
        if( type < 1 || type > 4 )
        {
            return error( "Unknown type" );
        }
        m_shared.add( request );
        return ok( new JSONObject().put( "url", "https://share.figures-service.example/" + m_shared.size() ) );
    }

    // TRIVIA
    private static Set< Integer > ids( String list )
    {
        Set< Integer > ids = new HashSet<>();
        for( String id : list.split( "," ) )
        {
            if( !id.trim().isEmpty() )
            {
                ids.add( Integer.parseInt( id.trim() ) );
            }
        }
        return ids;
    }

    // The next questions the caller has not answered or seen; a logged-in user's are remembered
    private JSONObject questions( JSONObject request, Account caller ) throws Exception
    {
        Set< Integer > done = ids( request.optString( "correct" ) );
        done.addAll( ids( request.optString( "seen" ) ) );
        if( caller != null )
        {
            caller.answered.addAll( done );
            done = caller.answered;
        }
        JSONArray all = m_data.getJSONArray( "questions" );
        JSONArray questions = new JSONArray();
        for( int i = 0; i < all.length() && questions.length() < kQuestionBatch; i++ )
        {
            if( !done.contains( all.getJSONObject( i ).getInt( "id" ) ) )
            {
                questions.put( all.getJSONObject( i ) );
            }
        }
        return ok( new JSONObject().put( "questions", questions ) );
    }

    private static class Score
    {
        final String name;
        final int score;
        final Account account;

        Score( String name, int score, Account account )
        {
            this.name = name;
            this.score = score;
            this.account = account;
        }
    }

    private List< Score > scores() throws Exception
    {
        List< Score > scores = new ArrayList<>();
        JSONArray players = m_data.getJSONArray( "players" );
        for( int i = 0; i < players.length(); i++ )
        {
            scores.add( new Score( players.getJSONObject( i ).getString( "name" ), players.getJSONObject( i ).getInt( "score" ), null ) );
        }
        for( Account account : m_accounts.values() )
        {
            if( account.highScore > 0 )
            {
                scores.add( new Score( account.firstName + " " + account.lastName.charAt( 0 ) + ".", account.highScore, account ) );
            }
        }
        scores.sort( ( a, b ) -> b.score - a.score );
        return scores;
    }

    private int rank( Account account ) throws Exception
    {
        List< Score > scores = scores();
        for( int i = 0; i < scores.size(); i++ )
        {
            if( scores.get( i ).account == account )
            {
                return i + 1;
            }
        }
        return 0;
    }

    // The whole board in score order, or the snippet: the caller's row with its neighbours (the
    // top three for a caller with no score)
    private JSONArray board( Account caller, boolean snippet ) throws Exception
    {
        List< Score > scores = scores();
        int from = 0;
        int to = scores.size();
        if( snippet )
        {
            int rank = caller != null ? rank( caller ) : 0;
            from = rank > 0 ? Math.max( 0, rank - 2 ) : 0;
            to = Math.min( scores.size(), rank > 0 ? rank + 1 : 3 );
        }
        JSONArray rows = new JSONArray();
        for( int i = from; i < to; i++ )
        {
            Score score = scores.get( i );
            rows.put( new JSONObject().put( "rank", i + 1 ).put( "name", score.name ).put( "score", score.score ).put( "highlight", caller != null && score.account == caller ) );
        }
        return rows;
    }

    // What the server holds, for the tests to read
    public synchronized List< String > suggestions()
    {
        return new ArrayList<>( m_suggestions );
    }

    public synchronized List< JSONObject > purchases()
    {
        return new ArrayList<>( m_purchases );
    }

    public synchronized boolean passwordResetSent( String email )
    {
        return m_passwordResets.contains( email );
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

    // Anything past ASCII goes as \\uXXXX, as JSON allows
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
