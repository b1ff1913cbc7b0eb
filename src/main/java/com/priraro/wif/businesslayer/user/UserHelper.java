/*
 * Keeps the user state for the whole app in a singleton made on first use; setModelHelper must be
 * called first, because every database call goes through the helper it sets. There are two kinds
 * of User rows: a local user with id -1, made if missing, and a logged-in user, which is any other
 * row. logIn parses the server reply into table_user and selects that row; logout deletes it along
 * with all favourites and empties the caches. Trivia scores go to the logged-in user when there is
 * one and to the local user otherwise. Favourites are looked up in the local table, while adding
 * and removing them goes through the API, and IUserCallback reports the outcome.
 */
package com.priraro.wif.businesslayer.user;

import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.iap.IAPPurchase;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.User;
import com.priraro.wif.datalayer.classes.UserFavourite;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.datalayer.model.other.UserParser;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.storage.LocalStorage;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the logged-in user (null when logged out) and the local user, a table_user row under an id
 * the server never gives that holds the guest's high score and last fact date.
 */
public class UserHelper
{
    // MEMBER VARIABLES
    private static final int kLocalUserId = -1;

    private static UserHelper instance = null;

    /**
     * Null until setModelHelper is called.
     */
    private ModelHelper m_modelHelper = null;
    /**
     * Null means logged out; isUserLoggedIn tests only this field.
     */
    private User m_user = null;
    private User m_localUser = null;
    /**
     * Flags read by home through isNewRegistration and isNewSubscriber; nothing in this class
     * clears them.
     */
    private boolean m_newRegistration = false;
    private boolean m_newSubscriber = false;

    // CONSTRUCTORS
    private UserHelper()
    {
    }

    // SINGLETON
    public static UserHelper getInstance()
    {
        if( instance == null )
        {
            instance = new UserHelper();
        }
        return instance;
    }

    // Loads the local user and any user still logged in from an earlier session
    public void setModelHelper( ModelHelper modelHelper )
    {
        m_modelHelper = modelHelper;
        // getOrCreate makes the id -1 row on first launch, so getLocalUser is non-null once this
        // has run.
        m_localUser = User.getOrCreate( kLocalUserId, modelHelper );
        // Any row other than -1 counts as the logged-in user; if several exist, the first one the
        // query returns is taken.
        List< User > users = User.get( "id<>?", new String[]{ String.valueOf( kLocalUserId ) }, null, modelHelper );
        m_user = users.size() > 0 ? users.get( 0 ) : null;
    }

    // USERS
    public User getUser()
    {
        return m_user;
    }

    public User getLocalUser()
    {
        return m_localUser;
    }

    public boolean isUserLoggedIn()
    {
        return m_user != null;
    }

    // Subscribed while the server's end date for the logged-in user, or the end date of a
    // purchase made as a guest, lies ahead
    public boolean isUserSubscribed()
    {
        Date now = new Date();

        // The server date is checked first; the local storage check is used both when logged out
        // and when the server date is missing or already past.
        if( m_user != null && m_user.getSubscriptionEndDate() != null && m_user.getSubscriptionEndDate().after( now ) )
        {
            return true;
        }

        LocalStorage storage = LocalStorage.getInstance();
        // The stored flag must be set and the stored end date must be later than now in
        // milliseconds. For example, with the flag true and an end date 1000 ms ahead this returns
        // true; with the flag false it returns false whatever the date.
        return storage.getBoolean( IAPPurchase.kIAPLocalStorageSubscribedKey ) && storage.getLong( IAPPurchase.kIAPLocalStorageSubEndDateKey ) > now.getTime();
    }

    // A guest's purchase lives in LocalStorage, which isUserSubscribed reads on each check
    public void setSubscriptionPurchased()
    {
    }

