/*
 * Singleton client for the figures REST service. Each public method picks an endpoint path and
 * HTTP method, builds a parameter map and passes it to callAPI. callAPI turns the map into a JSON
 * body, appends any query pairs to the base URL, records the URL per endpoint for later
 * cancellation, signs the request with the stored user's keys unless it is marked logged-out, and
 * queues it. Replies come back through handleResponse, which parses the body as a JSON object and
 * hands it with the status code to the caller's handler.
 */
package com.priraro.wif.businesslayer.api;

import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.QuestionCorrect;
import com.priraro.wif.datalayer.classes.QuestionSeen;
import com.priraro.wif.datalayer.classes.User;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.api.RequestCompletionHandler;
import com.priraro.wif.servicelayer.api.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings( "UnusedDeclaration" )
public class API
{
    // MEMBER VARIABLES
    private static API instance = null;

    /**
     * cancelLastRequest asks this queue to cancel by full URL, so the URL recorded in lastRequest
     * must match what was queued.
     */
    private final RequestQueue requestQueue = new RequestQueue();
    /**
     * Maps each endpoint path to the full URL of its most recent request; each new call to the
     * same endpoint overwrites the entry.
     */
    private final HashMap< String, String > lastRequest = new HashMap<>();

    // CONSTRUCTORS
    private API()
    {
    }

    // SINGLETON
    public static API getInstance()
    {
        // Created on first use and then shared by every caller.
        if( instance == null )
        {
            instance = new API();
        }
        return instance;
    }

    // JSON UTLITIES
    private JSONObject decodeJSONString( String JSONString )
    {
        JSONObject result = null;

        try
        {
            if( JSONString != null )
            {
                // Any parse failure, including a body that is valid JSON but not an object (the
                // cast throws), is swallowed and leaves result null.
                result = ( JSONObject )new JSONTokener( JSONString ).nextValue();
            }
        }
        catch( Exception e )
        {
            // NO ACTION
        }

        return result;
    }

    private JSONObject encodeJSONDictionary( HashMap< String, ? > parameters )
    {
        // Null input gives a null body, which the GET and DELETE calls use to send no payload.
        JSONObject result = null;

        try
        {
            if( parameters != null )
            {
                result = new JSONObject();

                // Lists become JSONArrays and every other value is put as-is; if a put throws, the
                // partly filled object built so far is returned.
                for( String key : parameters.keySet() )
                {
                    Object value = parameters.get( key );

                    if( value instanceof List )
                    {
                        result.put( key, new JSONArray( ( List )value ) );
                    }
                    else
                    {
                        result.put( key, value );
                    }
                }
            }
        }
        catch( Exception e )
        {
            // NO ACTION
        }

        return result;
    }

    // URL FORMATTING
    private String appendParamsToURL( String URL, HashMap< String, String > queryData )
    {
        // Keys and values are appended as given, with no encoding, in HashMap iteration order;
        // e.g. {a=1, b=2} gives base?a=1&b=2 or base?b=2&a=1. An empty map still adds a bare "?".
        String result = URL;

        if( queryData != null )
        {
            result += "?";

            boolean isFirstParam = true;

            for( String key : queryData.keySet() )
            {
                String value = queryData.get( key );

                if( !isFirstParam )
                {
                    result += "&";
                }

                result += key + "=" + value;

                isFirstParam = false;
            }
        }

        return result;
    }

    // BASE REQUESTS
    private void callAPI( String endPoint, String method, HashMap< String, ? > requestData, final APICompletionHandler completionHandler )
    {
        // Shorthand for a signed request with no query string.
        callAPI( endPoint, method, requestData, null, false, false, completionHandler );
    }

    private void callAPI( String endPoint, String method, HashMap< String, ? > requestData, HashMap< String, String > queryData, boolean postDataHasPrecedence, boolean loggedOutRequest, final APICompletionHandler completionHandler )
    {
        JSONObject parameters = encodeJSONDictionary( requestData );
        // The base comes from the wif.api system property, falling back to the built-in default;
        // endPoint is joined with no separator, so the base is expected to end in "/".
        String URL = appendParamsToURL( System.getProperty( "wif.api", "https://api.figures-service.example/" ) + endPoint, queryData );

        // Recorded before queuing, so a cancel issued straight after this call already finds the
        // URL.
        lastRequest.put( endPoint, URL );

        User user = null;
        HashMap< String, String > requestHeaders = new HashMap<>();

        // Logged-out requests (register, login, password reset) skip signing; other requests are
        // also sent unsigned when no user is stored.
        if( !loggedOutRequest )
        {
            user = UserHelper.getInstance().getUser();

            if( user != null )
            {
                // The signature covers the encoded JSON body, so the body must not change between
                // signing and sending.
                String auth = Auth.generateAuthorisationHeader( user, parameters );
                requestHeaders.put( "Authorization", auth );
            }
        }

        // The handler runs on whatever thread RequestQueue calls back on; callers such as Game and
        // GameSession move to the UI thread themselves.
        requestQueue.addRequest( URL, method, parameters, requestHeaders, new RequestCompletionHandler()
        {
            @Override
            public void completionHandler( int responseCode, String responseData )
            {
                handleResponse( responseCode, responseData, completionHandler );
            }
        } );
    }

    // RESPONSE HANDLING
    private void handleResponse( int responseCode, String responseData, final APICompletionHandler completionHandler )
    {
        // data is null for an empty or non-object body, so handlers must check it even when the
        // status is 200.
        JSONObject data = decodeJSONString( responseData );

        completionHandler.completionHandler( responseCode, data );
    }

    // GENERIC API
    public void getData( HashMap< String, Integer > requestData, final APICompletionHandler completionHandler )
    {
        String endPoint = "data/v2";
        String method = "POST";

        callAPI( endPoint, method, requestData, completionHandler );
    }

    public void getDataVersions( final APICompletionHandler completionHandler )
    {
        String endPoint = "data/versions";
        String method = "GET";
        HashMap< String, Object > parameters = null;

        callAPI( endPoint, method, parameters, completionHandler );
    }

    public void getFact( Date date, final APICompletionHandler completionHandler )
    {
        String endPoint = "fact";
        String method = "GET";
        // Formats in the device's default time zone, so the same instant can give a different day
        // on different devices.
        SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
        String stringDate = df.format( date );
        endPoint += "/" + stringDate;
        HashMap< String, Object > parameters = null;

        callAPI( endPoint, method, parameters, completionHandler );
    }

    public void triviaQuestions( List< QuestionCorrect > questionCorrect, List< QuestionSeen > questionSeen, final APICompletionHandler completionHandler )
    {
        String endPoint = "trivia/questions";
        String method = "POST";

        HashMap< String, Object > parameters = new HashMap<>();

        // Builds a comma-separated id list, e.g. ids 4, 9 and 12 give "4,9,12"; an empty list
        // sends "".
        String stringCorrect = "";
        for( QuestionCorrect correct : questionCorrect )
        {
            if( !stringCorrect.equals( "" ) )
            {
                stringCorrect += ",";
            }
            stringCorrect += correct.getId();
        }
        parameters.put( "correct", stringCorrect );

        String stringSeen = "";
        for( QuestionSeen seen : questionSeen )
        {
            if( !stringSeen.equals( "" ) )
            {
                stringSeen += ",";
            }
            stringSeen += seen.getId();
        }
        parameters.put( "seen", stringSeen );

        callAPI( endPoint, method, parameters, completionHandler );
    }

    public void triviaQuestionsReset( final APICompletionHandler completionHandler )
    {
        String endPoint = "trivia/questions/reset";
        String method = "GET";
        HashMap< String, Object > parameters = null;

        callAPI( endPoint, method, parameters, completionHandler );
    }

    public void triviaLeaderboardSnippet( final APICompletionHandler completionHandler )
    {
        String endPoint = "trivia/leaderboard/snippet";
        String method = "GET";
        HashMap< String, Object > parameters = null;

        callAPI( endPoint, method, parameters, completionHandler );
    }

    public void triviaLeaderboard( final APICompletionHandler completionHandler )
    {
        String endPoint = "trivia/leaderboard";
        String method = "GET";
        HashMap< String, Object > parameters = null;

        callAPI( endPoint, method, parameters, completionHandler );
    }

    public void triviaScore( int highScore, final APICompletionHandler completionHandler )
    {
        String endPoint = "trivia/score";
        String method = "POST";

        HashMap< String, Object > parameters = new HashMap<>();
        parameters.put( "score", highScore );

        callAPI( endPoint, method, parameters, completionHandler );
    }

    public void triviaSuggestion( String question, final APICompletionHandler completionHandler )
    {
        String endPoint = "trivia/suggestion";
        String method = "POST";

        HashMap< String, Object > parameters = new HashMap<>();
        parameters.put( "content", question );

        callAPI( endPoint, method, parameters, completionHandler );
    }

    // USER
    public void getUser( final APICompletionHandler completionHandler )
    {
        String endPoint = "user";
        String method = "GET";
        HashMap< String, Object > parameters = null;

        callAPI( endPoint, method, parameters, completionHandler );
    }

    public void userRegister( String firstName, String lastName, String email, String password, boolean optIn, final APICompletionHandler completionHandler )
    {
        String endPoint = "user";
        String method = "POST";

        HashMap< String, Object > parameters = new HashMap<>();
        parameters.put( "firstName", firstName );
        parameters.put( "lastName", lastName );
        parameters.put( "email", email );
        parameters.put( "password", password );
        parameters.put( "notifyEmail", optIn );
        // GDPR consent is always sent as true; only the email opt-in comes from the caller.
        parameters.put( "gdprOptIn", true );

        // Sent unsigned, because no user keys exist before registration.
        callAPI( endPoint, method, parameters, null, true, true, completionHandler );
    }