    public String getUserLevel()
    {
        if( isUserSubscribed() )
        {
            // Subscription ranks above login, so a logged-in subscriber reports "Subscriber".
            return "Subscriber";
        }
        return isUserLoggedIn() ? "Registered" : "Guest";
    }

    // Takes the whole login or register reply
    public void logIn( JSONObject response )
    {
        try
        {
            // The parser stores the reply's rows, and then the row with data.id becomes the user.
            // Any JSON or parse failure is swallowed and leaves m_user as it was.
            new UserParser().parse( response, m_modelHelper );
            m_user = User.getOrCreate( response.getJSONObject( "data" ).getInt( "id" ), m_modelHelper );
        }
        catch( Exception ignored )
        {
        }
    }

    // Takes the <user> object of a reply
    public void updateLoggedInUser( JSONObject userData )
    {
        if( userData == null || m_user == null )
        {
            return;
        }

        try
        {
            // The user object is wrapped as {"data": ...} so the same parser as logIn can read it.
            JSONObject response = new JSONObject();
            response.put( "data", userData );
            new UserParser().parse( response, m_modelHelper );
        }
        catch( Exception ignored )
        {
        }
    }

    public void logout()
    {
        if( m_user != null )
        {
            // Only the logged-in row is deleted; the local row -1 stays, keeping the guest's high
            // score and last fact date.
            m_modelHelper.deleteEntryInTable( "table_user", "id=?", new String[]{ String.valueOf( m_user.getId() ) } );
            m_modelHelper.emptyTable( "table_user_favourite" );
            // The caches are emptied so that later reads go back to the tables and no cached User
            // or UserFavourite outlives the deleted rows.
            User.emptyCache();
            UserFavourite.emptyCache();
            // Reloaded after the cache is emptied, so m_localUser is the same instance that later
            // User reads will return.
            m_localUser = User.getOrCreate( kLocalUserId, m_modelHelper );
            m_user = null;
        }
    }

    // FLAGS FOR HOME
    public boolean isNewRegistration()
    {
        return m_newRegistration;
    }

    public void setNewRegistration( boolean newRegistration )
    {
        m_newRegistration = newRegistration;
    }

    public boolean isNewSubscriber()
    {
        return m_newSubscriber;
    }

    public void setNewSubscriber( boolean newSubscriber )
    {
        m_newSubscriber = newSubscriber;
    }

    // TRIVIA
    private User getCurrentUser()
    {
        return m_user != null ? m_user : m_localUser;
    }

    public void setUserHighScore( int highScore )
    {
        User user = getCurrentUser();
        // The score is written straight away to table_user through store.
        user.setHighScore( highScore );
        user.store( m_modelHelper );
    }

    // -1 when the logged-in user has no rank
    public int getUserRank()
    {
        // A stored rank of 0 or below is reported as -1, the same as when logged out; for example,
        // rank 0 gives -1 and rank 5 gives 5.
        return ( m_user != null && m_user.getRank() > 0 ) ? m_user.getRank() : -1;
    }

    public void setUserRank( int rank )
    {
        // Ignored when logged out; a guest has no rank.
        if( m_user != null )
        {
            m_user.setRank( rank );
            m_user.store( m_modelHelper );
        }
    }

    public void setLocalLastFact( Date date )
    {
        // Always written to the local user, even when logged in, as milliseconds.
        m_localUser.setLastFact( date.getTime() );
        m_localUser.store( m_modelHelper );
    }

    // FAVOURITES
    // type 1 ranking index, 2 country, 3 comparison (ids and data points joined with ","), 4 article
    public UserFavourite getUserFavourite( int type, String id, String data )
    {
        String where = null;
        String[] whereArgs = null;

        // An unknown type returns null without querying.
        switch( type )
        {
            case 1:
                where = "type=? AND index_id=?";
                whereArgs = new String[]{ "1", id };
                break;
            case 2:
                where = "type=? AND country_profile_id=?";
                whereArgs = new String[]{ "2", id };
                break;
            case 3:
                where = "type=? AND country_profile_ids=? AND data_points=?";
                // id and data are matched as whole strings, so "1,2" and "2,1" are different
                // favourites.
                whereArgs = new String[]{ "3", id, data };
                break;
            case 4:
                where = "type=? AND article_id=?";
                whereArgs = new String[]{ "4", id };
                break;
            default:
                return null;
        }

        // If several rows match, the first returned is used.
        List< UserFavourite > favourites = UserFavourite.get( where, whereArgs, null, m_modelHelper );
        return favourites.size() > 0 ? favourites.get( 0 ) : null;
    }

    public void addFavourite( int type, String id, String data, final IUserCallback callback )
    {
        HashMap< String, Object > parameters = new HashMap<>();
        // The type is sent as an int, plus the fields for that type; an unknown type sends the
        // type alone.
        parameters.put( "type", type );

        switch( type )
        {
            case 1:
                // Integer.parseInt throws NumberFormatException on a non-numeric id before any
                // request is made, and then the callback is not called.
                parameters.put( "indexId", Integer.parseInt( id ) );
                break;
            case 2:
                parameters.put( "countryProfileId", Integer.parseInt( id ) );
                // The country code is added only when the profile exists locally.
                List< CountryProfile > profiles = CountryProfile.get( "id=?", new String[]{ id }, null, m_modelHelper );
                if( profiles.size() > 0 )
                {
                    parameters.put( "countryProfileCode", profiles.get( 0 ).getCode() );
                }
                break;
            case 3:
                List< Integer > countryProfileIds = new ArrayList<>();
                // For example, id "12,34" becomes [12, 34] and data "pop,gdp" becomes ["pop",
                // "gdp"].
                for( String countryProfileId : id.split( "," ) )
                {
                    countryProfileIds.add( Integer.parseInt( countryProfileId ) );
                }
                parameters.put( "countryProfileIds", countryProfileIds );
                parameters.put( "dataPoints", new ArrayList< String >( Arrays.asList( data.split( "," ) ) ) );
                break;
            case 4:
                parameters.put( "articleId", Integer.parseInt( id ) );
                break;
        }

        API.getInstance().userAddFavourite( parameters, new APICompletionHandler()
        {
            @Override
            public void completionHandler( int status, JSONObject response )
            {
                boolean success = false;

                try
                {
                    // Success needs HTTP 200, "error" set to false, and a non-null favourite from
                    // the parser; any JSON exception leaves it false.
                    if( HttpURLConnection.HTTP_OK == status && !response.getBoolean( "error" ) )
                    {
                        success = new UserParser().parseFavourite( response.getJSONObject( "data" ), m_modelHelper ) != null;
                    }
                }
                catch( Exception ignored )
                {
                }

                // The callback is called exactly once, on whatever thread the API completion runs.
                callback.completionHandler( success );
            }
        } );
    }

    public void deleteFavourite( int type, String id, String data, final IUserCallback callback )
    {
        UserFavourite favourite = getUserFavourite( type, id, data );

        // With no local favourite, no request is sent and the callback gets false at once.
        if( favourite == null )
        {
            callback.completionHandler( false );
            return;
        }

        deleteFavourite( favourite.getId(), callback );
    }

    public void deleteFavourite( final int favouriteId, final IUserCallback callback )
    {
        API.getInstance().userDeleteFavourite( String.valueOf( favouriteId ), new APICompletionHandler()
        {
            @Override
            public void completionHandler( int status, JSONObject response )
            {
                // Only the HTTP status is checked and the body is not read; the local row is
                // removed only on 200.
                boolean success = HttpURLConnection.HTTP_OK == status;

                if( success )
                {
                    m_modelHelper.deleteEntryInTable( "table_user_favourite", "id=?", new String[]{ String.valueOf( favouriteId ) } );
                }

                callback.completionHandler( success );
            }
        } );
    }
}