    public void userUpdate( HashMap< String, Object > user, final APICompletionHandler completionHandler )
    {
        String endPoint = "user/profile";
        String method = "POST";
        // Signed with the current user's keys; the caller's map is sent as the body unchanged.
        callAPI( endPoint, method, user, null, true, false, completionHandler );
    }

    public void userLogin( String email, String password, final APICompletionHandler completionHandler )
    {
        String endPoint = "user/login";
        String method = "POST";

        HashMap< String, Object > parameters = new HashMap<>();
        parameters.put( "email", email );
        parameters.put( "password", password );

        callAPI( endPoint, method, parameters, null, true, true, completionHandler );
    }

    public void userLoginFB( String email, String firstName, String lastName, String fbId, final APICompletionHandler completionHandler )
    {
        String endPoint = "user/login/facebook";
        String method = "POST";

        HashMap< String, Object > parameters = new HashMap<>();
        parameters.put( "email", email );
        parameters.put( "firstName", firstName );
        parameters.put( "lastName", lastName );
        parameters.put( "facebookId", fbId );

        callAPI( endPoint, method, parameters, null, true, true, completionHandler );
    }

    public void userSubscribe( HashMap< String, String > receipt, final APICompletionHandler completionHandlerCallback )
    {
        String endPoint = "user/subscribe";
        String method = "POST";

        // Wraps the caller's handler so the stored user is refreshed from the reply's data object
        // before the caller runs.
        APICompletionHandler apiCompletionHandler = new APICompletionHandler()
        {
            @Override
            public void completionHandler( int responseStatus, JSONObject responseData )
            {
                // A null reply or one without data is caught here, and null is still passed to
                // updateLoggedInUser.
                JSONObject userData = null;
                try
                {
                    userData = responseData.getJSONObject( "data" );
                }
                catch( Exception ignored )
                {

                }

                UserHelper.getInstance().updateLoggedInUser( userData );
                completionHandlerCallback.completionHandler( responseStatus, responseData );
            }
        };

        callAPI( endPoint, method, receipt, apiCompletionHandler );
    }

    public void useriOSReceiptFix( Object receipt, final APICompletionHandler completionHandlerCallback )
    {
        String endPoint = "/user/fix/receipt/ios";
        String method = "POST";

        // Sends the receipt under a fixed android platform tag; the reply is handled the same way
        // as in userSubscribe.
        HashMap< String, Object > params = new HashMap<>();
        params.put( "platform", "android" );
        params.put( "receipt", receipt );

        APICompletionHandler apiCompletionHandler = new APICompletionHandler()
        {
            @Override
            public void completionHandler( int responseStatus, JSONObject responseData )
            {
                JSONObject userData = null;
                try
                {
                    userData = responseData.getJSONObject( "data" );
                }
                catch( Exception ignored )
                {

                }
                UserHelper.getInstance().updateLoggedInUser( userData );
                completionHandlerCallback.completionHandler( responseStatus, responseData );
            }
        };

        callAPI( endPoint, method, params, apiCompletionHandler );
    }

    public void userForgottenPassword( String email, final APICompletionHandler completionHandler )
    {
        String endPoint = "user/forgotten-password";
        String method = "POST";

        HashMap< String, Object > parameters = new HashMap<>();
        parameters.put( "email", email );

        // Sent unsigned, since a user resetting a password is not logged in.
        callAPI( endPoint, method, parameters, null, false, true, completionHandler );
    }

    public void userAddFavourite( HashMap< String, Object > requestData, final APICompletionHandler completionHandler )
    {
        String endPoint = "user/favourites";
        String method = "POST";
        callAPI( endPoint, method, requestData, completionHandler );
    }

    public void userDeleteFavourite( String id, final APICompletionHandler completionHandler )
    {
        // The id goes into the path as given, with no encoding.
        String endPoint = "user/favourites/" + id;
        String method = "DELETE";
        HashMap< String, Object > data = null;
        callAPI( endPoint, method, data, completionHandler );
    }

    public void share( HashMap< String, Object > requestData, final APICompletionHandler completionHandler )
    {
        String endPoint = "share";
        String method = "POST";

        callAPI( endPoint, method, requestData, completionHandler );
    }

    public void userDeleteAccount( final APICompletionHandler completionHandler )
    {
        String endPoint = "user";
        String method = "DELETE";
        HashMap< String, Object > data = null;
        callAPI( endPoint, method, data, completionHandler );
    }

    // Interface
    public void cancelLastRequest( String endPoint )
    {
        // Only the latest URL per endpoint is kept, so an earlier request to the same endpoint
        // cannot be cancelled here; an endpoint never called does nothing.
        String URL = lastRequest.get( endPoint );

        if( URL != null )
        {
            requestQueue.cancelRequest( URL );
        }
    }
}
